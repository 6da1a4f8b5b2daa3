/*
 * Function that packs each incoming Int into a Triple with the fixed status and defaultStatus
 * given at construction, in that order.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.OrderStatus
import io.reactivex.functions.Function

class TripleWithStatusMapper(val status: OrderStatus, val defaultStatus: Int?) : Function<Int, Triple<Int?, OrderStatus, Int?>> {

    override fun apply(t: Int): Triple<Int?, OrderStatus, Int?> {
        return Triple(t, status, defaultStatus)
    }
}
