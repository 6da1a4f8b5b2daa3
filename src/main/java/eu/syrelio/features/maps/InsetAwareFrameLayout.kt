/*
 * Turns system window insets into MapInsets, publishes them on insetRelay, and pads the children
 * whose layout params set insetAware. The overridden layout-param methods make every child carry
 * InsetLayoutParams, which fitSystemWindows relies on when it casts each child's params. The relay
 * starts at MapInsets.NONE and keeps the latest insets for new subscribers.
 */
package eu.syrelio.features.maps

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.Relay
import eu.syrelio.R
import eu.syrelio.features.map.geo.MapInsets

class InsetAwareFrameLayout(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet) {

    /**
     * Emits the insets for the entire screen
     */
    val insetRelay: Relay<MapInsets> = BehaviorRelay.createDefault(MapInsets.NONE)

    /**
     * Because other params fail this check, ViewGroup converts them through
     * generateLayoutParams(params) when a child is added. That keeps the cast in fitSystemWindows
     * from throwing.
     */
    override fun checkLayoutParams(params: ViewGroup.LayoutParams?): Boolean {
        return params is InsetLayoutParams
    }

    override fun fitSystemWindows(insets: Rect?): Boolean {
        val mapInsets = if (insets != null) {
            MapInsets(
                insets.left,
                insets.top,
                insets.right,
                insets.bottom
            )
        } else {
            // With null insets, insetAware children are padded with the values of MapInsets.NONE.
            MapInsets.NONE
        }

        // The framework's own handling runs first and its result is returned unchanged. The relay
        // and the children only see the insets after it.
        val fitted = super.fitSystemWindows(insets)
        insetRelay.accept(mapInsets)

        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            val layoutParams = childView.layoutParams as InsetLayoutParams

            if (layoutParams.insetAware) {
                // Replaces all four padding values, so any padding the child had from its layout
                // is overwritten.
                childView.setPadding(
                    mapInsets.left,
                    mapInsets.top,
                    mapInsets.right,
                    mapInsets.bottom
                )
            }
        }

        return fitted
    }

    override fun generateDefaultLayoutParams(): FrameLayout.LayoutParams {
        return InsetLayoutParams()
    }

    override fun generateLayoutParams(attrs: AttributeSet?): FrameLayout.LayoutParams {
        return InsetLayoutParams(context, attrs)
    }

    /**
     * The given params are not copied: the result is always WRAP_CONTENT in both directions with
     * insetAware false.
     */
    override fun generateLayoutParams(params: ViewGroup.LayoutParams?): ViewGroup.LayoutParams {
        return InsetLayoutParams()
    }

    class InsetLayoutParams : FrameLayout.LayoutParams {
        /**
         * If true, this child is padded by the insets whenever [fitSystemWindows] occurs.
         */
        val insetAware: Boolean

        constructor(context: Context, attributeSet: AttributeSet?) : super(
            context,
            attributeSet
        ) {
            // Reads the child's layout_insetAware attribute from the XML it was inflated with.
            val typedArray =
                context.obtainStyledAttributes(
                    attributeSet,
                    R.styleable.InsetAwareFrameLayout_Layout,
                    0,
                    0
                )

            // When the attribute is absent, the value is false.
            insetAware =
                typedArray.getBoolean(R.styleable.InsetAwareFrameLayout_Layout_layout_insetAware, false)
            // Must come after every read from typedArray.
            typedArray.recycle()
        }

        /**
         * Used for children added from code, which are never inset-aware.
         */
        constructor() : super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            insetAware = false
        }
    }

}
