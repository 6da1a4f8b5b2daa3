package eu.syrelio.forms

import android.content.Context
import kotlin.math.roundToInt

/** A length that becomes pixels once a context is at hand. */
abstract class Dimension {

    abstract fun toPx(context: Context): Float

    fun toPixels(context: Context): Int = toPx(context).roundToInt()

    /** This length plus [other]. */
    fun with(other: Dimension): Dimension = Sum(this, other)

    /** A length in dp. */
    open class DpValue(val dp: Int) : Dimension() {
        override fun toPx(context: Context) = dp * context.resources.displayMetrics.density
    }

    /** The same as [DpValue]. */
    class Dp(dp: Int) : DpValue(dp)

    /** Where a [SpacingDecoration] puts its spacing. */
    enum class Mode {
        /** Below each row. */
        DEFAULT
    }

    private class Sum(private val first: Dimension, private val second: Dimension) : Dimension() {
        override fun toPx(context: Context) = first.toPx(context) + second.toPx(context)
    }

    companion object {

        /** The spacing between list rows, 8dp. */
        @JvmStatic
        fun standard(): Dimension = DpValue(8)

        /** No length, to add to with [with]. */
        @JvmStatic
        fun create(): Dimension = DpValue(0)
    }
}
