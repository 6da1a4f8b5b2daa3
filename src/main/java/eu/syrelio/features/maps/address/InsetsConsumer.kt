/*
 * Applies insets to a map, taking the map and its insets from one pair so the consumer can
 * subscribe to a stream emitting them together.
 */
package eu.syrelio.features.maps.address

import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.geo.MapInsets
import io.reactivex.functions.Consumer

/**
 * Applies insets to our map.
 *
 */
private object InsetsConsumer : Consumer<Pair<DisplayMap, MapInsets>> {

    override fun accept(pair: Pair<DisplayMap, MapInsets>) {
        val (map, insets) = pair
        map.setInsets(insets)
    }
}
