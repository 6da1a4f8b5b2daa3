package eu.syrelio.network.auth;

import eu.syrelio.storage.ServerUrlStore;
import eu.syrelio.storage.SessionStore;

import java.util.Map;

/**
 * The headers that identify the session and the client to the backend: the session token as a
 * bearer token (while signed in) and each client parameter as "X-Client-<name>".
 */
public class HeaderProvider {

    private static final String CLIENT_HEADER_PREFIX = "X-Client-";

    private final SessionStore sessionStore;
    private final AuthParametersAppender clientParameters;

    public HeaderProvider(SessionStore sessionStore, ServerUrlStore serverUrlStore) {
        this.sessionStore = sessionStore;
        this.clientParameters = new AuthParametersAppender(serverUrlStore);
    }

    public void addHeaders(Map<String, String> headers) {
        String token = sessionStore.getToken();
        if (token != null) {
            headers.put("Authorization", "Bearer " + token);
        }
        for (Map.Entry<String, String> parameter : clientParameters.parameters().entrySet()) {
            headers.put(CLIENT_HEADER_PREFIX + parameter.getKey(), parameter.getValue());
        }
    }
}
