package eu.syrelio.features.maps.address

import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.GeoUtils
import eu.syrelio.features.map.geo.MapPosition
import eu.syrelio.features.maps.order.target.AddressTarget
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Switches the address target when the map position changes.
 *
 */
private class TargetSwitchMapper(
    private val map: DisplayMap
) : Function<AddressTarget, ObservableSource<out AddressTarget>> {

    /**
     * Emits the [needle] first, then the needle or no target whenever the map
     * moves away from its first position.
     */
    override fun apply(needle: AddressTarget): ObservableSource<out AddressTarget> {
        // Only the first position is the reference; every later one is compared to it, not to its
        // predecessor.
        return map.positions()
            .firstOrError()
            .flatMapObservable { oldPosition ->
                map.positions()
                    .filter {
                        val distance =
                            GeoUtils.distance(oldPosition.point(), it.point())
                        // 0.002 km is 2 m. The class-based distinct step below flips the target
                        // only when the position type changes.
                        distance > 0.002 || it is MapPosition.MapPositionMoved
                    }
                    .distinctUntilChanged { position -> position.javaClass }
                    .map { if (it is MapPosition.MapPositionMoved) needle else AddressTarget.AddressTargetNone }
            }
            .startWith(needle)
    }
}
