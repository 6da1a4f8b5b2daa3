/*
 * Serializable voucher decoded by Moshi with a title and an amount; the amount stays 0.0 when its
 * key is absent.
 */
package eu.syrelio.api.model;

import com.squareup.moshi.Json;

import java.io.Serializable;

public class Voucher implements Serializable {
    @Json(name = "betrag")
    private double mAmount;

    @Json(name = "titel")
    private String mTitle;

    public Voucher() {}

    public double getAmount() {
        return mAmount;
    }

    public String getTitle() {
        return mTitle;
    }
}
