package eu.syrelio.resource

/**
 * A value as it is being loaded: nothing yet, loading (perhaps with an older value), loaded, or
 * failed (perhaps with an older value).
 */
sealed class Resource<out T>(open val data: T?) {

    /** The data under the name some callers read. */
    val value: T? get() = data
    val valueOrNull: T? get() = data

    /** The data cast to the type the caller names. */
    @Suppress("UNCHECKED_CAST")
    @JvmName("getDataAs")
    fun <R> getData(): R? = data as R?

    /**
     * The same state carrying [data] instead. A success without data has nothing to show, so it
     * becomes [Empty].
     */
    fun <R> withData(data: R?): Resource<R> = when (this) {
        is Empty -> Empty()
        is Loading -> Loading(data)
        is Success -> if (data != null) Success(data) else Empty()
        is Failure -> Failure(throwable, data)
    }

    class Empty<out T> : Resource<T>(null) {
        override fun equals(other: Any?) = other is Empty<*>
        override fun hashCode() = 0
    }

    data class Loading<out T>(override val data: T? = null) : Resource<T>(data)

    data class Success<out T>(override val data: T) : Resource<T>(data)

    data class Failure<out T>(val throwable: Throwable, override val data: T? = null) : Resource<T>(data) {

        /** The throwable under the name some callers read. */
        val error: Throwable get() = throwable
    }
}
