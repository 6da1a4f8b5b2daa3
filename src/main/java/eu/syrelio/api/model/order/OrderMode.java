package eu.syrelio.api.model.order;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import java.util.EnumSet;
import java.util.Set;

/**
 * How a product can be ordered ("modus" of a product).
 */
@JsonClass(generateAdapter = false)
public enum OrderMode {
    @Json(name = "BESTELLBAR")
    AVAILABLE,
    @Json(name = "INFORMATION")
    INFORMATION,
    @Json(name = "NICHT_BESTELLBAR")
    NOT_AVAILABLE,
    @Json(name = "TELEFONBESTELLUNG")
    PHONE_ORDER;

    /**
     * The modes in which the order button is enabled: a phone order still acts, by offering the
     * phone numbers.
     */
    public static Set<OrderMode> orderableModes() {
        return EnumSet.of(AVAILABLE, PHONE_ORDER);
    }
}
