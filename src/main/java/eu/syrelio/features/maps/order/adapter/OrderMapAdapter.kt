/*
 * Keeps the trip's markers and route line in step with a MapOverlayLayout. While attached, every
 * setTrip rebuilds both from the current OrderState, and detaching removes them again. Markers are
 * ImageViews looked up by id in the overlay, so each is created once and then only moved or
 * removed. Each new trip cancels the previous route subscription before the route stream fills
 * RouteLine's points. RouteLine projects those points with whatever projector it has been given.
 */
package eu.syrelio.features.maps.order.adapter

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.view.ViewGroup
import android.widget.ImageView
import eu.syrelio.R
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.maps.MapOverlayLayout
import eu.syrelio.features.maps.order.OrderState
import eu.syrelio.features.maps.order.RouteOverlay
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/**
 * The trip on the map: a marker at the start and at the destination, each tappable, and the
 * route between them once it is known.
 */
class OrderMapAdapter : MapOverlayLayout.OverlayAdapter {

    /**
     * Null while detached; setTrip then only stores the trip, and onAttach shows it later.
     */
    private var overlay: MapOverlayLayout? = null
    private var trip: OrderState = OrderState.EMPTY
    private var onStartClick: () -> Unit = {}
    private var onDestinationClick: () -> Unit = {}
    /**
     * Starts disposed so show can always dispose it before subscribing; afterwards it holds the
     * current trip's route subscription.
     */
    private var routeRequest: Disposable = Disposables.disposed()
    private val routeLine = RouteLine()

    fun setOnStartClickListener(listener: () -> Unit) {
        onStartClick = listener
    }

    fun setOnDestinationClickListener(listener: () -> Unit) {
        onDestinationClick = listener
    }

    fun setTrip(trip: OrderState) {
        this.trip = trip
        overlay?.let { show(it) }
    }

    override fun onAttach(overlay: MapOverlayLayout) {
        this.overlay = overlay
        overlay.route = routeLine
        show(overlay)
    }

    override fun onDetach(overlay: MapOverlayLayout) {
        // Stopped first so a route arriving late no longer sets points on this line after it
        // leaves the overlay.
        routeRequest.dispose()
        overlay.findViewById<ImageView>(R.id.order_start_marker)?.let { overlay.removeView(it) }
        overlay.findViewById<ImageView>(R.id.order_destination_marker)?.let { overlay.removeView(it) }
        overlay.route = null
        this.overlay = null
    }

    private fun show(overlay: MapOverlayLayout) {
        marker(overlay, R.id.order_start_marker, R.drawable.img_pin_green_destination, trip.start.address?.toGeoPoint()) { onStartClick() }
        marker(overlay, R.id.order_destination_marker, R.drawable.img_pin_red_destination, trip.destination.address?.toGeoPoint()) { onDestinationClick() }
        // Emptied at once so the previous trip's line is not shown while the new route is pending.
        routeLine.points = emptyList()
        routeRequest.dispose()
        // Errors are swallowed, leaving the line empty for this trip.
        routeRequest = trip.route.subscribe({ routeLine.points = it.points }, {})
    }

    private fun marker(overlay: MapOverlayLayout, id: Int, icon: Int, position: GeoPoint?, onClick: () -> Unit) {
        // Found by id, so repeated calls reuse one view per marker, and a missing position removes
        // it.
        var view = overlay.findViewById<ImageView>(id)
        if (position == null) {
            view?.let { overlay.removeView(it) }
            return
        }
        if (view == null) {
            view = ImageView(overlay.context).apply { this.id = id; setImageResource(icon) }
            overlay.addView(view, MapOverlayLayout.LatLngLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { pinned = true })
        }
        (view.layoutParams as MapOverlayLayout.LatLngLayoutParams).location = position
        view.setOnClickListener { onClick() }
        // The new location only takes effect in the overlay's next layout pass.
        view.requestLayout()
    }

    /** The route as a line through its points, projected where the map shows them. */
    private class RouteLine : RouteOverlay() {

        var points: List<GeoPoint> = emptyList()
            set(value) {
                field = value
                updatePositions()
            }

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 8f; color = 0xFF2962FF.toInt() }
        private val path = Path()

        override fun draw(canvas: Canvas) {
            // Nothing is drawn until the layout has handed over a projector.
            val projector = overlayProjector ?: return
            path.reset()
            val screen = FloatArray(2)
            // Each point goes to world units, then through the matrix to view pixels; the first
            // starts the path and the rest join it, so one point alone draws nothing.
            points.forEachIndexed { i, point ->
                screen[0] = projector.projectX(point.longitude)
                screen[1] = projector.projectY(point.latitude)
                projector.matrix.mapPoints(screen)
                if (i == 0) path.moveTo(screen[0], screen[1]) else path.lineTo(screen[0], screen[1])
            }
            canvas.drawPath(path, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Suppress("OVERRIDE_DEPRECATION")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
