package eu.syrelio.imageloader

import android.graphics.drawable.Drawable
import android.widget.TextView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.math.roundToInt

/**
 * Puts a loaded drawable before the text of [textView], [paddingDp] away from it and sized to the
 * text height [textSizeDp].
 */
class TextDrawableTarget(
    private val textView: TextView,
    private val paddingDp: Int,
    private val textSizeDp: Float,
    private val sizeMode: SizeMode
) : CustomTarget<Drawable>() {

    enum class SizeMode {
        /** As high as the text, keeping the drawable's aspect ratio. */
        FIT
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        val density = textView.resources.displayMetrics.density
        val height = (textSizeDp * density).roundToInt()
        val width = when (sizeMode) {
            SizeMode.FIT -> if (resource.intrinsicHeight > 0) resource.intrinsicWidth * height / resource.intrinsicHeight else height
        }
        resource.setBounds(0, 0, width, height)
        textView.compoundDrawablePadding = (paddingDp * density).roundToInt()
        textView.setCompoundDrawablesRelative(resource, null, null, null)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        textView.setCompoundDrawablesRelative(null, null, null, null)
    }
}
