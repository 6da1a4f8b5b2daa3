/*
 * Moshi fills one payment instrument from JSON, holding an amount, an icon reference and a title,
 * and exposes all three through plain getters.
 */
package eu.syrelio.api.model.payment;

import com.squareup.moshi.Json;

import java.io.Serializable;

public class PaymentInstrument implements Serializable {

    @Json(name = "betrag")
    private double mAmount;

    @Json(name = "icon")
    private String icon;

    @Json(name = "titel")
    private String mTitle;

    public double getAmount() {
        return mAmount;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return mTitle;
    }
}
