/*
 * Holds a routing response made of a required status and a list of routes.
 */
package eu.syrelio.maps.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GoogleRouting(
        val status: String,
        val routes: List<GoogleRoute>
)
