package eu.syrelio.api.client.taxibackend;

import android.content.Context;
import android.content.Intent;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import eu.syrelio.api.model.BackendError;
import eu.syrelio.features.login.serverblocked.ServerBlockedActivity;
import eu.syrelio.features.update.UpdateActivity;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Opens the screens for the backend's answers that stop the whole client rather than one call:
 * 426 (Upgrade Required) opens the forced update, 503 (Service Unavailable) the server blocked
 * notice with the backend's error text (its connection error when the body has none). Either
 * screen replaces the app's task; the call itself still fails as usual.
 */
public final class ServerStateInterceptor implements Interceptor {

    private final Context context;
    private final JsonAdapter<BackendError> errorAdapter;

    public ServerStateInterceptor(Context context, Moshi moshi) {
        this.context = context;
        this.errorAdapter = moshi.adapter(BackendError.class);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 426) {
            open(UpdateActivity.Companion.createIntent(context));
        } else if (response.code() == 503) {
            open(ServerBlockedActivity.Companion.createIntent(context, errorText(response)));
        }
        return response;
    }

    private String errorText(Response response) {
        try {
            BackendError error = errorAdapter.fromJson(response.peekBody(Long.MAX_VALUE).source());
            return error == null ? null : error.getErrorText();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private void open(Intent intent) {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
