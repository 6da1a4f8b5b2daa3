/*
 * Paints a translucent background over the whole frame, split at the bottom system inset into a
 * main band and a bottom band. fitSystemWindows records the insets, and onDraw scales
 * backgroundAlpha, a fraction from 0 to 1, into paint alpha. A new backgroundAlpha therefore shows
 * only on the next draw. Children are drawn after onDraw, so they appear above both bands.
 */
package eu.syrelio.features.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.features.map.geo.MapInsets

class OverlayFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var backgroundAlpha = 0f
    private var displayInsets = MapInsets.empty()
    private val paint = Paint()
    var colorBackground: Int
    private var colorBottom: Int

    init {
        // FrameLayout skips onDraw by default, and the bands are painted there.
        setWillNotDraw(false)
        colorBackground = ContextCompat.getColor(context, R.color.background_card_secondary)
        colorBottom = ContextCompat.getColor(context, R.color.background_card_secondary)
    }

    override fun fitSystemWindows(insets: Rect?): Boolean {
        displayInsets = insets?.let {
            MapInsets(it.left, it.top, it.right, it.bottom)
        } ?: MapInsets.empty()

        // The insets are recorded before the default handling runs.
        return super.fitSystemWindows(insets)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The boundary between the bands is the bottom inset measured up from the view's bottom
        // edge.
        val top = height - displayInsets.bottom.toFloat()

        paint.color = colorBackground
        // Setting the color also sets alpha, so alpha is applied afterwards; 0.5 gives 127.
        paint.alpha = (backgroundAlpha * 0xFF).toInt()
        canvas.drawRect(0f, 0f, width.toFloat(), top, paint)

        paint.color = colorBottom
        paint.alpha = (backgroundAlpha * 0xFF).toInt()
        canvas.drawRect(0f, top, width.toFloat(), height.toFloat(), paint)
    }
}
