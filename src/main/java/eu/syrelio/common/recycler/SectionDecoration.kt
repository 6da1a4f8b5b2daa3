/*
 * Adds a divider below every list row except the adapter's last. getItemOffsets reserves the
 * divider's intrinsic height under each such row, and onDraw paints the divider into that gap, so
 * both use isLast to agree on which row gets one. The companion reads the theme's listDivider
 * drawable, turns the dp insets into pixels and attaches the decoration; if the theme has no
 * divider, nothing is attached.
 */
package eu.syrelio.common.recycler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the theme's list divider below each row but the last, inset by the given dp from the
 * start and the end.
 */
class SectionDecoration private constructor(
        private val divider: Drawable,
        private val insetStart: Int,
        private val insetEnd: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!isLast(view, parent)) outRect.bottom = divider.intrinsicHeight
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // In right-to-left layouts the start inset is on the right, so the two insets swap sides:
        // insetStart 16 and insetEnd 0 put the 16 px gap at the right edge.
        val rtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val left = parent.paddingLeft + if (rtl) insetEnd else insetStart
        val right = parent.width - parent.paddingRight - if (rtl) insetStart else insetEnd
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) continue
            // Adding translationY keeps the divider under a row while that row is being moved by
            // an animation.
            val top = child.bottom + child.translationY.toInt()
            divider.setBounds(left, top, right, top + divider.intrinsicHeight)
            divider.draw(c)
        }
    }

    /**
     * With no adapter, the last position is -1, which matches only views that have no adapter
     * position (RecyclerView.NO_POSITION).
     */
    private fun isLast(view: View, parent: RecyclerView) =
            parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1

    companion object {

        /** Adds dividers inset by [insetStartDp] and [insetEndDp] to [recyclerView]. */
        @JvmStatic
        fun apply(context: Context, recyclerView: RecyclerView, insetStartDp: Int, insetEndDp: Int) {
            val density = context.resources.displayMetrics.density
            val attrs = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
            val divider = attrs.getDrawable(0)
            attrs.recycle()
            if (divider != null) {
                // toInt truncates: 5 dp at density 2.625 gives 13.125, which becomes 13 px.
                recyclerView.addItemDecoration(SectionDecoration(divider, (insetStartDp * density).toInt(), (insetEndDp * density).toInt()))
            }
        }

        /** Adds full-width dividers to [recyclerView]. */
        @JvmStatic
        fun attach(context: Context, recyclerView: RecyclerView) = apply(context, recyclerView, 0, 0)
    }
}
