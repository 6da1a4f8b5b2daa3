package eu.syrelio.features.poi

import eu.syrelio.api.model.order.Address
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.geocoding.GeoCodingService
import eu.syrelio.resource.Resource
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject

/**
 * The points of interest near a position, from Google's nearby search. [data] tells the last
 * state (loading, the places, or the failure) to each new subscriber, on the main thread.
 */
class PoiRepository(private val geoCoding: GeoCodingService) {

    private val state = BehaviorSubject.createDefault<Resource<List<Address>>>(Resource.Empty())

    val data: Observable<Resource<List<Address>>> = state.observeOn(AndroidSchedulers.mainThread())

    private var position: Address? = null
    private var loading: Disposable = Disposables.disposed()

    fun load(position: Address) {
        this.position = position
        retry()
    }

    fun update(position: Address) = load(position)

    /** Loads again for the last position given. */
    fun retry() {
        val position = position ?: return
        loading.dispose()
        state.onNext(Resource.Loading())
        loading = geoCoding.nearbyPlaces(GeoPoint(position.latitude, position.longitude), RADIUS_METERS)
            .subscribe({ state.onNext(Resource.Success(it)) }, { state.onNext(Resource.Failure(it)) })
    }

    private companion object {
        const val RADIUS_METERS = 1000
    }
}
