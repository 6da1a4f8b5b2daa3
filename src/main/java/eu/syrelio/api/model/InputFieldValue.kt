/*
 * Serializable pair of id and value, whose value travels in JSON under the key wert; both parts
 * are required.
 */
package eu.syrelio.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class InputFieldValue(
    @Json(name = "id") val id: String,
    @Json(name = "wert") val value: String
) : Serializable {

    companion object {
        private const val serialVersionUID = 125331161307338829L
    }
}
