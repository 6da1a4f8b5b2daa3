package eu.syrelio.forms

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces the rows of a list [responsiveSpacing] apart. */
open class SpacingDecoration @JvmOverloads constructor(
        context: Context,
        responsiveSpacing: Dimension = Dimension.standard(),
        private val mode: Dimension.Mode = Dimension.Mode.DEFAULT
) : RecyclerView.ItemDecoration() {

    private val spacing = responsiveSpacing.toPixels(context)

    /** Whether [child] gets spacing; [view] is the row laid out after it, if any. */
    open fun shouldApplySpacing(parent: RecyclerView, child: View, view: View?): Boolean = true

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val next = parent.getChildAt(parent.indexOfChild(view) + 1)
        if (!shouldApplySpacing(parent, view, next)) return
        when (mode) {
            Dimension.Mode.DEFAULT -> outRect.bottom = spacing
        }
    }
}
