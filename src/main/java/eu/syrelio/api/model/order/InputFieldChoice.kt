/*
 * One selectable option of an InputField: its shown name, whether it starts selected, and its id.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class InputFieldChoice(
		@Json(name="name") val name: String,
		@Json(name="default") val isDefault: Boolean,
		@Json(name="id") val id: String
) : Serializable
