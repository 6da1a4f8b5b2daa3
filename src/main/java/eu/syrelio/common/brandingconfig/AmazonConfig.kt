/*
 * Moshi-mapped configuration holding a nullable mode, read from JSON key "mode".
 */
package eu.syrelio.common.brandingconfig

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AmazonConfig(
	@Json(name = "mode")
	val mode: String?
)
