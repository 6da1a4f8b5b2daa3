package eu.syrelio.api.model.signup.password;

import com.squareup.moshi.Json;

/**
 * The backend's answer to a password reset or change, shown to the user as a dialog.
 */
public class PasswordResetResult {

    @Json(name = "titel")
    private String mTitle;
    @Json(name = "nachricht")
    private String mMessage;

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }
}
