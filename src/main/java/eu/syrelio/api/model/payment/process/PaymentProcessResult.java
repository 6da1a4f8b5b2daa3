/*
 * Moshi fills this reply to starting a payment process; only its ID has a getter, and the display
 * text is held but not exposed.
 */
package eu.syrelio.api.model.payment.process;

import com.squareup.moshi.Json;

public class PaymentProcessResult {

    @Json(name = "anzeige")
    private String mDisplayText;

    @Json(name = "id")
    private String mPaymentProcessID;

    public String getPaymentProcessID() {
        return mPaymentProcessID;
    }
}
