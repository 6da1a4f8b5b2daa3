/*
 * Google login request body that mirrors the Facebook one. It is filled through setters and
 * serialized by Moshi. The provider id goes under "google_id", not "facebookid", so the two
 * classes are not interchangeable on the wire.
 */
package eu.syrelio.api.model.signup;

import com.squareup.moshi.Json;

public class GoogleLoginRequest {

    /**
     * DeviceInfo.DEFAULT can be passed when no identifiers are available.
     */
    @Json(name = "deviceinfo") private DeviceInfo mDeviceInfo;
    @Json(name = "email") private String mEmail;
    @Json(name = "google_id") private String mGoogleID;
    @Json(name = "token") private String mToken;

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public void setGoogleID(String googleID) {
        this.mGoogleID = googleID;
    }

    public void setToken(String token) {
        this.mToken = token;
    }
}
