/*
 * Adds both ints of a pair, so (3, 4) maps to 7; sums past Int.MAX_VALUE wrap around.
 */
package eu.syrelio.features.maps.order.product

import io.reactivex.functions.Function

internal object IntegerSumMapper : Function<Pair<Int, Int>, Int> {

    override fun apply(itemPrice: Pair<Int, Int>): Int {
        return itemPrice.first + itemPrice.second
    }

}
