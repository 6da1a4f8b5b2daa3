/*
 * Keeps zero and every positive int; only negatives are dropped.
 */
package eu.syrelio.features.maps.order.product

import io.reactivex.functions.Predicate

internal object PositiveIntegerFilter : Predicate<Int> {

    override fun test(item: Int): Boolean {
        return item >= 0
    }

}
