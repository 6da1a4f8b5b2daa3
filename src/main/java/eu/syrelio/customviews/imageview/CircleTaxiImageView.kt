package eu.syrelio.customviews.imageview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.bumptech.glide.RequestBuilder

/**
 * A [TaxiImageView] that crops its image to a circle, as for profile pictures.
 */
class CircleTaxiImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TaxiImageView(context, attrs) {

    override fun transform(request: RequestBuilder<Drawable>): RequestBuilder<Drawable> = request.circleCrop()
}
