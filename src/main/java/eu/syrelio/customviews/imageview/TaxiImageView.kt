package eu.syrelio.customviews.imageview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.RequestBuilder
import eu.syrelio.imageloader.ImageLoader

/**
 * An image view that loads an image url or an icon name through the app's image loader. A
 * placeholder, if given, shows while loading and when the image cannot be loaded.
 */
open class TaxiImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    @JvmOverloads
    fun loadImage(url: String?, @DrawableRes placeholder: Int = 0) {
        transform(ImageLoader.with(this).load(url))
            .placeholder(placeholder)
            .error(placeholder)
            .into(this)
    }

    fun load(url: String?, @DrawableRes placeholder: Int) = loadImage(url, placeholder)

    fun setIcon(iconName: String?) = loadImage(iconName)

    fun setImageUrl(url: String?) = loadImage(url)

    protected open fun transform(request: RequestBuilder<Drawable>): RequestBuilder<Drawable> = request
}
