/*
 * Keeps station markers on a map that arrives asynchronously in step with the latest stations and
 * selection. Every setStations or setSelected redraws all markers once the map is ready. Marker
 * clicks are matched back to stations through an id built from the station id. Loading and empty
 * states are exposed as relays that replay their latest value to new subscribers.
 */
package eu.syrelio.features.stationselection

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import eu.syrelio.api.model.Station
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.MapMarker
import eu.syrelio.features.map.MapMarkerOptions
import eu.syrelio.features.route.MarkerHandle
import eu.syrelio.resource.Resource
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign

/**
 * The stations as markers on the map, the selected one with [selectedIcon]; a tapped marker
 * comes out of [stationClicked]. Call on the main thread.
 */
class MapModel(private val map: Single<out DisplayMap>, private val normalIcon: MapMarkerOptions, private val selectedIcon: MapMarkerOptions) {

    private val clicks = PublishRelay.create<Station>()
    private val loadingRelay = BehaviorRelay.createDefault(false)
    private val emptyRelay = BehaviorRelay.createDefault(false)
    private val disposables = CompositeDisposable()
    private val markers = mutableListOf<MarkerHandle>()
    private var stations = emptyList<Station>()
    private var selected: Station? = null
    private var drawSubscription: Disposable? = null

    val stationClicked: Observable<Station> get() = clicks
    val noStationsFound: Observable<Boolean> get() = emptyRelay
    val loading: Observable<Boolean> get() = loadingRelay

    init {
        // A clicked id that matches none of the current stations is dropped.
        disposables += map.flatMapObservable { it.markerClicks() }
                .subscribe { id -> stations.firstOrNull { markerId(it) == id }?.let(clicks::accept) }
    }

    fun setStations(resource: Resource<List<Station>>) {
        loadingRelay.accept(resource is Resource.Loading)
        // A failure counts as no stations found, and so does a successful empty list; loading does
        // not.
        emptyRelay.accept(resource is Resource.Failure || resource is Resource.Success && resource.data.isEmpty())
        // A resource without data keeps the stations already drawn.
        resource.data?.let {
            stations = it
            draw()
        }
    }

    fun setSelected(station: Station?) {
        selected = station
        draw()
    }

    fun clear() {
        // This also drops the click subscription made in init, which nothing renews.
        disposables.clear()
        markers.forEach(MarkerHandle::remove)
    }

    private fun draw() {
        // Only the newest draw stays subscribed. If the map becomes ready after several calls, it
        // draws once, using the state current at that moment.
        drawSubscription?.let(disposables::remove)
        val subscription = map.subscribe { map ->
            markers.forEach(MarkerHandle::remove)
            markers.clear()
            // Selection is compared by id, so an equal station from a reloaded list stays
            // highlighted.
            stations.mapTo(markers) { map.addMarker(MapMarker(markerId(it), it.toGeoPoint(), if (it.id == selected?.id) selectedIcon else normalIcon)) }
        }
        drawSubscription = subscription
        disposables += subscription
    }

    private fun markerId(station: Station) = "station_" + station.id
}
