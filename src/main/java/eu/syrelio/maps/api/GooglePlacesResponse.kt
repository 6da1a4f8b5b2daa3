package eu.syrelio.maps.api

import com.squareup.moshi.Json

/** Google's nearby search: the places around a point, nearest first. */
class GooglePlacesResponse(
        @Json(name = "results") val results: List<GooglePlace>,
        @Json(name = "status") val status: String
)

class GooglePlace(
        @Json(name = "name") val name: String,
        @Json(name = "geometry") val geometry: Geometry,
        @Json(name = "place_id") val placeId: String?
)
