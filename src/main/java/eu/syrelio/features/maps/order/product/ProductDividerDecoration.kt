package eu.syrelio.features.maps.order.product

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.R
import eu.syrelio.forms.Dimension

/**
 * A line under each row of the product's options, inset by [inset] on the left, except for the
 * rows from [setDividerExceptions]'s top to bottom position (the options header to the save button).
 */
class ProductDividerDecoration(context: Context, inset: Dimension.Dp) : RecyclerView.ItemDecoration() {

    private val left = inset.toPx(context)
    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.list_divider) }
    private var exceptions = 0 until 0

    fun setDividerExceptions(top: Int, bottom: Int) {
        exceptions = top until bottom
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (hasDivider(parent, view)) outRect.bottom = 1
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (hasDivider(parent, child)) c.drawRect(left.toFloat(), child.bottom.toFloat(), parent.width.toFloat(), child.bottom + 1f, paint)
        }
    }

    private fun hasDivider(parent: RecyclerView, view: View) = parent.getChildAdapterPosition(view).let { it >= 0 && it !in exceptions }
}
