package eu.syrelio.features.maps.active

import timber.log.Timber
import io.reactivex.functions.Consumer

object ExceptionLogConsumer : Consumer<Throwable> {
    /**
     * Hands every error to Timber.e; it is neither rethrown nor changed.
     */
    override fun accept(t: Throwable) {
        Timber.e(t)
    }
}
