/*
 * Moshi fills the outcome of a completed payment: currency, settling firm, total, IDs, product
 * description, terminal, a timestamp string and an optional RestAmount; only currency, order ID
 * and rest amount have getters.
 */
package eu.syrelio.api.model.payment.process;

import com.squareup.moshi.Json;

public class PaymentResult {

    @Json(name = "waehrung")
    private String mCurrency;
    @Json(name = "abrechnungsfirma")
    private String mFirm;
    @Json(name = "gesamtbetrag")
    private double mFullAmount;
    @Json(name = "id")
    private String mID;
    @Json(name = "order_id")
    private String mOrderID;
    @Json(name = "produktbeschreibung")
    private String mProductDescription;
    /**
     * A nested object rather than a number, so it may be null when the JSON omits it, and callers
     * must check before reading it.
     */
    @Json(name = "restbetrag")
    private RestAmount mRestAmount;
    @Json(name = "terminal")
    private String mTerminal;
    @Json(name = "zeitpunkt")
    private String mTimeStamp;

    public String getCurrency() {
        return mCurrency;
    }

    public String getOrderID() {
        return mOrderID;
    }

    public RestAmount getRestAmount() {
        return mRestAmount;
    }
}
