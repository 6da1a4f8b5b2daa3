/*
 * Sets up the app's Glide module under the generated name ImageLoader and adds a String-to-Uri
 * loader from UriLoaderFactory.
 */
package eu.syrelio.imageloader

import android.content.Context
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule(glideName = "ImageLoader")
class TaxiGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Prepending puts this loader ahead of any already registered for the same types.
        registry.prepend(String::class.java, Uri::class.java, UriLoaderFactory(context))
    }

    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

}
