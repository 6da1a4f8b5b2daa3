/*
 * This is a mutable set of payment preferences that Moshi reads and writes. It holds a favorite
 * payment method ID, a round-up flag, the chosen tip percentage and the offered tip percentages.
 * Setters exist for the first three fields. The list of choices has only a getter.
 */
package eu.syrelio.api.model.payment;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.List;

public class PaymentSettings implements Serializable {

    @Json(name = "zahlungsmittel_id")
    private String mFavoritePaymentMethodID;
    @Json(name = "aufrunden")
    private boolean mIsRoundUp;
    /**
     * A plain int percentage; neither this field nor its setter ties the value to an entry of
     * mTipChoices.
     */
    @Json(name = "trinkgeldprozent")
    private int mSelectedTipValue;
    @Json(name = "trinkgeldprozentliste")
    private List<Integer> mTipChoices;

    public String getFavoritePaymentMethodID() {
        return mFavoritePaymentMethodID;
    }

    public int getSelectedTipValue() {
        return mSelectedTipValue;
    }

    public List<Integer> getTipChoices() {
        return mTipChoices;
    }

    public boolean isRoundUp() {
        return mIsRoundUp;
    }

    public void setFavoritePaymentMethodID(String favoritePaymentMethodID) {
        mFavoritePaymentMethodID = favoritePaymentMethodID;
    }

    public void setRoundUp(boolean roundUp) {
        mIsRoundUp = roundUp;
    }

    public void setSelectedTipValue(int selectedTipValue) {
        mSelectedTipValue = selectedTipValue;
    }
}
