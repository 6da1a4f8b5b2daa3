/*
 * Moshi fills one tax summary line, pairing a tax rate with the amount attributed to that rate.
 */
package eu.syrelio.api.model.payment;

import com.squareup.moshi.Json;

import java.io.Serializable;

public class TaxLineItem implements Serializable {

    @Json(name = "betrag")
    private double mAmount;
    @Json(name = "mwst_satz")
    private double mTaxRate;

    public double getAmount() {
        return mAmount;
    }

    public double getTaxRate() {
        return mTaxRate;
    }
}
