/*
 * Declares the calls the paying screen makes on its presenter. PayingPresenterImpl needs setExtras
 * before start, since start reads the order id from the extras.
 */
package eu.syrelio.features.payment.paying;

import eu.syrelio.api.model.payment.process.PaymentProcess;

public interface PayingPresenter {

    void setExtras(PayingExtras extras);

    void start();

    void reload();

    void onCodeProcessed(PaymentProcess process);

    void onPaymentSucceeded();

    void onRetry();

    void onOkClick();

    void onBackClick();

    void onCloseClick();

    String getProcessId();

    void stopPolling();

    void detach();
}
