/*
 * Moshi fills one invoice line with gross amount, net amount, tax rate and title from JSON; of
 * these, only the net amount and the title have getters.
 */
package eu.syrelio.api.model.payment;

import com.squareup.moshi.Json;

import java.io.Serializable;

public class InvoiceLineItem implements Serializable {

    @Json(name = "bruttobetrag")
    private double mAmountGross;
    @Json(name = "nettobetrag")
    private double mAmountNet;

    @Json(name = "mwst_satz")
    private double mTaxRate;

    @Json(name = "titel")
    private String mTitle;

    public double getAmountNet() {
        return mAmountNet;
    }

    public String getTitle() {
        return mTitle;
    }
}
