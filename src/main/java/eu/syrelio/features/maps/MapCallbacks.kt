package eu.syrelio.features.maps

import eu.syrelio.features.map.MapElement
import io.reactivex.Observable

/**
 * What a child screen of the map home tells the map around it. Each answer has a default, so a
 * screen overrides only what it changes.
 */
interface MapCallbacks {

    /** true once the screen wants to be dismissed. */
    fun observeDismissed(): Observable<Boolean> = Observable.just(false)

    /** true while the screen may not be closed. */
    fun observeCloseBlocked(): Observable<Boolean> = Observable.just(false)

    fun onPeekHeightChanged(peekHeight: Int) {}

    fun shouldShowMapControls(): Observable<Boolean> = Observable.just(true)

    fun fullScreenStatus(): Observable<FullScreenStatus> = Observable.just(FullScreenStatus.NONE)

    fun mapUiSettings(): Observable<MapUiSettings> = Observable.just(MapUiSettings.DEFAULT)

    fun overlayVisibility(): Observable<Boolean> = Observable.just(false)

    fun mapElements(): Observable<List<MapElement>> = Observable.just(emptyList())
}

/**
 * Whether the map shows its own controls (zoom, my location).
 */
data class MapUiSettings(val showControls: Boolean) {
    companion object {
        @JvmField
        val DEFAULT = MapUiSettings(true)
    }
}

/**
 * Told of the space the map's top bar takes.
 */
interface MapUiHandler {
    interface Listener {
        fun onTopInsetChanged(top: Int)
    }
}

/**
 * A screen that handles the back press itself; true when it did.
 */
interface BackListener {
    fun onBackPressed(): Boolean
}
