/*
 * Moshi fills a server instruction pairing an action name with a URL; value equality lets callers
 * compare two actions, for example to tell whether a fresh state repeats the last one.
 */
package eu.syrelio.api.model.payment.process;

import com.squareup.moshi.Json;

import java.util.Objects;

public class PaymentProcessAction {

    public static final String OPEN_URL_IN_WEBVIEW = "OPENURLINWEBVIEW";

    @Json(name = "action")
    private String action;

    @Json(name = "url")
    private String url;

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Action and url are each compared null-safely. The exact class check makes a subclass
     * instance never equal to this one. hashCode uses the same two fields, so equal actions also
     * hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PaymentProcessAction.class != o.getClass()) return false;
        PaymentProcessAction that = (PaymentProcessAction) o;
        return Objects.equals(action, that.action) &&
                Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, url);
    }
}
