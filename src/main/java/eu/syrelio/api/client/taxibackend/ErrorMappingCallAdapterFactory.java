/*
 * Wraps Retrofit's RxJava2 call adapters so that every error reaching a subscriber first passes
 * through toRetrofitException. get delegates to the RxJava2 factory and wraps what it returns.
 * adapt then attaches an error-resuming step to the Single, Observable or Completable produced.
 * HTTP error bodies are decoded with the BackendError adapter built once in the constructor.
 */
package eu.syrelio.api.client.taxibackend;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import eu.syrelio.api.model.BackendError;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * RxJava2 calls (Single, Observable, Completable) that fail with RetrofitException: an HTTP error
 * carries the BackendError of its body (with the HTTP code set), an IOException is a network
 * error, anything else (including an error body that is no BackendError) is unexpected.
 */
public final class ErrorMappingCallAdapterFactory extends CallAdapter.Factory {

    private final RxJava2CallAdapterFactory rxFactory;
    private final JsonAdapter<BackendError> errorAdapter;

    public ErrorMappingCallAdapterFactory(Scheduler scheduler, Moshi moshi) {
        // Calls made through this factory subscribe on the given scheduler.
        this.rxFactory = RxJava2CallAdapterFactory.createWithScheduler(scheduler);
        this.errorAdapter = moshi.adapter(BackendError.class);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        CallAdapter<?, ?> rxAdapter = rxFactory.get(returnType, annotations, retrofit);
        // Null tells Retrofit to ask the next call adapter factory.
        return rxAdapter == null ? null : new ErrorMappingCallAdapter<>(rxAdapter);
    }

    RetrofitException toRetrofitException(Throwable throwable) {
        // An error that is already mapped passes through, so a RetrofitException is never wrapped
        // a second time.
        if (throwable instanceof RetrofitException) {
            return (RetrofitException) throwable;
        }
        if (throwable instanceof IOException) {
            return RetrofitException.network((IOException) throwable);
        }
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            // A missing, unreadable or JSON null body leaves backendError null, and the failure
            // falls through to unexpected.
            BackendError backendError = readError(httpException.response().errorBody());
            if (backendError != null) {
                // Sets the code on the decoded object, so a 422 answer yields a BackendError whose
                // httpCode is 422.
                backendError.setHttpCode(httpException.code());
                return RetrofitException.http(backendError, httpException);
            }
        }
        return RetrofitException.unexpected(throwable);
    }

    /** Null when there is no body or it is not a backend error. */
    private BackendError readError(ResponseBody body) {
        if (body == null) {
            return null;
        }
        try {
            return errorAdapter.fromJson(body.source());
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            // Closing in finally releases the body whether decoding succeeded or not.
            body.close();
        }
    }

    private final class ErrorMappingCallAdapter<R> implements CallAdapter<R, Object> {

        private final CallAdapter<R, ?> rxAdapter;

        ErrorMappingCallAdapter(CallAdapter<R, ?> rxAdapter) {
            this.rxAdapter = rxAdapter;
        }

        @Override
        public Type responseType() {
            // Same response type as the wrapped adapter, so Retrofit picks the same body
            // converter.
            return rxAdapter.responseType();
        }

        @Override
        public Object adapt(Call<R> call) {
            Object adapted = rxAdapter.adapt(call);
            if (adapted instanceof Single) {
                return mapErrors((Single<?>) adapted);
            }
            if (adapted instanceof Observable) {
                return mapErrors((Observable<?>) adapted);
            }
            if (adapted instanceof Completable) {
                return ((Completable) adapted).onErrorResumeNext(e -> Completable.error(toRetrofitException(e)));
            }
            // Any other type the RxJava2 factory produces, such as Flowable or Maybe, is returned
            // without error mapping.
            return adapted;
        }
    }

    private <T> Single<T> mapErrors(Single<T> single) {
        return single.onErrorResumeNext(e -> Single.error(toRetrofitException(e)));
    }

    private <T> Observable<T> mapErrors(Observable<T> observable) {
        // The explicit Throwable parameter selects the Function overload of onErrorResumeNext,
        // since ObservableSource also fits a one-argument lambda.
        return observable.onErrorResumeNext((Throwable e) -> Observable.error(toRetrofitException(e)));
    }
}
