package eu.syrelio.network.auth;

import android.net.Uri;
import android.os.Build;

import eu.syrelio.storage.ServerUrlStore;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The client parameters the backend is told with each request: platform, system version,
 * language and, when one is set on this device, the branding key. Pages opened outside the API
 * (e.g. a web sign-in form) get them as query parameters.
 */
public class AuthParametersAppender {

    private final ServerUrlStore serverUrlStore;

    public AuthParametersAppender(ServerUrlStore serverUrlStore) {
        this.serverUrlStore = serverUrlStore;
    }

    Map<String, String> parameters() {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("platform", "android");
        parameters.put("os_version", Build.VERSION.RELEASE);
        parameters.put("language", Locale.getDefault().getLanguage());
        String brandingKey = serverUrlStore.getBrandingKey();
        if (brandingKey != null) {
            parameters.put("branding", brandingKey);
        }
        return parameters;
    }

    public Uri.Builder appendTo(Uri.Builder builder) {
        for (Map.Entry<String, String> parameter : parameters().entrySet()) {
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        return builder;
    }
}
