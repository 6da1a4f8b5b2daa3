/*
 * Declares what the paying screen must do for its presenter: show each process state, the code
 * input, transaction details, the outcome, backend errors, warnings and the finished order's
 * rating.
 */
package eu.syrelio.features.payment.paying;

import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.Order;
import eu.syrelio.api.model.payment.process.PaymentProcess;
import eu.syrelio.api.model.payment.process.PaymentProcessAction;
import eu.syrelio.api.model.payment.process.PaymentProcessPaymentMethods;
import eu.syrelio.api.model.payment.process.PaymentProcessState;
import eu.syrelio.api.model.payment.process.RestAmount;

public interface PayingView {

    void showCodeInput(PaymentProcessState state);

    void handleAction(PaymentProcessAction action);

    /**
     * PayingPresenterImpl passes the payment result's currency as the first argument and the
     * process id as the third.
     */
    void showPaymentResult(String orderId, RestAmount amount, String externalPaymentID);

    void showTransactionDetails(PaymentProcessState state);

    /**
     * The presenter passes the last state it received, which is null if no state has arrived yet.
     */
    void finishPayment(PaymentProcessState state);

    void showProcessState(PaymentProcessState state);

    void showCloseButton();

    void showPaymentError(PaymentProcessState state);

    void handleBackendError(BackendError error);

    void showPaymentData(PaymentProcess process);

    void cancelPayment();

    void updateProcessDetails(PaymentProcessState state);

    void showWarning(PaymentWarning warning);

    void showFailure(PaymentProcessState state);

    void setPaymentProcessPaymentMethods(PaymentProcessPaymentMethods methods);

    void showRating(Order order);
}
