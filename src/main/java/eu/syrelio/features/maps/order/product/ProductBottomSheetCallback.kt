package eu.syrelio.features.maps.order.product

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jakewharton.rxrelay2.Relay
import eu.syrelio.features.maps.FullScreenStatus

/**
 * Follows a product sheet: publishes how far it is expanded into [status] (progress and background
 * alpha 0..1, the product colour), fades [cardActions] out as it opens, and with [tintHeader]
 * blends [header] from white to the product colour (its texts to the text colour). [slideCallback]
 * is told of every slide and state, [onExpand] of each expansion, as are [stateListeners].
 */
class ProductBottomSheetCallback(
    private val status: Relay<FullScreenStatus>,
    private val bottomSheet: View,
    private val header: View,
    private val tintHeader: Boolean,
    private val cardActions: View,
    private val slideCallback: BottomSheetBehavior.BottomSheetCallback? = null,
    private val onExpand: () -> Unit = {}
) : BottomSheetBehavior.BottomSheetCallback() {

    val stateListeners = mutableListOf<(Int) -> Unit>()

    private var productColor = Color.WHITE
    private var textColor = Color.BLACK
    private var offset = 0f

    fun setProductColor(color: Int) {
        productColor = color or 0xFF000000.toInt()
        onSlide(bottomSheet, offset)
    }

    fun setTextColor(color: Int) {
        textColor = color or 0xFF000000.toInt()
        onSlide(bottomSheet, offset)
    }

    fun updateState(state: Int) = onStateChanged(bottomSheet, state)

    override fun onStateChanged(view: View, state: Int) {
        if (state == BottomSheetBehavior.STATE_EXPANDED) onExpand()
        slideCallback?.onStateChanged(view, state)
        stateListeners.forEach { it(state) }
    }

    override fun onSlide(view: View, slideOffset: Float) {
        offset = slideOffset.coerceIn(0f, 1f)
        cardActions.alpha = 1f - offset
        if (tintHeader) {
            header.setBackgroundColor(ColorUtils.blendARGB(Color.WHITE, productColor, offset))
            tintTexts(header, ColorUtils.blendARGB(Color.BLACK, textColor, offset))
        }
        slideCallback?.onSlide(view, offset)
        status.accept(FullScreenStatus(offset, offset, productColor and 0xFFFFFF))
    }

    private fun tintTexts(view: View, color: Int) {
        when (view) {
            is TextView -> view.setTextColor(color)
            is ViewGroup -> (0 until view.childCount).forEach { tintTexts(view.getChildAt(it), color) }
        }
    }
}
