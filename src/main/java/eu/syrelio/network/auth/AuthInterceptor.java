package eu.syrelio.network.auth;

import eu.syrelio.storage.SessionStore;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the session and client headers to each backend request, and keeps the session token that
 * a sign-in or registration answer hands out in its X-Session-Token header.
 */
public class AuthInterceptor implements Interceptor {

    private static final String SESSION_TOKEN_HEADER = "X-Session-Token";

    private final HeaderProvider headerProvider;
    private final SessionStore sessionStore;

    public AuthInterceptor(HeaderProvider headerProvider, SessionStore sessionStore) {
        this.headerProvider = headerProvider;
        this.sessionStore = sessionStore;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        headerProvider.addHeaders(headers);
        Request.Builder request = chain.request().newBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        Response response = chain.proceed(request.build());
        String token = response.header(SESSION_TOKEN_HEADER);
        if (token != null) {
            sessionStore.setToken(token);
        }
        return response;
    }
}
