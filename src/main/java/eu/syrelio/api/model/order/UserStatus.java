/*
 * Maps five JSON profile-state codes onto UserStatus constants. Moshi matches by @Json name, so
 * renaming a constant leaves the JSON unchanged.
 */
package eu.syrelio.api.model.order;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = false)
public enum UserStatus {
    @Json(name = "KEINER")
    NONE,
    @Json(name = "EINGABE_ERFORDERLICH")
    PHONE_NUMBER,
    @Json(name = "TELEFON_VERIFIZIERT")
    PHONE_NUMBER_VERIFIED,
    @Json(name = "VOLLSTAENDIG")
    COMPLETE_PROFILE,
    @Json(name = "EMAIL_VERIFIZIERT")
    EMAIL_VERIFIED,
}
