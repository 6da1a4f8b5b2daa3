/*
 * Turns a display map into its stream of inset values, so a flatMap-style operator can use it as a
 * function.
 */
package eu.syrelio.features.maps.address

import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.geo.MapInsets
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Returns the current map insets.
 *
 */
private object MapInsetsSource : Function<DisplayMap, ObservableSource<out MapInsets>> {

    override fun apply(it: DisplayMap) =
        it.insets()
}
