/*
 * Moshi enum mapping that reads and writes the two referral kinds under their server-side wire
 * names.
 */
package eu.syrelio.api.model.referral;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = false)
public enum ReferralType {
    @Json(name = "APPSTART_NEW_USER") INSTALL,
    @Json(name = "APPSTART_EXISTING_USER") EXISTING
}
