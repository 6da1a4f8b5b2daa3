/*
 * A MaybeSource that delegates each subscription to Maybe.error, so the observer receives only the
 * stored throwable.
 */
package eu.syrelio.features.maps.order.product

import io.reactivex.Maybe
import io.reactivex.MaybeObserver
import io.reactivex.MaybeSource

internal class ErrorMaybeSource<T>(private val throwable: Throwable) : MaybeSource<Unit> {

    override fun subscribe(observer: MaybeObserver<in Unit>) {
        Maybe.error<Unit>(throwable).subscribe(observer)
    }

}
