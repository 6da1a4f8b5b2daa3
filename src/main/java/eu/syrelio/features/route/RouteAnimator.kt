package eu.syrelio.features.route

import android.animation.ValueAnimator
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.map.geo.MapBounds

/**
 * Moves the car of [route] smoothly to each new position and reports the bounds of car and
 * pick-up (a point once the car is there), so the camera can keep both in view.
 */
class RouteAnimator(private val route: ApproachRoute, private val onBoundsChanged: (MapBounds) -> Unit) {
    private var marker: AnimatedMarker? = null
    private var position: GeoPoint = route.car
    private var animator: ValueAnimator? = null

    init {
        onBoundsChanged(MapBounds.from(listOf(position, route.pickup)))
    }

    /** The car's marker; it jumps to the car's position. */
    fun setMarker(marker: AnimatedMarker) {
        this.marker?.remove()
        this.marker = marker
        marker.moveTo(position)
    }

    /**
     * The car is at [point] now. A live ([connected]) position is driven to; one that is not
     * is jumped to.
     */
    fun update(point: GeoPoint, connected: Boolean) {
        animator?.end()
        val from = position
        position = point
        onBoundsChanged(MapBounds.from(listOf(point, route.pickup)))
        val marker = marker ?: return
        if (!connected) {
            marker.moveTo(point)
            return
        }
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = DURATION_MILLIS
            addUpdateListener {
                val share = it.animatedFraction.toDouble()
                marker.moveTo(GeoPoint(
                    from.latitude + (point.latitude - from.latitude) * share,
                    from.longitude + (point.longitude - from.longitude) * share
                ))
            }
            start()
        }
    }

    /** Ends a running move, with the car at its latest position. */
    fun jumpToCurrent() {
        animator?.end()
    }

    /** Stops the animation and takes the car off the map. */
    fun cleanUp() {
        animator?.cancel()
        animator = null
        marker?.remove()
        marker = null
    }

    private companion object {
        const val DURATION_MILLIS = 2000L
    }
}
