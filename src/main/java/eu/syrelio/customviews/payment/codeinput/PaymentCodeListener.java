/*
 * Receives the outcome of a code submission: either a backend error or the payment process that
 * follows.
 */
package eu.syrelio.customviews.payment.codeinput;

import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.payment.process.PaymentProcess;

public interface PaymentCodeListener {

    void showError(BackendError error);

    void forwardProcess(PaymentProcess process);
}
