/*
 * Facebook login request body. Callers fill the device info, email, Facebook id and token through
 * setters, and Moshi serializes them under the keys shown. No getters exist, so nothing but the
 * JSON adapter reads the fields.
 */
package eu.syrelio.api.model.signup;

import com.squareup.moshi.Json;

public class FacebookLoginRequest {

    /**
     * DeviceInfo.DEFAULT is a valid value here when neither identifier is known.
     */
    @Json(name = "deviceinfo") private DeviceInfo mDeviceInfo;
    @Json(name = "email") private String mEmail;
    @Json(name = "facebookid") private String mFacebookID;
    @Json(name = "token") private String mToken;

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setFacebookID(String facebookID) {
        mFacebookID = facebookID;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
