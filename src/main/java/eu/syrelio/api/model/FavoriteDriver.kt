/*
 * Favorite driver mapped by Moshi from German-named JSON keys, with every field defaulting to
 * null; drivers order by city.
 */
package eu.syrelio.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FavoriteDriver(
        @Json(name = "id") val iD: String? = null,
        @Json(name = "name") val name: String? = null,
        @Json(name = "fahrer_bild") val image: String? = null,
        @Json(name = "zentrale") val headquarter: String? = null,
        @Json(name = "zentralen_bild") val headquarterImage: String? = null,
        @Json(name = "label") val label: String? = null,
        @Json(name = "stadt") val city: String? = null
) : Comparable<FavoriteDriver> {

    /**
     * Both drivers must have a city: a null city on either side makes the !! throw, and cities
     * compare as plain case-sensitive strings.
     */
    override fun compareTo(other: FavoriteDriver): Int = this.city!!.compareTo(other.city!!)
}
