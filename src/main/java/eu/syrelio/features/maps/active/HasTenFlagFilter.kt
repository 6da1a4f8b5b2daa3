/*
 * Predicate passing only ProductMapper items for which hasFlag(10) returns true.
 */
package eu.syrelio.features.maps.active

import io.reactivex.functions.Predicate

object HasTenFlagFilter : Predicate<ProductMapper> {

    override fun test(t: ProductMapper): Boolean = t.hasFlag(10)
}
