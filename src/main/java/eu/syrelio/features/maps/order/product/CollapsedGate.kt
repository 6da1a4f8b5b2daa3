package eu.syrelio.features.maps.order.product

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Switches to the given stream only while the item is collapsed; otherwise it switches to
 * Observable.empty().
 */
internal class CollapsedGate<in T, out R>(private val observable: Observable<Int>) : Function<Boolean, ObservableSource<out Int>> {

    override fun apply(itemCollapsed: Boolean): ObservableSource<out Int> {
        return if (itemCollapsed) {
            observable
        } else {
            Observable.empty()
        }
    }

}
