/*
 * Moshi maps JSON keys onto the client ID, secret and URL of one payment environment; Merchant
 * holds one such object for production and one for sandbox.
 */
package eu.syrelio.api.model.payment;

import com.squareup.moshi.Json;

import java.io.Serializable;

public class Environment implements Serializable {

    @Json(name = "clientid")
    private String mClientID;
    @Json(name = "secret")
    private String mSecret;
    @Json(name = "url")
    private String mUrl;

    public String getClientId() {
        return mClientID;
    }

    public String getUrl() {
        return mUrl;
    }
}
