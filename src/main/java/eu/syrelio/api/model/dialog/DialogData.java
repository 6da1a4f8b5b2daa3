/*
 * Describes a dialog to show, built either by Moshi from JSON or by looking up named parameters in
 * a Map, a Bundle or a Uri query. All three source constructors reduce to the Function1
 * constructor, so each source only supplies a key-to-value lookup. Parcelling writes and reads ten
 * fields in one fixed order, including the nested button data.
 */
package eu.syrelio.api.model.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public class DialogData implements Parcelable {

    @Json(name = "id")
    private String mID;

    @Json(name = "action")
    private String mAction;

    @Json(name = "expire_date")
    private String mExpireDateString;

    @Json(name = "parameter")
    private String mParameter;

    @Json(name = "order_id")
    private String mOrderID;

    @Json(name = "image")
    private String mImage;

    @Json(name = "show_dialog")
    private boolean mShowDialog;

    @Json(name = "title")
    private String mTitle;

    @Json(name = "text")
    private String mText;

    @Json(name = "buttons")
    private DialogButtonData mDialogButtonData;

    public DialogData() {}

    /**
     * Map.get returns null for a missing key, so any absent parameter leaves its field null.
     */
    public DialogData(Map<String, String> queryParams) {
        this(queryParams::get);
    }

    public DialogData(Bundle queryParams) {
        this(queryParams::getString);
    }

    /**
     * Uri.getQueryParameter decodes the value and returns null when the key is absent; for
     * "?id=7&action=open" only mID and mAction get set.
     */
    public DialogData(Uri queryParams) {
        this(queryParams::getQueryParameter);
    }

    /**
     * Reads eight keys with the same names as the JSON keys. "show_dialog" and "buttons" are never
     * looked up, so objects built this way keep mShowDialog false and mDialogButtonData null.
     */
    public DialogData(Function1<String, String> pLookup) {
        this.mAction = pLookup.invoke("action");
        this.mExpireDateString = pLookup.invoke("expire_date");
        this.mID = pLookup.invoke("id");
        this.mText = pLookup.invoke("text");
        this.mImage = pLookup.invoke("image");
        this.mOrderID = pLookup.invoke("order_id");
        this.mTitle = pLookup.invoke("title");
        this.mParameter = pLookup.invoke("parameter");
    }

    public String getAction() {
        return mAction;
    }

    public DialogButtonData getDialogButtonData() {
        return mDialogButtonData;
    }

    public String getID() {
        return mID;
    }

    public String getImage() {
        return mImage;
    }

    public String getOrderID() {
        return mOrderID;
    }

    public String getParameter() {
        return mParameter;
    }

    public String getText() {
        return mText;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isShowDialog() {
        return mShowDialog;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mID);
        dest.writeString(this.mAction);
        dest.writeString(this.mExpireDateString);
        dest.writeString(this.mParameter);
        dest.writeString(this.mOrderID);
        // Stores the flag as a single byte, 1 or 0, which the Parcel constructor turns back into a
        // boolean with != 0.
        dest.writeByte(this.mShowDialog ? (byte) 1 : (byte) 0);
        dest.writeString(this.mImage);
        dest.writeString(this.mTitle);
        dest.writeString(this.mText);
        // Writes the nested button object together with its class name; reading it back needs a
        // class loader that can find DialogButtonData.
        dest.writeParcelable(this.mDialogButtonData, flags);
    }

    /**
     * Must mirror writeToParcel's order exactly: id, action, expire date, parameter, order id,
     * flag byte, image, title, text, buttons.
     */
    protected DialogData(Parcel in) {
        this.mID = in.readString();
        this.mAction = in.readString();
        this.mExpireDateString = in.readString();
        this.mParameter = in.readString();
        this.mOrderID = in.readString();
        this.mShowDialog = in.readByte() != 0;
        this.mImage = in.readString();
        this.mTitle = in.readString();
        this.mText = in.readString();
        this.mDialogButtonData = in.readParcelable(DialogButtonData.class.getClassLoader());
    }

    public static final Parcelable.Creator<DialogData> CREATOR = new Parcelable.Creator<DialogData>() {
        @Override
        public DialogData createFromParcel(Parcel source) {
            return new DialogData(source);
        }

        @Override
        public DialogData[] newArray(int size) {
            return new DialogData[size];
        }
    };
}
