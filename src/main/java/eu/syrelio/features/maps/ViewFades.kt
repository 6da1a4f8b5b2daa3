package eu.syrelio.features.maps

import android.view.View
import androidx.core.view.isVisible

/**
 * Short alpha animations of views.
 */
object ViewFades {

    fun fadeTo(view: View, alpha: Float) {
        view.animate().cancel()
        view.animate().alpha(alpha).setDuration(duration(view)).start()
    }

    /** Fades [view] in and shows it, or fades it out and then hides it. */
    fun animateVisibility(view: View, visible: Boolean) {
        view.animate().cancel()
        if (visible) {
            if (!view.isVisible) view.alpha = 0f
            view.isVisible = true
            view.animate().alpha(1f).setDuration(duration(view)).withEndAction(null).start()
        } else {
            view.animate().alpha(0f).setDuration(duration(view)).withEndAction { view.isVisible = false }.start()
        }
    }

    private fun duration(view: View) = view.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
}
