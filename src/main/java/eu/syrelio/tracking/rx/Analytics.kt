package eu.syrelio.tracking.rx

import eu.syrelio.features.analytics.Analytics
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** Tracks every value of [events] under [category], the value's text as the action. */
fun <T : Any> trackioAnalytics(events: Observable<T>, category: String): Disposable =
        events.subscribe({ Analytics.track(category, it.toString()) }, { })
