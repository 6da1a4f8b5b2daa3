/*
 * Response wrapper from which Moshi reads the "user" object, which the getter then exposes.
 */
package eu.syrelio.api.model.signup;

import com.squareup.moshi.Json;

public class UserResult {

    @Json(name = "user") private UserData mUserData;

    public UserData getUserData() {
        return mUserData;
    }
}
