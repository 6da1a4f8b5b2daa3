package eu.syrelio.resource

/**
 * A value as it is being loaded: nothing yet, loading (perhaps with an older value), loaded, or
 * failed (perhaps with an older value).
 */
sealed class Resource<out T>(open val data: T?) {

    class Empty<out T> : Resource<T>(null) {
        override fun equals(other: Any?) = other is Empty<*>
        override fun hashCode() = 0
    }

    data class Loading<out T>(override val data: T? = null) : Resource<T>(data)

    data class Success<out T>(override val data: T) : Resource<T>(data)

    data class Failure<out T>(val throwable: Throwable, override val data: T? = null) : Resource<T>(data)
}
