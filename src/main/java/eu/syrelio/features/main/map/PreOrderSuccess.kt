/*
 * Lays a full-size white notice over the container. A tap or a 3000 ms timer removes it, whichever
 * comes first.
 */
package eu.syrelio.features.main.map

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import eu.syrelio.R

/** Shows over [container] for a few seconds that the pre-order is saved. */
fun showPreOrderSuccess(container: ViewGroup) {
    val notice = TextView(container.context).apply {
        id = R.id.pre_order_success
        setText(R.string.pre_order_success)
        gravity = Gravity.CENTER
        // The alpha of 0xE6 is 230 of 255, about 90 % opacity over white.
        setBackgroundColor(0xE6FFFFFF.toInt())
        textSize = 20f
    }
    // Match-parent on both axes, so the notice covers the whole container.
    container.addView(notice, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    notice.setOnClickListener { container.removeView(notice) }
    notice.postDelayed({ container.removeView(notice) }, 3000)
}
