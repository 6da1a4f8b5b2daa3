package eu.syrelio.data

import io.reactivex.Maybe
import io.reactivex.Observable

/** Maps each value and drops those that map to null. */
fun <T, R : Any> Observable<T>.mapNotNull(mapper: (T) -> R?): Observable<R> =
        concatMapMaybe { value -> mapper(value)?.let { Maybe.just(it) } ?: Maybe.empty() }
