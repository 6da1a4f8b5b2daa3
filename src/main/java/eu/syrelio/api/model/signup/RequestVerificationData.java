/*
 * Request body asking for a verification message. Callers set the delivery method ("versandart")
 * and the reason ("versandgrund") as plain strings, and Moshi serializes them.
 */
package eu.syrelio.api.model.signup;

import com.squareup.moshi.Json;

public class RequestVerificationData {

    @Json(name = "versandart") private String mVerificationType;
    @Json(name = "versandgrund") private String mVerificationReason;

    public void setVerificationReason(String verificationReason) {
        mVerificationReason = verificationReason;
    }

    /**
     * The value is passed through as given, so it must already be a type the server accepts.
     */
    public void setVerificationType(String verificationType) {
        mVerificationType = verificationType;
    }
}
