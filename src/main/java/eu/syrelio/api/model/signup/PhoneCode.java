/*
 * Country calling-code entry. Moshi fills the ISO code, dialling code and state name, and callers
 * then attach a localized name. Lists of these sort by that localized name through a locale-aware
 * collator.
 */
package eu.syrelio.api.model.signup;

import com.squareup.moshi.Json;

import java.text.Collator;

public class PhoneCode implements Comparable<PhoneCode> {

    public static final String CODE_EMPTY = "-1";

    private String mLocalizedName;

    @Json(name = "iso") private String mIsoCode;
    @Json(name = "code") private String mPhoneCode;
    @Json(name = "state") private String mState;

    @Override
    public int compareTo(PhoneCode code) {
        // Collator.getInstance uses the default locale, so accented or non-Latin names sort the
        // way that locale expects rather than by raw char codes. Every entry needs a non-null
        // localized name before sorting.
        return Collator.getInstance().compare(getLocalizedName(), code.getLocalizedName());
    }

    public String getIsoCode() {
        return mIsoCode;
    }

    public String getLocalizedName() {
        return mLocalizedName;
    }

    public String getPhoneCode() {
        return mPhoneCode;
    }

    public String getState() {
        return mState;
    }

    public void setIsoCode(String isoCode) {
        this.mIsoCode = isoCode;
    }

    public void setLocalizedName(String localizedName) {
        this.mLocalizedName = localizedName;
    }

    @Override
    public String toString() {
        // For example, state "Austria" with code "+43" gives "Austria (+43)". A null field prints
        // as "null".
        return mState + " (" + mPhoneCode + ")";
    }
}
