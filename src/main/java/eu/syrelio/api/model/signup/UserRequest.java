/*
 * Request body that sends a UserData record, and optionally a social media token, under the keys
 * "user" and "socialmediatoken". It is filled through setters for Moshi serialization.
 */
package eu.syrelio.api.model.signup;

import com.squareup.moshi.Json;

public class UserRequest {

    @Json(name = "user") private UserData mUserData;
    @Json(name = "socialmediatoken") private String mSocialMediaToken;

    public void setSocialMediaToken(String token) {
        this.mSocialMediaToken = token;
    }

    public void setUserData(UserData user) {
        this.mUserData = user;
    }
}
