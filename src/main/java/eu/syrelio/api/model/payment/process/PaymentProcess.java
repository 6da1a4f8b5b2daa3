/*
 * Moshi fills this description of a pending payment. It holds the currency, total amount, order
 * ID, product description, title and text, plus the PaymentProcessSettings with the payment
 * method, tip and round-up choices. isShowPaymentSettings reports whether the server allows
 * tipping, and therefore whether those settings should be offered.
 */
package eu.syrelio.api.model.payment.process;

import com.squareup.moshi.Json;

public class PaymentProcess {

    @Json(name = "waehrung")
    private String mCurrency;
    @Json(name = "gesamtbetrag")
    private double mFullAmount;
    @Json(name = "order_id")
    private String mOrderID;
    @Json(name = "produktbeschreibung")
    private String mProductDescription;
    @Json(name = "settings")
    private PaymentProcessSettings mSettings;
    /**
     * The JSON key names tipping being possible, so this flag gates whether the tip and round-up
     * settings are shown.
     */
    @Json(name = "trinkgeld_moeglich")
    private boolean mShowPaymentSettings;
    @Json(name = "text")
    private String mText;
    @Json(name = "titel")
    private String mTitel;

    public String getTitle() {
        return mTitel;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public double getFullAmount() {
        return mFullAmount;
    }

    public PaymentProcessSettings getSettings() {
        return mSettings;
    }

    public boolean isShowPaymentSettings() {
        return mShowPaymentSettings;
    }
}
