/*
 * Caps the height a FrameLayout may take, either at a fixed pixel size or at a fraction of the
 * height its parent offers. Both limits are read from XML attributes at construction. onMeasure
 * rewrites AT_MOST and UNSPECIFIED height specs into an AT_MOST spec with the capped height and
 * passes EXACTLY specs through unchanged.
 */
package eu.syrelio.features.main.map.productinfo

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import eu.syrelio.R
import kotlin.math.min

class MaxHeightFrameLayout
constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val maxHeightRatio: Float
    private val maxHeightPx: Int

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightFrameLayout, 0, 0)
        // -1 and 0 mean unset.
        maxHeightRatio = array.getFloat(R.styleable.MaxHeightFrameLayout_mhfl_maxHeightRatio, -1f)
        maxHeightPx = array.getDimensionPixelSize(R.styleable.MaxHeightFrameLayout_mhfl_maxHeight, 0)
        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specMode = View.MeasureSpec.getMode(heightMeasureSpec)

        when (specMode) {
            View.MeasureSpec.AT_MOST, View.MeasureSpec.UNSPECIFIED -> {
                // Without a pixel cap, an UNSPECIFIED spec has no size to take a fraction of, so
                // measuring falls back to the default and the ratio is ignored.
                if (specMode == View.MeasureSpec.UNSPECIFIED && maxHeightPx <= 0) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                    return
                }
                var desiredHeight = if (specMode == View.MeasureSpec.UNSPECIFIED) maxHeightPx
                else View.MeasureSpec.getSize(heightMeasureSpec)

                // The pixel cap wins when both limits are set, and the ratio applies only without
                // it. Example: a 1000 px AT_MOST spec with ratio 0.5 and no pixel cap gives 500
                // px; with a maxHeight of 300 px it gives 300 px.
                when {
                    maxHeightPx > 0 -> {
                        desiredHeight = min(desiredHeight, maxHeightPx)
                    }

                    maxHeightRatio != -1f -> {
                        desiredHeight = (maxHeightRatio * desiredHeight).toInt()
                    }
                }

                super.onMeasure(
                    widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                        desiredHeight, View.MeasureSpec.AT_MOST
                    )
                )
            }

            View.MeasureSpec.EXACTLY -> {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }
}
