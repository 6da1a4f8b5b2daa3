/*
 * Mutable holder for a chosen cancellation reason: an id and a free text. Moshi writes these under
 * "stornogrund_id" and "text", and the class is also Java-Serializable.
 */
package eu.syrelio.api.model.order;

import com.squareup.moshi.Json;

import java.io.Serializable;

public class SelectedStornoReason implements Serializable {

    @Json(name = "stornogrund_id")
    private String mReasonID;

    @Json(name = "text")
    private String mText;

    public String getReasonID() {
        return mReasonID;
    }

    public void setReasonID(String reasonID) {
        this.mReasonID = reasonID;
    }

    public void setText(String text) {
        this.mText = text;
    }
}
