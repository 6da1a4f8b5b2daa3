/*
 * Serializable postcode entry decoded by Moshi, pairing a postcode with a two-letter ISO country
 * code and a text field; only the postcode has a getter.
 */
package eu.syrelio.api.model;

import com.squareup.moshi.Json;

import java.io.Serializable;

public class AllowedZip implements Serializable {

    @Json(name = "plz")
    private String mZipCode;

    @Json(name = "staat_isoalpha2")
    private String mCountryCodeIsoAlpha2;

    @Json(name = "#text")
    private String mText;

    public String getZipCode() {
        return mZipCode;
    }

}
