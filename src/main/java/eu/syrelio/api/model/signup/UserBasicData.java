/*
 * Basic user profile (names, email, image, status and optional social account) that is carried
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor keep one
 * fixed field order. The status enum travels as its ordinal, and the nested social account data is
 * written as its own Parcelable.
 */
package eu.syrelio.api.model.signup;

import android.os.Parcel;
import android.os.Parcelable;

import eu.syrelio.api.model.order.UserStatus;

public class UserBasicData implements Parcelable {
    /**
     * Must be non-null before parceling, because writeToParcel calls ordinal() on it.
     */
    private UserStatus mCondition;
    /**
     * May be null, because writeParcelable and readParcelable both accept a null Parcelable.
     */
    private SocialMediaAccountData mSocialMediaAccountData;

    private String mEmail;
    private String mFirstName;
    private String mLastName;
    private String mUserImage;

    /**
     * A public no-argument constructor, used with the setters to build an instance before
     * parceling.
     */
    public UserBasicData() {}

    public UserStatus getCondition() {
        return mCondition;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public SocialMediaAccountData getSocialMediaAccountData() {
        return mSocialMediaAccountData;
    }

    public String getUserImage() {
        return mUserImage;
    }

    public void setCondition(UserStatus condition) {
        mCondition = condition;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setSocialMediaAccountData(SocialMediaAccountData account) {
        mSocialMediaAccountData = account;
    }

    public void setUserImage(String userImage) {
        mUserImage = userImage;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order is first name, last name, email, status ordinal, social account. The Parcel
        // constructor reads in the same order because Parcel values are positional.
        parcel.writeString(mFirstName);
        parcel.writeString(mLastName);
        parcel.writeString(mEmail);
        // The enum is stored as its position in UserStatus, so reading depends on the same
        // constant order. For example, a status at index 2 is written as 2 and restored as
        // values()[2].
        parcel.writeInt(mCondition.ordinal());
        // writeParcelable records the object's class along with its data, so the reader can find
        // the matching CREATOR.
        parcel.writeParcelable(mSocialMediaAccountData, flags);
    }

    /**
     * Android uses this static CREATOR to rebuild UserBasicData objects and arrays from a Parcel.
     */
    public static final Creator<UserBasicData> CREATOR = new Creator<UserBasicData>() {
        @Override
        public UserBasicData createFromParcel(Parcel parcel) {
            return new UserBasicData(parcel);
        }

        @Override
        public UserBasicData[] newArray(int i) {
            return new UserBasicData[i];
        }
    };

    /**
     * Reads back each value in the order writeToParcel wrote it. Changing one side alone shifts
     * every later field.
     */
    protected UserBasicData(Parcel parcel) {
        mFirstName = parcel.readString();
        mLastName = parcel.readString();
        mEmail = parcel.readString();
        // An int outside the UserStatus range would throw ArrayIndexOutOfBoundsException here.
        mCondition = UserStatus.values()[parcel.readInt()];
        // The class loader of SocialMediaAccountData is passed so that its CREATOR can be resolved
        // when the nested object is rebuilt.
        mSocialMediaAccountData = parcel.readParcelable(SocialMediaAccountData.class.getClassLoader());
    }
}
