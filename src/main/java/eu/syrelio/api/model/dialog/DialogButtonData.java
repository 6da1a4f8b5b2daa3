/*
 * Holds the three button labels of a dialog, which Moshi fills from the JSON keys "yes", "no" and
 * "later" and Android passes between components as a Parcelable. A Parcel is read back by
 * position, so writeToParcel and the Parcel constructor must handle the fields in the same order:
 * yes, no, later.
 */
package eu.syrelio.api.model.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

public class DialogButtonData implements Parcelable {

    @Json(name = "yes")
    private String mYes;

    @Json(name = "no")
    private String mNo;

    @Json(name = "later")
    private String mLater;

    public DialogButtonData() {}

    public String getLater() {
        return mLater;
    }

    public String getNo() {
        return mNo;
    }

    public String getYes() {
        return mYes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mYes);
        dest.writeString(this.mNo);
        dest.writeString(this.mLater);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them; reordering either side alone would
     * shift every label into the wrong field.
     */
    protected DialogButtonData(Parcel in) {
        this.mYes = in.readString();
        this.mNo = in.readString();
        this.mLater = in.readString();
    }

    public static final Parcelable.Creator<DialogButtonData> CREATOR = new Parcelable.Creator<DialogButtonData>() {
        @Override
        public DialogButtonData createFromParcel(Parcel source) {
            return new DialogButtonData(source);
        }

        @Override
        public DialogButtonData[] newArray(int size) {
            return new DialogButtonData[size];
        }
    };
}
