package eu.syrelio.common

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** An observer that only cares for the values ([onSuccess]) and the error. */
abstract class ResultCallback<T> : Observer<T> {

    abstract fun onSuccess(result: T)

    override fun onNext(t: T) = onSuccess(t)

    override fun onSubscribe(d: Disposable) {}

    override fun onComplete() {}
}
