/*
 * Required product hash, read from and written to the JSON key producthash.
 */
package eu.syrelio.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductHash(@Json(name = "producthash") val hash: String)
