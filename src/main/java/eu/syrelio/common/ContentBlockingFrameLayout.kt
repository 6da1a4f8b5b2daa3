/*
 * A frame layout that, while blocking is true, consumes every touch and refuses clicks, so views
 * beneath it get nothing; clearing blocking restores normal FrameLayout handling.
 */
package eu.syrelio.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class ContentBlockingFrameLayout(context: Context, attributes: AttributeSet?) : FrameLayout(context, attributes) {
    var blocking = true

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return blocking || super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        return if (blocking) {
            false
        } else {
            super.performClick()
        }
    }
}
