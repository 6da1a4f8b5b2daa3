package eu.syrelio.common.data

import android.content.res.AssetManager
import com.squareup.moshi.JsonAdapter

/**
 * A JSON asset and the adapter that reads it.
 */
class JsonResource<T>(
    private val assets: AssetManager,
    private val path: String,
    private val adapter: JsonAdapter<T>
) {

    /** Reads the asset anew on each call; a missing file or malformed JSON throws. */
    fun read(): T {
        val json = assets.open(path).bufferedReader().use { it.readText() }
        return checkNotNull(adapter.fromJson(json)) { "$path holds null" }
    }
}
