/*
 * Maps JSON order states onto constants that also carry their API string and an open flag. The
 * one-argument constructor sets open to true, so FINISHED and CANCELLED are the only closed
 * states.
 */
package eu.syrelio.api.model.order;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = false)
public enum OrderStatus {
    @Json(name = "VORGEMERKT")
    PRE_ORDERED("VORGEMERKT"),
    @Json(name = "WARTET_AUF_FREIGABE")
    WAITING_APPROVAL("WARTET_AUF_FREIGABE"),
    @Json(name = "IN_BEARBEITUNG")
    PROCESSING("IN_BEARBEITUNG"),
    @Json(name = "IN_ANFAHRT")
    APPROACHING("IN_ANFAHRT"),
    @Json(name = "BEI_ABFAHRTADRESSE")
    AT_PICKUP("BEI_ABFAHRTADRESSE"),
    @Json(name = "UNTERWEGS")
    EN_ROUTE("UNTERWEGS"),
    @Json(name = "ERLEDIGT")
    FINISHED("ERLEDIGT", false),
    @Json(name = "STORNO")
    CANCELLED("STORNO", false);

    private final boolean isOpen;
    private final String apiName;

    OrderStatus(String apiName) {
        this(apiName, true);
    }

    OrderStatus(String apiName, boolean isOpen) {
        this.isOpen = isOpen;
        this.apiName = apiName;
    }

    public final String getApiName() {
        return apiName;
    }

    public final boolean isOpen() {
        return isOpen;
    }

}
