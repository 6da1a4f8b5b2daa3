/*
 * Stores the server URL and branding key under two keys of the SharedPreferences passed in; reads
 * fall back to the app's default_server_url string for the URL and to null for the branding key.
 */
package eu.syrelio.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import eu.syrelio.R;

/**
 * Keeps the server URL and the branding key in the given preferences; without a stored URL the
 * app's configured one applies.
 */
public class PreferenceSettingsStore implements ServerUrlStore {

    private static final String KEY_SERVER_URL = "server_url";
    private static final String KEY_BRANDING_KEY = "branding_key";

    private final String defaultServerUrl;
    private final SharedPreferences preferences;

    public PreferenceSettingsStore(Context context, SharedPreferences preferences) {
        // Read once here, so a stored URL overrides it, and removing the stored one brings the
        // default back.
        this.defaultServerUrl = context.getString(R.string.default_server_url);
        this.preferences = preferences;
    }

    @Override
    public String getServerUrl() {
        return preferences.getString(KEY_SERVER_URL, defaultServerUrl);
    }

    @Override
    public void setServerUrl(String serverUrl) {
        preferences.edit().putString(KEY_SERVER_URL, serverUrl).apply();
    }

    @Nullable
    @Override
    public String getBrandingKey() {
        return preferences.getString(KEY_BRANDING_KEY, null);
    }

    @Override
    public void setBrandingKey(@Nullable String brandingKey) {
        // Putting null removes the key, so getBrandingKey returns null again and
        // AuthParametersAppender leaves out the branding parameter.
        preferences.edit().putString(KEY_BRANDING_KEY, brandingKey).apply();
    }
}
