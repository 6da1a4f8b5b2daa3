package eu.syrelio.common

import io.reactivex.Observable

/** The peek height of [layoutManager]: the current one on subscribe, then each change. */
fun peekHeightChanges(layoutManager: PeekingLinearLayoutManager): Observable<Int> = Observable.create { emitter ->
    layoutManager.setHeightListener { emitter.onNext(it) }
    emitter.setCancellable { layoutManager.setHeightListener(null) }
    emitter.onNext(layoutManager.getPeekHeight())
}

/** The same as [peekHeightChanges]. */
@JvmName("peekHeightChangesOf")
fun PeekingLinearLayoutManager.peekHeightChanges(): Observable<Int> = peekHeightChanges(this)
