package eu.syrelio.common.recycler

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A header that stays on top of a list (add it as an item decoration). The list leaves room for
 * it above the first item. An adapter that implements [Sections] names the section of the item at
 * the top, which the header then shows; otherwise the header keeps what its layout shows.
 */
class HeaderAdapter<T>(private val holder: BaseViewHolder<T>) : RecyclerView.ItemDecoration() {

    /** Implemented by adapters whose items fall into sections. */
    interface Sections<T> {
        fun sectionAt(position: Int): T?
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = measure(parent).measuredHeight
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val top = parent.getChildAt(0)?.let(parent::getChildAdapterPosition) ?: return
        if (top == RecyclerView.NO_POSITION) return
        @Suppress("UNCHECKED_CAST")
        holder.bindItem((parent.adapter as? Sections<T>)?.sectionAt(top))
        val header = measure(parent)
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
        c.save()
        c.translate(parent.paddingLeft.toFloat(), parent.paddingTop.toFloat())
        header.draw(c)
        c.restore()
    }

    private fun measure(parent: RecyclerView): View = holder.itemView.apply {
        val width = parent.width - parent.paddingLeft - parent.paddingRight
        measure(
                View.MeasureSpec.makeMeasureSpec(width.coerceAtLeast(0), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
    }
}
