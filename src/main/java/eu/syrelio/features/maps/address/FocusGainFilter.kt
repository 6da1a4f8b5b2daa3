package eu.syrelio.features.maps.address

import io.reactivex.functions.Predicate

/**
 * Lets only focus gains pass.
 *
 */
private object FocusGainFilter : Predicate<Boolean> {

    /**
     * Lets only focus gains pass
     */
    override fun test(focused: Boolean) = focused
}
