/*
 * Text typed into the attached view flows into queries, and each query runs a geocoder search
 * whose latest state lands in results. A picked address goes to the listener set with
 * setOnAddressSelected. attach has to come before any search, and release drops the subscriptions
 * and the view.
 */
package eu.syrelio.features.maps.address

import com.jakewharton.rxrelay2.BehaviorRelay
import eu.syrelio.api.model.order.Address
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.autocomplete.prediction.Prediction
import eu.syrelio.features.autocomplete.prediction.PredictionResolveException
import eu.syrelio.features.maps.order.target.AddressInputView
import eu.syrelio.features.places.model.AddressReference
import eu.syrelio.features.places.model.OrderReference
import eu.syrelio.geocoding.GeoCodingService
import eu.syrelio.resource.Resource
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

/** The places found for what was typed: [suggestions] first, then [autocompletes]. */
data class AddressState(val suggestions: List<OrderReference<*>>, val autocompletes: List<OrderReference<*>>)

/**
 * Searches the addresses typed into one address field with the geocoder, and hands on the
 * address the user picks.
 */
class AddressSelectionViewModel(private val geoCoder: GeoCodingService) {

    var view: AddressInputView? = null
        private set

    /**
     * Starts empty and keeps the latest state, so a late subscriber sees the current results at
     * once.
     */
    private val results = BehaviorRelay.createDefault<Resource<AddressState>>(Resource.Empty())
    private val queries = BehaviorRelay.createDefault<CharSequence>("")
    private val disposables = CompositeDisposable()
    private var onAddressSelected: (Address?) -> Unit = {}
    private var location: GeoPoint? = null

    fun attach(view: AddressInputView) {
        this.view = view
        disposables += view.queryListener.subscribe(queries)
        // switchMap drops a search still running when new text arrives, so only the newest query's
        // outcome reaches results. The initial empty query yields Resource.Empty right away.
        disposables += queries.switchMap { search(it.toString()) }.subscribe(results)
    }

    fun setOnAddressSelected(listener: (Address?) -> Unit) {
        onAddressSelected = listener
    }

    /** The search results; empty while nothing is typed. */
    fun results(): Observable<Resource<AddressState>> = results

    /** Searches the current text again. */
    fun refresh() = queries.accept(queries.value!!)

    fun select(address: Address?) = onAddressSelected(address)

    /** Found addresses are listed nearest to [point] first. */
    fun setLocation(point: GeoPoint) {
        location = point
    }

    /** Picks [prediction]; one without a house number fails with [PredictionResolveException]. */
    fun resolve(prediction: Prediction<*>): Completable = Completable.fromAction {
        // The check covers only this case: a street with no house number is refused, while an
        // address without a street name is picked as it is.
        val address = (prediction as AddressReference).data
        if (address.streetName != null && address.streetNumber.isNullOrBlank()) throw PredictionResolveException(address)
        select(address)
    }

    fun release() {
        disposables.clear()
        view = null
    }

    private fun search(query: String): Observable<Resource<AddressState>> = if (query.isBlank()) {
        Observable.just(Resource.Empty())
    } else {
        // Found addresses are sorted by distance to the last set location. sortedBy is stable and
        // puts null keys first, so with no location the geocoder's order stays. Loading and
        // Failure both carry the previous results' data, so the list stays shown while searching
        // and after an error.
        geoCoder.search(query)
            .map<Resource<AddressState>> { found -> Resource.Success(AddressState(emptyList(), found.sortedBy { location?.distanceTo(it.toGeoPoint()) }.map { AddressReference(it) })) }
            .onErrorReturn { Resource.Failure(it, results.value!!.data) }
            .toObservable()
            .startWith(Resource.Loading(results.value!!.data))
            .observeOn(AndroidSchedulers.mainThread())
    }
}
