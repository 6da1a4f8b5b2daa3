package eu.syrelio.theme

import android.graphics.Color
import androidx.core.graphics.ColorUtils

/**
 * The colours of a product: [primary] for its buttons and backgrounds, [textColor] for text on
 * them. A missing colour falls back to the app's default.
 */
data class ProductColors(val primary: Int, val textColor: Int) {

    constructor(productColor: Int?, textColor: Int?) : this(productColor ?: DEFAULT_PRIMARY, textColor ?: DEFAULT_TEXT)

    /** Fill of shapes drawn in the product colour. */
    val fillColor: Int get() = primary

    /** A light wash of the product colour, for areas behind its buttons. */
    val background: Int get() = ColorUtils.setAlphaComponent(primary, BACKGROUND_ALPHA)

    fun buttonColor(): Int = primary

    companion object {
        // the values of R.color.colorAccent and white
        private const val DEFAULT_PRIMARY = 0xFF212121.toInt()
        private const val DEFAULT_TEXT = Color.WHITE
        private const val BACKGROUND_ALPHA = 0x1F

        /** The app's colours, for screens without a product; also under the other names below. */
        @JvmStatic
        fun defaultColors() = ProductColors(DEFAULT_PRIMARY, DEFAULT_TEXT)

        val defaultColors: ProductColors get() = defaultColors()

        @JvmStatic
        fun createDefault() = defaultColors()

        @JvmStatic
        fun defaults() = defaultColors()

        @JvmStatic
        fun get() = defaultColors()
    }
}
