package eu.syrelio.imageloader

import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import eu.syrelio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {

    @Test
    fun glideResolvesAnIconNameToTheAppsDrawableThroughTheAppModule() {
        val app = RuntimeEnvironment.getApplication()
        val loaders = Glide.get(app).registry.getModelLoaders("icon-profile")

        // A loader that gives no load data, or a fetcher that delivers something other than a Uri
        // or has not called back by the time loadData returns, leaves data null and drops out
        // through mapNotNull.
        val uris = loaders.mapNotNull { loader ->
            var data: Any? = null
            loader.buildLoadData("icon-profile", 48, 48, Options())?.fetcher?.loadData(Priority.NORMAL,
                object : DataFetcher.DataCallback<Any> {
                    override fun onDataReady(value: Any?) { data = value }
                    override fun onLoadFailed(e: Exception) {}
                })
            data as? Uri
        }

        assertEquals(Uri.parse("android.resource://eu.syrelio/${R.drawable.icon_profile}"), uris.first())
    }
}
