/*
 * Holds the operations the checkout screen calls. setPaymentProcess and
 * setPaymentProcessPaymentMethods feed it the process and its methods, setTip and setRoundUp
 * change the price, and startPayment sends the payment.
 */
package eu.syrelio.customviews.payment.checkout;

import eu.syrelio.api.model.order.PaymentMethod;
import eu.syrelio.api.model.payment.process.PaymentProcess;
import eu.syrelio.api.model.payment.process.PaymentProcessPaymentMethods;

import java.util.List;

public interface CheckoutPresenter {

    void setRoundUp(boolean roundUp);

    void setTip(int tipPercent);

    PaymentMethod getSelectedPaymentMethod();

    List<PaymentMethod> getAllPaymentMethods();

    List<PaymentMethod> getPaymentMethods();

    List<PaymentMethod> getCoupons();

    void startPayment(String userAgent);

    void refresh();

    void setPaymentProcess(PaymentProcess process);

    void setPaymentProcessPaymentMethods(PaymentProcessPaymentMethods methods);
}
