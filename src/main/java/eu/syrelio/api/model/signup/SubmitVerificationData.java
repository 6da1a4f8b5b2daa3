package eu.syrelio.api.model.signup;

import com.squareup.moshi.Json;

public class SubmitVerificationData {

    /**
     * The type goes under typ here, but under versandart in RequestVerificationData.
     */
    @Json(name = "typ") private String mVerificationType;
    @Json(name = "eingabe") private String mVerificationCode;

    public void setVerificationCode(String verificationCode) {
        mVerificationCode = verificationCode;
    }

    public void setVerificationType(String verificationType) {
        mVerificationType = verificationType;
    }
}
