/*
 * Applies a camera update to a map, taking both from one pair so the consumer can subscribe to a
 * stream emitting them together.
 */
package eu.syrelio.features.maps.address

import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.geo.MapCameraUpdate
import io.reactivex.functions.Consumer

/**
 * Applies camera updates to our map.
 *
 */
private object MapUpdateConsumer : Consumer<Pair<MapCameraUpdate, DisplayMap>> {

    override fun accept(pair: Pair<MapCameraUpdate, DisplayMap>) {
        val (update, map) = pair
        map.applyUpdate(update)
    }
}
