/*
 * Sign-up request body that wraps a UserData record together with device info, an optional social
 * media token and an attributed app id for Moshi serialization. Only the user data can be read
 * back.
 */
package eu.syrelio.api.model.signup;

import com.squareup.moshi.Json;

public class SignUpData {

    @Json(name = "user") private UserData userData;
    @Json(name = "deviceinfo") private DeviceInfo deviceInfo;
    @Json(name = "socialmediatoken") private String socialMediaToken;
    /**
     * Serialized as "deeplink_app_id" even though the Java name says attributed.
     */
    @Json(name = "deeplink_app_id") private String attributedAppId;

    /**
     * This is the only getter, so callers can inspect the user part of a prepared sign-up before
     * it is sent.
     */
    public UserData getUserData() {
        return userData;
    }

    public void setAttributedAppId(String attributedAppId) {
        this.attributedAppId = attributedAppId;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setSocialMediaToken(String socialMediaToken) {
        this.socialMediaToken = socialMediaToken;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
