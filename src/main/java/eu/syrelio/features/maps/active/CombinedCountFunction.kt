/*
 * Function3 that returns t2, adding t1 only when the status t3 is EN_ROUTE; every other status
 * returns t2 unchanged.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.OrderStatus
import io.reactivex.functions.Function3

class CombinedCountFunction : Function3<Number, Int, OrderStatus, Int> {

    /**
     * Only EN_ROUTE adds t1, so 3 and 5 give 8.
     */
    override fun apply(t1: Number, t2: Int, t3: OrderStatus): Int {
        var time: Int = t2
        // toInt truncates, so a t1 of 2.9 adds only 2.
        val added = t1.toInt()
        if (t3 == OrderStatus.EN_ROUTE)
            time = time + added
        return time
    }
}
