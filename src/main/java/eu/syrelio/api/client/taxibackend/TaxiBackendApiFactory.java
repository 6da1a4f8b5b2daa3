package eu.syrelio.api.client.taxibackend;

import android.content.Context;

import com.squareup.moshi.Moshi;

import eu.syrelio.network.auth.AuthInterceptor;
import eu.syrelio.network.auth.HeaderProvider;
import eu.syrelio.storage.ServerUrlStore;
import eu.syrelio.storage.SessionStore;

import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Builds the one TaxiBackendApi of the app, for the server URL stored when it is built. Calls
 * run on the io scheduler, carry the session and client headers and fail with RetrofitException;
 * the answers that stop the whole client open their screens (ServerStateInterceptor).
 */
public final class TaxiBackendApiFactory {

    private TaxiBackendApiFactory() {
    }

    public static TaxiBackendApi create(Context context, ServerUrlStore serverUrlStore, SessionStore sessionStore,
                                        HeaderProvider headerProvider, Moshi moshi) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AuthInterceptor(headerProvider, sessionStore))
                .addInterceptor(new ServerStateInterceptor(context, moshi))
                .build();
        return new Retrofit.Builder()
                .baseUrl(serverUrlStore.getServerUrl())
                .client(client)
                .addConverterFactory(new RequestConverterFactory(moshi))
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(new ErrorMappingCallAdapterFactory(Schedulers.io(), moshi))
                .build()
                .create(TaxiBackendApi.class);
    }
}
