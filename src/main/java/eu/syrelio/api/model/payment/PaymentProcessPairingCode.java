/*
 * Moshi writes this outgoing body with the pairing code under the key code; setPairingCode fills
 * it and no getter exists.
 */
package eu.syrelio.api.model.payment;

import com.squareup.moshi.Json;

public class PaymentProcessPairingCode {

    @Json(name = "code")
    private String mPairingCode;

    public void setPairingCode(String pairingCode) {
        mPairingCode = pairingCode;
    }
}
