package eu.syrelio.features.maps.order

import android.location.Location
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.OrderMode
import eu.syrelio.common.brandingconfig.BrandingData
import eu.syrelio.features.location.LocationProvider
import eu.syrelio.features.maps.MapsActivity
import eu.syrelio.geocoding.GeoCodingService
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.resource.Resource
import io.reactivex.Observable
import io.reactivex.functions.Consumer

/** Where the start of a quick order stands: still searching, or found at [address]. */
sealed class StartLocationResult(val address: Address?) {
    object Pending : StartLocationResult(null)
    class Found(address: Address) : StartLocationResult(address)
}

/**
 * The start of a quick order: the device's position, reverse geocoded; without a position the
 * branding's default location.
 */
class OrderFragmentLocationResolver(private val locationProvider: LocationProvider, private val geoCoder: GeoCodingService) {

    fun getStartLocation(data: BrandingData, activity: MapsActivity): Observable<StartLocationResult> {
        val fallback = Location("branding").apply { latitude = data.defaultLocation.latitude; longitude = data.defaultLocation.longitude }
        return locationProvider.exactLocation().take(1)
            .timeout(10, java.util.concurrent.TimeUnit.SECONDS, Observable.just(fallback))
            .flatMapMaybe { geoCoder.reverseGeocode(it.toGeoPoint()) }
            .map<StartLocationResult> { StartLocationResult.Found(it) }
            .startWith(StartLocationResult.Pending)
    }
}

/** Asks for the branding's default start while no start address is known ([invoke] with false). */
class DefaultStartLocationHandler(private val data: BrandingData, private val loadDefault: () -> Unit) : (Boolean) -> Unit {
    private var asked = false

    override fun invoke(hasStart: Boolean) {
        if (!hasStart && !asked) {
            asked = true
            loadDefault()
        }
    }
}

/**
 * Moves the map to the branding's default position once, when the products at the map's
 * position can't be ordered there (e.g. outside the service area).
 */
class DefaultPositionMover(private val data: BrandingData, private val move: () -> Unit) : Consumer<Resource<ProductSelection>> {
    private var moved = false

    override fun accept(response: Resource<ProductSelection>) {
        val products = response.data?.products ?: return
        if (response is Resource.Success && !moved && products.none { it.mode in OrderMode.orderableModes() }) {
            moved = true
            move()
        }
    }
}

/** Warns while the device's position is known only roughly (worse than [ACCURACY] m). */
class LocationPresenter(private val locationProvider: LocationProvider) {

    fun inaccurateLocation(): Observable<Boolean> = locationProvider.passiveLocation()
        .map { it.accuracy > ACCURACY }
        .onErrorReturnItem(false)
        .startWith(false)
        .distinctUntilChanged()

    private companion object {
        const val ACCURACY = 100f
    }
}
