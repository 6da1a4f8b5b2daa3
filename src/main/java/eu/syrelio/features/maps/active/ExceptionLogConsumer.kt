package eu.syrelio.features.maps.active

import io.reactivex.functions.Consumer

object ExceptionLogConsumer : Consumer<Throwable> {
    /**
     * Hands every error to p.a.a.c; it is neither rethrown nor changed.
     */
    override fun accept(t: Throwable) {
        p.a.a.c(t)
    }
}
