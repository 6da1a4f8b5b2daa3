/*
 * Combines an amount with a selection flag and yields the amount as an Int when selected, or 0
 * otherwise.
 */
package eu.syrelio.features.maps.order.product

import io.reactivex.functions.BiFunction

class SelectedQuantityCombiner<T1, T2, R>() : BiFunction<T1, T2, R> {

    override fun apply(amount: T1, isSelected: T2): R {
        val selected = isSelected as Boolean
        // toInt truncates, so 2.7 with true yields 2.
        val value = (amount as Number).toInt()
        return (if (selected) value else 0) as R
    }


}
