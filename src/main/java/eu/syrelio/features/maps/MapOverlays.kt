package eu.syrelio.features.maps

import android.view.View

/**
 * Shows and hides the views laid over the map (hints, blocking overlays, search resets) with a
 * short fade.
 */
object MapOverlays {

    @JvmStatic
    fun setVisible(view: View, visible: Boolean) = ViewFades.animateVisibility(view, visible)

    val accuracyController get() = AccuracyController

    /** The same fades, for the location accuracy hint and the overlays that block the map. */
    object AccuracyController {
        fun set(view: View, visible: Boolean) = setVisible(view, visible)

        fun setViewVisible(view: View, visible: Boolean) = setVisible(view, visible)
    }
}
