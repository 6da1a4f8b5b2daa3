/*
 * Welcome page item that pairs a title from JSON with a local image resource id, and can be passed
 * between Android components as a Parcelable. Only the title is mapped from JSON, while the image
 * id is set through setImageRes.
 */
package eu.syrelio.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

public class WelcomeItem implements Parcelable {

    @Json(name = "title")
    private String mTitle;
    private int mImageRes;

    public WelcomeItem() {}

    public int getImageRes() {
        return mImageRes;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setImageRes(int imageRes) {
        mImageRes = imageRes;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the image id first and then the title, and the Parcel constructor must read them
        // in this same order.
        dest.writeInt(mImageRes);
        dest.writeString(mTitle);
    }

    protected WelcomeItem(Parcel in) {
        mImageRes = in.readInt();
        mTitle = in.readString();
    }

    /**
     * Android calls this to rebuild single items and arrays of items from a Parcel.
     */
    public static final Parcelable.Creator<WelcomeItem> CREATOR = new Parcelable.Creator<WelcomeItem>() {
        @Override
        public WelcomeItem createFromParcel(Parcel source) {
            return new WelcomeItem(source);
        }

        @Override
        public WelcomeItem[] newArray(int size) {
            return new WelcomeItem[size];
        }
    };
}
