/*
 * Moshi fills this reply with a display message and the PaymentMethod that the JSON carries under
 * the key zahlungsmittel, and exposes both through getters.
 */
package eu.syrelio.api.model.payment;

import com.squareup.moshi.Json;

import eu.syrelio.api.model.order.PaymentMethod;

import java.io.Serializable;

public class PaymentMethodPostResult implements Serializable {

    @Json(name = "anzeigetext")
    private String mMessage;

    @Json(name = "zahlungsmittel")
    private PaymentMethod mPaymentMethod;

    public String getMessage() {
        return mMessage;
    }

    public PaymentMethod getPaymentMethod() {
        return mPaymentMethod;
    }
}
