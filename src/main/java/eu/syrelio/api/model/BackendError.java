/*
 * Serializable error body decoded by Moshi from the error_text and error_nr keys, plus an HTTP
 * status code held alongside them.
 */
package eu.syrelio.api.model;

import com.squareup.moshi.Json;

import java.io.Serializable;

public class BackendError implements Serializable {

    @Json(name = "error_text")
    private String errorText;

    @Json(name = "error_nr")
    private int errorCode;

    private int httpCode;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    @Override
    public String toString() {
        // Includes all three fields for logging.
        return "BackendError{" +
                "errorText='" + errorText + '\'' +
                ", errorCode=" + errorCode +
                ", httpCode=" + httpCode +
                '}';
    }
}
