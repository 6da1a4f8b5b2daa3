/*
 * Starts loading payment-method types; results arrive through PaymentMethodListView.
 */
package eu.syrelio.features.payment.addpaymentmethod.list;

public interface PaymentMethodListPresenter {

    void loadPaymentMethodTypes();
}
