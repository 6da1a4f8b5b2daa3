/*
 * RxJava Action that asks the wrapped ActiveOrderController to refresh each time it runs.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.features.orders.ActiveOrderController
import io.reactivex.functions.Action

class ActionDelegate(private val controller: ActiveOrderController) : Action {

    override fun run() {
        controller.refresh()
    }
}
