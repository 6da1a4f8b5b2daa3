/*
 * Keeps the session token and user id in the private "session" preferences file; AuthInterceptor
 * writes the token whenever a response carries one, and HeaderProvider reads it for the bearer
 * header.
 */
package eu.syrelio.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

/**
 * The signed-in session: the backend's session token and the user's id.
 */
public class SessionStore {

    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";

    private final SharedPreferences preferences;

    public SessionStore(Context context) {
        this.preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    @Nullable
    public String getToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    public void setToken(@Nullable String token) {
        // apply updates memory at once, so the next request already sees the new token; null
        // removes it, and the Authorization header is dropped.
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    @Nullable
    public String getUserId() {
        return preferences.getString(KEY_USER_ID, null);
    }

    public void setUserId(@Nullable String userId) {
        preferences.edit().putString(KEY_USER_ID, userId).apply();
    }
}
