package eu.syrelio.features.maps.order

import eu.syrelio.features.map.MapElement
import io.reactivex.Observable

/** An order step that shows markers (cars, its addresses) on the map. */
interface MarkerProvider {
    fun getVehicleMarkers(): Observable<List<MapElement>>
}
