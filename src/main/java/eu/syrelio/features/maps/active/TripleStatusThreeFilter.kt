/*
 * Predicate that passes a triple only when its first element equals 3, ignoring the status and
 * third element.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.OrderStatus
import io.reactivex.functions.Predicate

object TripleStatusThreeFilter : Predicate<Triple<Int?, OrderStatus, Int?>> {
    override fun test(t: Triple<Int?, OrderStatus, Int?>): Boolean = t.first == 3
}
