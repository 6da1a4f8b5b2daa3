/*
 * Linked social media account: an id and provider type from JSON, plus a callback URL and token
 * that callers set. As a Parcelable it can be passed between Android components. writeToParcel and
 * the Parcel constructor must handle the four strings in the same order, or the values land in the
 * wrong fields.
 */
package eu.syrelio.api.model.signup;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

public class SocialMediaAccountData implements Parcelable {

    /**
     * Provider names that match the string kept in mType under the JSON key "typ".
     */
    public static final String TYPE_AMAZON = "AMAZON";
    public static final String TYPE_FACEBOOK = "FACEBOOK";
    public static final String TYPE_GOOGLE = "GOOGLE";

    @Json(name = "id") private String mID;
    @Json(name = "typ") private String mType;

    /**
     * The callback URL and token are set by callers through setters and travel through the parcel
     * with the other two fields.
     */
    private String mCallbackUrl;
    private String mSocialMediaToken;

    /**
     * A public no-argument constructor lets callers build an instance and fill it field by field.
     */
    public SocialMediaAccountData() {}

    public String getCallbackUrl() {
        return mCallbackUrl;
    }

    public String getID() {
        return mID;
    }

    public String getSocialMediaToken() {
        return mSocialMediaToken;
    }

    public String getType() {
        return mType;
    }

    public void setCallbackUrl(String callbackUrl) {
        mCallbackUrl = callbackUrl;
    }

    public void setID(String ID) {
        mID = ID;
    }

    public void setSocialMediaToken(String socialMediaToken) {
        mSocialMediaToken = socialMediaToken;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order is id, type, token, callback URL. The Parcel constructor reads back in exactly
        // this sequence, because Parcel stores values by position and not by name.
        parcel.writeString(mID);
        parcel.writeString(mType);
        parcel.writeString(mSocialMediaToken);
        parcel.writeString(mCallbackUrl);
    }

    /**
     * Android's Parcelable machinery looks up this static CREATOR to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<SocialMediaAccountData> CREATOR = new Creator<SocialMediaAccountData>() {
        @Override
        public SocialMediaAccountData createFromParcel(Parcel parcel) {
            return new SocialMediaAccountData(parcel);
        }

        @Override
        public SocialMediaAccountData[] newArray(int i) {
            return new SocialMediaAccountData[i];
        }
    };

    /**
     * Protected, so only CREATOR and subclasses rebuild from a Parcel. Each readString call here
     * matches the writeString at the same position in writeToParcel.
     */
    protected SocialMediaAccountData(Parcel parcel) {
        mID = parcel.readString();
        mType = parcel.readString();
        mSocialMediaToken = parcel.readString();
        mCallbackUrl = parcel.readString();
    }
}
