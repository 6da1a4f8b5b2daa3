/*
 * Moshi fills the per-payment settings: the payment method ID, a round-up flag, the chosen tip
 * percentage and the offered tip percentages. Of these, only round-up and tip percent can be
 * changed through setters.
 */
package eu.syrelio.api.model.payment.process;

import com.squareup.moshi.Json;

import java.util.List;

public class PaymentProcessSettings {

    @Json(name = "zahlungsmittel_id")
    private String mPaymentMethodID;
    @Json(name = "aufrunden")
    private boolean mRoundUp;
    /**
     * A plain int percentage; setTipPercent accepts any value without checking it against
     * mTipValues.
     */
    @Json(name = "trinkgeldprozent")
    private int mTipPercent;
    @Json(name = "trinkgeldprozentliste")
    private List<Integer> mTipValues;

    public String getPaymentMethodID() {
        return mPaymentMethodID;
    }

    public int getTipPercent() {
        return mTipPercent;
    }

    public List<Integer> getTipValues() {
        return mTipValues;
    }

    public boolean isRoundUp() {
        return mRoundUp;
    }

    public void setRoundUp(boolean roundUp) {
        mRoundUp = roundUp;
    }

    public void setTipPercent(int tipPercent) {
        mTipPercent = tipPercent;
    }
}
