/*
 * Moshi fills these merchant payment settings: a production and a sandbox Environment, display and
 * policy fields, a 3-D Secure flag, and an environment name that isProduction reads to tell
 * callers which Environment applies.
 */
package eu.syrelio.api.model.payment;

import com.squareup.moshi.Json;

import java.io.Serializable;

public class Merchant implements Serializable {

    @Json(name = "environment")
    private String mEnvironment;

    @Json(name = "name")
    private String mName;

    @Json(name = "privacypolicyurl")
    private String mPrivacyPolicyUrl;

    @Json(name = "production")
    private Environment mProduction;

    @Json(name = "sandbox")
    private Environment mSandbox;

    @Json(name = "useragreementurl")
    private String mUserAgreementUrl;

    @Json(name = "use_3d_secure")
    private boolean use3dSecure;

    public Environment getProduction() {
        return mProduction;
    }

    public Environment getSandbox() {
        return mSandbox;
    }

    public boolean getUse3dSecure() {
        return use3dSecure;
    }

    /**
     * The constant is the receiver, so a null mEnvironment yields false instead of throwing;
     * "production" gives true, while "sandbox" or any other value gives false.
     */
    public boolean isProduction() {
        return "PRODUCTION".equalsIgnoreCase(mEnvironment);
    }
}
