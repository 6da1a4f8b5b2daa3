package eu.syrelio.features.maps.order.product

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

/**
 * Hints that [sheet] can be dragged up: it rises [liftDp] and settles, again and again (each time
 * after [delayMillis]), until stopped.
 */
class BottomSheetDragHint(private val sheet: View, private val liftDp: Float = 16f, private val delayMillis: Long = 600) {

    private var animator: ObjectAnimator? = null

    fun start() {
        if (animator != null) return
        val lift = -liftDp * sheet.resources.displayMetrics.density
        animator = ObjectAnimator.ofFloat(sheet, View.TRANSLATION_Y, 0f, lift, 0f).apply {
            duration = 1200
            startDelay = delayMillis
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
