package eu.syrelio.features.maps.order

import android.graphics.drawable.Drawable

/**
 * A drawable over the map that draws a route where the map shows it: the MapOverlayLayout
 * hands it the projector and asks for new positions each time the camera moves.
 */
abstract class RouteOverlay : Drawable() {

    /** Where the route's points go on screen; null while no layout holds the route. */
    protected var overlayProjector: OverlayProjector? = null

    fun setProjector(projector: OverlayProjector?) {
        overlayProjector = projector
        updatePositions()
    }

    /** Projects the route anew and redraws it. */
    open fun updatePositions() = invalidateSelf()
}
