/*
 * Turns each Unit trigger into the bottom sheet behavior's stateChanges stream, so a flatMap-style
 * operator follows the sheet's state.
 */
package eu.syrelio.features.maps.order.product

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class BottomSheetExpandTrigger(private val behavior: LockableBottomSheetBehavior<*>) : Function<Unit, ObservableSource<out Int>> {

    override fun apply(t: Unit): ObservableSource<out Int> {
        return behavior.stateChanges
    }

}
