/*
 * BiFunction that casts both inputs to lists and returns them joined, left items first.
 */
package eu.syrelio.features.maps.active

import io.reactivex.functions.BiFunction

class ListConcatenator<T1, T2, R> : BiFunction<T1, T2, R> {

    override fun apply(t1: T1, t2: T2): R {
        // An input that is not a List throws ClassCastException here.
        val left = t1 as List<Any?>
        val right = t2 as List<Any?>
        @Suppress("UNCHECKED_CAST")
        return (left + right) as R
    }
}
