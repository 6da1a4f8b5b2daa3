package eu.syrelio.features.maps.order.target

import com.jakewharton.rxrelay2.BehaviorRelay
import eu.syrelio.api.model.VehicleData
import eu.syrelio.api.model.VehiclesResult
import eu.syrelio.features.map.GeoUtils
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.maps.order.Waypoint
import eu.syrelio.resource.Resource
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

/** The minutes until the nearest cab is at the pick-up, and the closest cabs, nearest first. */
data class ClosestCabs(val eta: Int?, val cabs: List<VehicleData>)

/**
 * The cabs the backend reports near the pick-up ([showVehicles]), the closest [MAX_CABS] of
 * them by distance to the pick-up location.
 */
class CabPresenter {

    private val vehicles = BehaviorRelay.create<VehiclesResult>()
    private val pickup = BehaviorRelay.createDefault<GeoPoint>(GeoPoint.unknown())
    private val target = BehaviorRelay.createDefault<Waypoint>(Waypoint.AddressPoint(null))

    fun updatePickupLocation(location: GeoPoint) = pickup.accept(location)

    fun updateLocation(location: GeoPoint) = updatePickupLocation(location)

    fun setTarget(destination: Waypoint) = target.accept(destination)

    fun showVehicles(result: Resource<VehiclesResult>) {
        result.data?.let(vehicles::accept)
    }

    fun monitorClosestCabs(): Observable<ClosestCabs> = Observables.combineLatest(vehicles, pickup) { result, location ->
        val cabs = if (location == GeoPoint.unknown()) result.vehicles
        else result.vehicles.sortedBy { GeoUtils.distance(location, GeoPoint(it.latitude, it.longitude)) }
        ClosestCabs(result.timeToArrival, cabs.take(MAX_CABS))
    }

    private companion object {
        const val MAX_CABS = 5
    }
}
