package eu.syrelio.features.payment.addpaymentmethod.wirecard;

import eu.syrelio.api.model.payment.PaymentMethodType;

public interface WireCardPresenter {

    void loadPaymentPage(PaymentMethodType type);

    /** The page reported that it added the card. */
    void onPaymentSuccess();
}
