package eu.syrelio.features.maps.order.product

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

/**
 * Hints that [sheet] can be dragged up: it rises a little and settles, again and again, until
 * stopped.
 */
class BottomSheetDragHint(private val sheet: View) {

    private var animator: ObjectAnimator? = null

    fun start() {
        if (animator != null) return
        val lift = -16f * sheet.resources.displayMetrics.density
        animator = ObjectAnimator.ofFloat(sheet, View.TRANSLATION_Y, 0f, lift, 0f).apply {
            duration = 1200
            startDelay = 600
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    fun stop() {
        animator?.cancel()
        animator = null
        sheet.translationY = 0f
    }
}
