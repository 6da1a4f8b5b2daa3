/*
 * Expands the bottom sheet whenever any event string arrives; the string's content is ignored.
 */
package eu.syrelio.features.maps.order.product

import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class SheetExpandOnEvent(private val behavior: LockableBottomSheetBehavior<*>) : (String) -> Unit {

    override fun invoke(event: String) {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

}
