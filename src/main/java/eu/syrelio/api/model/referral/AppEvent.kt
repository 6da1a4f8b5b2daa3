/*
 * Holds an event type, an optional referrer and a required deep link; @Json renames two JSON keys.
 */
package eu.syrelio.api.model.referral

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppEvent(
    val event: ReferralType,
    @Json(name = "deeplink_app_id")
    val referrer: String?,
    @Json(name = "deeplink")
    val deepLink: String
)
