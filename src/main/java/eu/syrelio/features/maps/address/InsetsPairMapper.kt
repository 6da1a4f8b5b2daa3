package eu.syrelio.features.maps.address

import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.geo.MapInsets
import io.reactivex.functions.Function

/**
 * Maps the insets to an inset update pair.
 *
 */
private class InsetsPairMapper(
    private val map: DisplayMap
) : Function<MapInsets, Pair<DisplayMap, MapInsets>> {

    /**
     * Pairs the insets with this mapper's map, so the consumer knows which map to update.
     */
    override fun apply(it: MapInsets) =
        map to it
}
