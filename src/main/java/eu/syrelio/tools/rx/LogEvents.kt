package eu.syrelio.tools.rx

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import timber.log.Timber

/** Logs every event of this stream under [tag], for debugging. */
fun <T : Any> Observable<T>.logEvents(tag: String): Disposable =
        subscribe(
                { Timber.tag(tag).d("onNext %s", it) },
                { Timber.tag(tag).d(it, "onError") },
                { Timber.tag(tag).d("onComplete") }
        )
