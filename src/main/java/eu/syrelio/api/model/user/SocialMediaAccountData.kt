package eu.syrelio.api.model.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Social media data
 *
 * @property id Social media user id
 * @property type Social media account type
 */
@JsonClass(generateAdapter = true)
data class SocialMediaAccountData(
    @Json(name = "id") val id: String,
    @Json(name = "typ") val type: String,
)
