package eu.syrelio.features.maps.order

import eu.syrelio.features.map.MapElement
import eu.syrelio.features.maps.FullScreenStatus
import io.reactivex.Observable

/**
 * A step screen of the order (or the active order) on the map: its layout, what it shows on the
 * map and how far its sheet covers the map.
 */
interface OrderItem {

    /** The layout the screen inflates (see MapBaseFragment). */
    fun layoutId(): Int

    fun mapElements(): Observable<List<MapElement>>

    /** The state of the sheet that holds the screen (BottomSheetBehavior.STATE_*). */
    fun onStateChanged(state: Int) {}

    fun fullScreenStatus(): Observable<FullScreenStatus> = Observable.just(FullScreenStatus.NONE)
}
