/*
 * Builds one map marker for each vehicle, placed at its latitude and longitude and keyed by car
 * plus its id.
 */
package eu.syrelio.features.maps.order.product

import eu.syrelio.api.model.VehicleData
import eu.syrelio.features.map.MapMarker
import eu.syrelio.features.map.MapMarkerOptions.MapMarkerTitle
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.maps.icons.DefaultMarkerIcon
import io.reactivex.functions.Function

internal object VehicleMarkersMapper : Function<Pair<String?, List<VehicleData>>, List<MapMarker>> {

    override fun apply(locationState: Pair<String?, List<VehicleData>>): List<MapMarker> {
        // A non-null title wraps the default icon in a MapMarkerTitle, and a null title keeps the
        // bare icon; every marker shares this one options object.
        val markerOptions = locationState.first?.let { s ->
            MapMarkerTitle(s, DefaultMarkerIcon.create())
        } ?: DefaultMarkerIcon.create()

        // Output keeps the input order, so an empty list yields no markers, and id 7 yields key
        // car7.
        return locationState.second.mapIndexed { i, it ->
            MapMarker("car${it.id}", GeoPoint(it.latitude, it.longitude),
                markerOptions)
        }
    }

}
