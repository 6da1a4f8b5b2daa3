package eu.syrelio.storage;

import androidx.annotation.Nullable;

/**
 * Where the backend is, and which branding the backend is asked for.
 */
public interface ServerUrlStore {

    /** The backend's base URL, ending with a slash. */
    String getServerUrl();

    void setServerUrl(String serverUrl);

    /** The branding key set on this device; null when the configured one applies. */
    @Nullable
    String getBrandingKey();

    void setBrandingKey(@Nullable String brandingKey);
}
