/*
 * Fetches the payment-method types on an IO thread and reports to PaymentMethodListView on the
 * main thread. Progress is hidden first, then the answer or failure is mapped to view callbacks.
 */
package eu.syrelio.features.payment.addpaymentmethod.list;

import eu.syrelio.api.client.taxibackend.RetrofitException;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.BackendError;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the payment-method types a user can add. A 401 answer means the session is gone.
 */
public class PaymentMethodListPresenterImpl implements PaymentMethodListPresenter {

    private final PaymentMethodListView view;
    private final TaxiBackendApi api;

    public PaymentMethodListPresenterImpl(PaymentMethodListView view, TaxiBackendApi api) {
        this.view = view;
        this.api = api;
    }

    @Override
    public void loadPaymentMethodTypes() {
        // Hides any earlier empty state before the new request runs.
        view.onPaymentMethodsLoading();
        view.onLoadingStarted();
        api.getPaymentMethodTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    view.onLoadingFinished();
                    // Settlement types are passed on whenever present, whether or not any method
                    // types came back.
                    if (result.getSettlementTypes() != null)
                        view.onSettlementTypes(result.getSettlementTypes());
                    // A null list and an empty list are treated alike.
                    if (result.getPaymentMethodTypes() == null || result.getPaymentMethodTypes().isEmpty())
                        view.onPaymentMethodsEmpty();
                    else
                        view.onPaymentMethodTypes(result);
                }, error -> {
                    view.onLoadingFinished();
                    // A failure that is not a RetrofitException yields null here.
                    BackendError backendError = error instanceof RetrofitException ? ((RetrofitException) error).getBackendError() : null;
                    // Only a backend error with HTTP code 401 asks for sign-in; every other case,
                    // including a null error, goes to onPostError.
                    if (backendError != null && backendError.getHttpCode() == 401)
                        view.onSignInRequired();
                    else
                        view.onPostError(backendError);
                });
    }
}
