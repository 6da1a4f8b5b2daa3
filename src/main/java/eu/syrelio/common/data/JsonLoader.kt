package eu.syrelio.common.data

import android.content.Context
import com.squareup.moshi.Moshi

/**
 * Reads JSON files from the app's assets with the app's Moshi.
 */
class JsonLoader(context: Context, private val moshi: Moshi) {

    private val assets = context.assets

    /** The asset at [path] (relative to the assets folder), read as [type] when asked. */
    fun <T> load(path: String, type: Class<T>): JsonResource<T> = JsonResource(assets, path, moshi.adapter(type))
}
