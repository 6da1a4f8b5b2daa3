/*
 * Predicate that lets through only integers equal to 3.
 */
package eu.syrelio.features.maps.active

import io.reactivex.functions.Predicate

object IntegerIsThreeFilter : Predicate<Int> {

    override fun test(t: Int): Boolean = t == 3
}
