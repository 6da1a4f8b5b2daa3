/*
 * Puts a code into a pairing-code body, posts it to the backend for the payment process fixed at
 * construction, and reports the result to a PaymentCodeListener. The request runs on the io
 * scheduler and the listener is called on the Android main thread, so it may touch views. A
 * success forwards the returned process. A failure calls showError with the backend error when the
 * throwable is a RetrofitException, and with null otherwise.
 */
package eu.syrelio.customviews.payment.codeinput;

import eu.syrelio.api.client.taxibackend.RetrofitException;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.payment.PaymentProcessPairingCode;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends the code shown by the taxi's terminal for a payment process; the paired process goes to
 * the listener.
 */
public class ProcessCodeSubmitter implements CodeSubmitter {

    private final PaymentCodeListener listener;
    private final TaxiBackendApi api;
    private final String processId;

    public ProcessCodeSubmitter(PaymentCodeListener listener, TaxiBackendApi api, String processId) {
        this.listener = listener;
        this.api = api;
        this.processId = processId;
    }

    /**
     * Each call sends its own request, so submitting the same code twice sends it twice.
     */
    @Override
    public void submitCode(String code) {
        PaymentProcessPairingCode pairingCode = new PaymentProcessPairingCode();
        pairingCode.setPairingCode(code);
        api.submitPairingCode(processId, pairingCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::forwardProcess, error -> listener.showError(
                        error instanceof RetrofitException ? ((RetrofitException) error).getBackendError() : null));
    }
}
