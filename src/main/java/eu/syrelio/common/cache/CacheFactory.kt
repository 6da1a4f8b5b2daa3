package eu.syrelio.common.cache

import com.squareup.moshi.Moshi
import java.io.File
import java.lang.reflect.Type

/**
 * Makes the app's [CachedStore]s, one file each in [directory], written with the app's Moshi.
 */
class CacheFactory(private val directory: File, private val moshi: Moshi) {

    fun <T> create(name: String, type: Type): CachedStore<T> = CachedStore(File(directory, name), moshi.adapter(type))

    fun <T> getStore(name: String, type: Type): CachedStore<T> = create(name, type)

    fun <T> getCache(name: String, type: Class<T>): CachedStore<T> = create(name, type)
}
