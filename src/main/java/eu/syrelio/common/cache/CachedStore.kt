package eu.syrelio.common.cache

import com.squareup.moshi.JsonAdapter
import java.io.File

/**
 * A value kept as JSON in a file, so that a screen can show the last loaded value at once.
 */
class CachedStore<T>(private val file: File, private val adapter: JsonAdapter<T>) {

    /** The stored value, or null when nothing (readable) is stored. */
    fun get(): T? = if (file.exists()) runCatching { adapter.fromJson(file.readText()) }.getOrNull() else null

    fun put(value: T) {
        file.parentFile?.mkdirs()
        file.writeText(adapter.toJson(value))
    }

    fun clear() {
        file.delete()
    }
}
