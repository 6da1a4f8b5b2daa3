/*
 * Moshi fills a remaining amount together with a display title and text, all read-only through
 * getters.
 */
package eu.syrelio.api.model.payment.process;

import com.squareup.moshi.Json;

public class RestAmount {

    @Json(name = "betrag")
    private double mAmount;
    @Json(name = "text")
    private String mText;
    @Json(name = "titel")
    private String mTitle;

    public double getAmount() {
        return mAmount;
    }

    public String getText() {
        return mText;
    }

    public String getTitle() {
        return mTitle;
    }
}
