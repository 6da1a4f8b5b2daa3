/*
 * Coordinates the station screen. start combines the repository's stations with the user's
 * location, sorts them by distance to a reference point, and pushes them to the map and the list.
 * It also forwards map clicks into selection, starts the load, and restores the remembered
 * list-or-map mode. attach and stop bind and release the view. A selection updates the map, the
 * list and the view together.
 */
package eu.syrelio.features.stationselection

import eu.syrelio.api.model.Station
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.AddressType
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.features.analytics.Analytics
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.maps.UserLocationState
import eu.syrelio.resource.mapData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign

/**
 * Loads the product's stations for the [addressType] and shows them on the map and in the list,
 * nearest first to the trip's address of that type (else to the user); keeps the selection and
 * hands it to the view on [confirm].
 */
class StationSelectionPresenter(
        private val repository: StationRepository,
        private val mapModel: MapModel,
        private val stationAdapter: StationAdapter,
        private val locationState: Observable<UserLocationState>,
        private val addressType: AddressType,
        private val startAddress: Address?,
        private val destinationAddress: Address?,
        private val menuToggler: MenuToggler,
        private val preferences: Preferences
) {

    private val disposables = CompositeDisposable()
    private var view: StationSelectionViewBinder? = null
    private var selected: Station? = null

    fun attach(view: StationSelectionViewBinder) {
        this.view = view
        // A view attached after a selection shows it at once; before any selection it shows the
        // empty state.
        view.showSelected(selected)
    }

    fun start() {
        val address = if (addressType == AddressType.START) startAddress else destinationAddress
        // Every state other than Located becomes GeoPoint.empty, so combineLatest still emits
        // while there is no fix.
        val located = locationState.map { (it as? UserLocationState.Located)?.location ?: GeoPoint.empty() }
        disposables += Observables.combineLatest(repository.data, located)
                .map { (stations, location) ->
                    val reference = address?.toGeoPoint() ?: location.takeUnless { it == GeoPoint.empty() }
                    stations.mapData { list -> reference?.let { point -> list.sortedBy { point.distanceTo(it.toGeoPoint()) } } ?: list }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { stations ->
                    mapModel.setStations(stations)
                    // The list changes only when the resource carries data, while the map also
                    // takes the loading and empty states.
                    stations.data?.let(stationAdapter::setStations)
                }
        disposables += mapModel.stationClicked.subscribe { selectStation(it) }
        repository.load(addressType)
        show(preferences.showList)
    }

    fun stop() {
        // The view is dropped last. selected is kept, so a later attach shows it again.
        disposables.clear()
        repository.clear()
        mapModel.clear()
        view = null
    }

    fun selectedStation(): Station? = selected

    /** [initial]: the station the screen opens with, not one the user picked. */
    fun selectStation(station: Station, initial: Boolean = false) {
        if (!initial) Analytics.track("STATION_SELECTION", "STATION_SELECTED", station.id)
        selected = station
        mapModel.setSelected(station)
        stationAdapter.setSelected(station)
        view?.showSelected(station)
    }

    fun confirm() {
        selected?.let { view?.confirm(it) }
    }

    fun showMap() = show(false)

    fun showList() = show(true)

    private fun show(list: Boolean) {
        preferences.showList = list
        menuToggler.listShown = list
        view?.showList(list)
    }
}
