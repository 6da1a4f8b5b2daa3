package eu.syrelio.features.maps

import android.view.View

/**
 * Shows and hides the small views laid over the map (hints, tutorial, reset buttons).
 */
object MapOverlays {

    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The location-accuracy hint and the overlays that block it. */
    object AccuracyController {
        fun set(view: View, visible: Boolean) = setVisible(view, visible)

        fun setViewVisible(view: View, visible: Boolean) = setVisible(view, visible)
    }

    val accuracyController get() = AccuracyController
}
