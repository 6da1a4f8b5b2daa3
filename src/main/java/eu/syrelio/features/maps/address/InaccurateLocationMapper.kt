package eu.syrelio.features.maps.address

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Handles inaccurate locations.
 *
 */
private object InaccurateLocationMapper : Function<Long, ObservableSource<out Unit>> {

    /**
     * Emits an error for an inaccurate location
     */
    override fun apply(it: Long): ObservableSource<out Unit> =
        Observable.error(IllegalStateException("Inaccurate location"))
}
