/*
 * Draws a five-star rating bar by rendering vector star icons into bitmaps and tiling them
 * horizontally. starSize comes from rb_starSize, or from the drawable's own size when that
 * attribute is absent. init wraps the stars in a three-layer LayerDrawable tagged background,
 * secondaryProgress and progress, and the framework clips these layers by level to show the
 * rating. setLayoutParams forces the width to minimumWidth, so the bar is exactly numStars tiles
 * wide whatever the layout asks for.
 */
package eu.syrelio.features.maps.rating

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import at.austrosoft.t4me.MB_TCA_Amsterdam.R

class RatingBar(context: Context, attrs: AttributeSet?) : AppCompatRatingBar(context, attrs) {

    /**
     * Must stay above init, because loadStarBitmap reads it. -1 stands for "not set".
     */
    private val starSize = context.obtainStyledAttributes(attrs, R.styleable.RatingBar, 0, 0).let { a ->
        a.getDimensionPixelSize(R.styleable.RatingBar_rb_starSize, -1).also { a.recycle() }
    }

    /**
     * Returns the raw attribute value, which is -1 when rb_starSize is not set.
     */
    val size: Int
        get() = starSize

    init {
        val bitmapBack = loadStarBitmap(R.drawable.ic_star_outline)
        val bitmapProgress = loadStarBitmap(R.drawable.ic_star_full)

        val backgroundDrawable = BitmapDrawable(resources, bitmapBack)
        val progressDrawable = BitmapDrawable(resources, bitmapProgress)

        // REPEAT along X repeats one star across the bar's width. CLAMP along Y stretches edge
        // pixels instead of stacking stars vertically.
        backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP)
        progressDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP)

        // The secondary-progress layer clips the outline bitmap, so secondary progress looks the
        // same as the background.
        val layerDrawable = LayerDrawable(
            arrayOf<Drawable>(
                backgroundDrawable,
                ClipDrawable(backgroundDrawable, Gravity.START, ClipDrawable.HORIZONTAL),
                ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL)
            )
        )
        layerDrawable.setId(0, android.R.id.background)
        layerDrawable.setId(1, android.R.id.secondaryProgress)
        layerDrawable.setId(2, android.R.id.progress)

        this.progressDrawable = layerDrawable

        indeterminateDrawable = layerDrawable

        numStars = 5
        // The LayerDrawable's intrinsic width is one star tile, so a 24px star gives 5 × 24 =
        // 120px.
        minimumWidth = numStars * layerDrawable.intrinsicWidth
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        // Replaces any width given in XML or code with minimumWidth. A null params passes through
        // unchanged.
        params?.width = minimumWidth
        super.setLayoutParams(params)
    }

    private fun loadStarBitmap(@DrawableRes res: Int): Bitmap {
        // VectorDrawableCompat.create can return null, and that case fails right away instead of
        // producing an empty bitmap.
        val drawable = VectorDrawableCompat.create(resources, res, context.theme)
            ?: throw IllegalStateException("Drawable allocation failed")

        return with(resources.displayMetrics) {
            val starSize =
                if (starSize == -1) drawable.intrinsicWidth else starSize
            // Despite its name, this value is the bitmap height: the intrinsic height when no size
            // is set, otherwise the same value as the width, which makes the bitmap square.
            val starSpacing =
                if (this@RatingBar.starSize == -1) drawable.intrinsicHeight else this@RatingBar.starSize
            val starBitmap = Bitmap.createBitmap(starSize, starSpacing, Bitmap.Config.ARGB_8888)

            return@with Canvas(starBitmap).let { canvas ->
                drawable.setTint(ContextCompat.getColor(context, R.color.colorAccent))
                drawable.setBounds(
                    0, 0,
                    canvas.width - 0,
                    canvas.height - 0
                )
                drawable.draw(canvas)
                starBitmap
            }
        }
    }
}
