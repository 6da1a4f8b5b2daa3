package eu.syrelio.features.maps.order.product

import io.reactivex.Flowable
import io.reactivex.MaybeObserver
import io.reactivex.MaybeSource

internal class ErrorMaybeSource<T>(private val throwable: Throwable) : MaybeSource<Unit> {

    override fun subscribe(observer: MaybeObserver<in Unit>) {
        Flowable.error<Any>(throwable)
    }

}
