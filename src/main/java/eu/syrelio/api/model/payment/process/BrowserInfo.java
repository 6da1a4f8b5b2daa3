package eu.syrelio.api.model.payment.process;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import o.a.a.a;

/**
 * Moshi generates this adapter at build time and fills the field through the constructor.
 */
@JsonClass(generateAdapter = true)
public final class BrowserInfo {

    @a
    private final String userAgent;

    public BrowserInfo(@Json(name = "userAgent")  @a String userAgent) {
        this.userAgent = userAgent;
    }

    @a
    public final String getUserAgent() {
        return userAgent;
    }
}
