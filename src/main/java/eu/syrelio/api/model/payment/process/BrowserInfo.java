/*
 * Holds an immutable, nullable browser user agent string that Moshi converts to and from JSON.
 */
package eu.syrelio.api.model.payment.process;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import org.jetbrains.annotations.Nullable;

/**
 * generateAdapter makes Moshi codegen build an adapter at compile time that calls the constructor
 * below, so no reflection on fields is needed.
 */
@JsonClass(generateAdapter = true)
public final class BrowserInfo {

    @Nullable
    private final String userAgent;

    public BrowserInfo(@Json(name = "userAgent")  @Nullable String userAgent) {
        this.userAgent = userAgent;
    }

    @Nullable
    public final String getUserAgent() {
        return userAgent;
    }
}
