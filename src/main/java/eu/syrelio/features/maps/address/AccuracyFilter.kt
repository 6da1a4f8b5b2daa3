package eu.syrelio.features.maps.address

import android.location.Location
import io.reactivex.functions.Predicate

/**
 * Filters accurate locations.
 *
 */
private object AccuracyFilter : Predicate<Location> {

    /**
     * Filters accurate locations
     */
    override fun test(it: Location) = it.accuracy <= 30f
}
