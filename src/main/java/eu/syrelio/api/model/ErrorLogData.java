/*
 * Outgoing error-log payload: setters fill an error code, a message, a message id and a URL, which
 * Moshi writes under the mapped keys. The class has no getters, and the error code defaults to 0
 * when unset.
 */
package eu.syrelio.api.model;

import com.squareup.moshi.Json;

public class ErrorLogData {

    @Json(name = "error_code")
    private int mErrorCode;

    @Json(name = "message")
    private String mMessage;

    @Json(name = "message_id")
    private String mMessageID;

    @Json(name = "url")
    private String mUrl;

    public ErrorLogData() {}

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setMessageId(String messageId) {
        mMessageID = messageId;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
