package eu.syrelio.features.payment.addpaymentmethod.wirecard;

import eu.syrelio.api.model.order.PaymentMethod;

/**
 * The card page: loads the page, shows the loading, and takes the card the page added.
 */
public interface WireCardView {

    void loadUrl(String url);

    void showLoading();

    /** The card the page added; null when it could not be loaded again after the page's success. */
    void onPaymentMethodAdded(PaymentMethod paymentMethod);
}
