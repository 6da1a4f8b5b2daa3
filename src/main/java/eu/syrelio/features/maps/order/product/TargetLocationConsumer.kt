/*
 * Passes each emitted item to the presenter as the new location; an item that is not a GeoPoint
 * makes the cast throw ClassCastException.
 */
package eu.syrelio.features.maps.order.product

import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.maps.order.target.CabPresenter
import io.reactivex.functions.Consumer

class TargetLocationConsumer<T>(private val presenter: CabPresenter) : Consumer<T> {

    override fun accept(item: T) {
        presenter.updateLocation(item as GeoPoint)
    }

}
