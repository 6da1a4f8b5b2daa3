package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Contains paths to icons to display in the map.
 */
@JsonClass(generateAdapter = true)
data class MapIcons(

    /**
     * Path to the vehicle icon.
     */
    @Json(name = "fahrzeug")
    val vehicle: String?,

    /**
     * Icon path to show on the start station in the map.
     */
    @Json(name = "abholhaltestelle")
    val startStation: String?,

    /**
     * Icon path to show on the target station in the map.
     */
    @Json(name = "zielhaltestelle")
    val targetStation: String?,

    /**
     * Icon path to show on the start station in the map when the item is selected.
     */
    @Json(name = "abholhaltestelle_selected")
    val startStationSelected: String?,

    /**
     * Icon path to show on the target station in the map when the item is selected.
     */
    @Json(name = "zielhaltestelle_selected")
    val targetStationSelected: String?

) : Serializable
