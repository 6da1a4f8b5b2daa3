package eu.syrelio.resource

import io.reactivex.Observable

/**
 * Each value as a [Resource.Success], after a [Resource.Loading] on subscribe. An error becomes a
 * [Resource.Failure] and completes the stream instead of ending it in onError.
 */
fun <T> Observable<T>.toResource(): Observable<Resource<T>> =
        map<Resource<T>> { Resource.Success(it) }
                .onErrorReturn { Resource.Failure(it) }
                .startWith(Resource.Loading())

/** The same as [toResource]. */
fun <T> Observable<T>.asResource(): Observable<Resource<T>> = toResource()

/**
 * Maps the data of each state and keeps the state. A success whose data maps to null becomes
 * [Resource.Empty].
 */
fun <T, R> Resource<T>.mapData(mapper: (T) -> R?): Resource<R> = when (this) {
    is Resource.Empty -> Resource.Empty()
    is Resource.Loading -> Resource.Loading(data?.let(mapper))
    is Resource.Success -> mapper(data)?.let { Resource.Success(it) } ?: Resource.Empty()
    is Resource.Failure -> Resource.Failure(throwable, data?.let(mapper))
}

fun <T, R> Observable<Resource<T>>.mapData(mapper: (T) -> R?): Observable<Resource<R>> =
        map { it.mapData(mapper) }

/** The same as [mapData]. */
fun <T, R> Observable<Resource<T>>.mapResource(mapper: (T) -> R?): Observable<Resource<R>> =
        mapData(mapper)

/**
 * Loading and failure states that carry no data take the data of the last state that had some,
 * so a reload or an error does not blank out what was shown.
 */
fun <T> Observable<Resource<T>>.flattenResource(): Observable<Resource<T>> = Observable.defer {
    var last: T? = null
    map { resource ->
        when {
            resource.data != null -> resource.also { last = it.data }
            resource is Resource.Loading || resource is Resource.Failure -> resource.withData(last)
            else -> resource
        }
    }
}

/** The data of every state that has some. */
fun <T> Observable<Resource<T>>.filterData(): Observable<T> =
        filter { it.data != null }.map { it.data!! }

/** The same as [filterData]. */
fun <T> Observable<Resource<T>>.dataOnly(): Observable<T> = filterData()

/** The data of the successes only. */
fun <T> Observable<Resource<T>>.successData(): Observable<T> =
        filter { it is Resource.Success }.map { it.data!! }
