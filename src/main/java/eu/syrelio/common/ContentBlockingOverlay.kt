/*
 * A plain view that swallows touches and clicks while blocking is set, and applies visibility
 * changes later through the map accuracy controller. setVisible cancels any queued change, then
 * posts a new runnable only when the target differs from the last applied state. That runnable
 * updates the view and records the new state.
 */
package eu.syrelio.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import eu.syrelio.features.maps.MapOverlays

class ContentBlockingOverlay(context: Context, attributes: AttributeSet?) : View(context, attributes) {
    var blocking = true

    private var pendingVisibilityUpdate: Runnable = NoOpRunnable
    private var visible = true

    override fun onFinishInflate() {
        super.onFinishInflate()
        visible = visibility == View.VISIBLE
    }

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

    fun setVisible(visible: Boolean) {
        // Cancelling first means that a request matching the current state also discards an
        // opposite request still queued.
        removeCallbacks(pendingVisibilityUpdate)

        if(visible == this.visible) {
            return
        }

        pendingVisibilityUpdate = createVisibilityRunnable(visible)
        post(pendingVisibilityUpdate)
    }

    private fun createVisibilityRunnable(visible: Boolean): Runnable {
        return object : Runnable {
            override fun run() {
                MapOverlays.accuracyController.setViewVisible(this@ContentBlockingOverlay, visible)
                this@ContentBlockingOverlay.visible = visible
            }
        }
    }

    private object NoOpRunnable: Runnable {
        override fun run() {}
    }
}
