/*
 * Registers a Glide loader that maps an icon name to an android.resource uri for the drawable of
 * that name in this app's package. IconUriLoader decides in handles whether a string names such a
 * drawable. Only then does buildLoadData build the uri, which UriFetcher hands straight back, so
 * Glide's own uri loaders do the decoding.
 */
package eu.syrelio.imageloader

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey

/**
 * Turns an icon name such as "icon-payment" into the uri of the app's drawable of that name
 * ("icon_payment"), so icons named by the backend load from the app's resources. Other strings
 * (urls, paths) are left to Glide's own loaders.
 */
class UriLoaderFactory(private val context: Context) : ModelLoaderFactory<String, Uri> {

    /**
     * Builds a new loader each time; it holds only the context, so teardown has nothing to free.
     */
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, Uri> = IconUriLoader(context)

    override fun teardown() {}

    private class IconUriLoader(private val context: Context) : ModelLoader<String, Uri> {

        /**
         * getIdentifier returns 0 when the package has no drawable of that name.
         */
        private fun drawableId(model: String): Int =
            context.resources.getIdentifier(model.replace('-', '_'), "drawable", context.packageName)

        /**
         * An empty string or an unknown name returns false, so Glide tries its other loaders for
         * that string.
         */
        override fun handles(model: String): Boolean = model.isNotEmpty() && drawableId(model) != 0

        override fun buildLoadData(model: String, width: Int, height: Int, options: Options): ModelLoader.LoadData<Uri> {
            val uri = Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.packageName)
                .appendPath(drawableId(model).toString())
                .build()
            // Cached under the icon name, so the same name maps to the same cache entry.
            return ModelLoader.LoadData(ObjectKey(model), UriFetcher(uri))
        }
    }

    private class UriFetcher(private val uri: Uri) : DataFetcher<Uri> {
        /**
         * The uri is already known, so it is delivered at once and there is nothing to cancel or
         * clean up.
         */
        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Uri>) = callback.onDataReady(uri)
        override fun cleanup() {}
        override fun cancel() {}
        override fun getDataClass(): Class<Uri> = Uri::class.java
        /**
         * LOCAL tells Glide the data did not come from the network.
         */
        override fun getDataSource(): DataSource = DataSource.LOCAL
    }
}
