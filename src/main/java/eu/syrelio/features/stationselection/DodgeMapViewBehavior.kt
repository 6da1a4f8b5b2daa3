package eu.syrelio.features.stationselection

import android.view.Gravity
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.DisplayMapView
import eu.syrelio.features.map.MapProjection
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.map.geo.MapBounds
import eu.syrelio.features.map.geo.MapCameraUpdate
import eu.syrelio.features.map.geo.MapInsets
import io.reactivex.rxkotlin.subscribeBy
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

/**
 * Pads the map by the size of the views it depends on and moves the map camera so that
 * the set point remains visible.
 */
class DodgeMapViewBehavior : CoordinatorLayout.Behavior<DisplayMapView>() {

    /** Set once the map view provides its map. */
    private var mapView: DisplayMap? = null

    /** The point that needs to remain visible. */
    private var mapStateFilter: GeoPoint? = null

    /** Holds the paddings [left, top, right, bottom] caused by the dependent views. */
    private var padding = MapInsets.EMPTY

    override fun layoutDependsOn(parent: CoordinatorLayout, child: DisplayMapView, dependency: View): Boolean {
        // Every view whose gravity is not NO_GRAVITY becomes a dependency and adds to the padding.
        return (dependency.layoutParams as CoordinatorLayout.LayoutParams).gravity != Gravity.NO_GRAVITY
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: DisplayMapView, layoutDirection: Int): Boolean {
        val dependencies = parent.getDependencies(child)
        var top = 0
        var left = 0
        var right = 0
        var bottom = 0

        dependencies.forEach {
            val gravity = (it.layoutParams as CoordinatorLayout.LayoutParams).gravity
            val absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection)
            // Per edge the largest view wins rather than a sum; a view whose flags match several
            // edges pads each of them.
            if ((absoluteGravity and Gravity.LEFT) == Gravity.LEFT) left = maxOf(left, it.width)
            if ((absoluteGravity and Gravity.RIGHT) == Gravity.RIGHT) right = maxOf(right, it.width)
            if ((gravity and Gravity.TOP) == Gravity.TOP) top = maxOf(top, it.height)
            if ((gravity and Gravity.BOTTOM) == Gravity.BOTTOM) bottom = maxOf(bottom, it.height)
        }

        // Reserve at least 48dp at the top.
        val density = parent.resources.displayMetrics.density
        // At density 3 this reserves 144 px even when no view sits at the top.
        top = maxOf(top, (48 * density).toInt())

        padding = MapInsets(left, top, right, bottom)

        // Apply the new padding to the map.
        updatePadding()
        // False leaves the child's actual layout to CoordinatorLayout.
        return false
    }

    override fun onMeasureChild(parent: CoordinatorLayout, child: DisplayMapView,
                                parentWidthMeasureSpec: Int, widthUsed: Int, parentHeightMeasureSpec: Int,
                                heightUsed: Int): Boolean {

        // The map arrives asynchronously, so padding computed before then is applied once it does.
        child.displayMap.subscribeBy(
            onSuccess = {
                mapView = it
                updatePadding()
            }
        )

        // False keeps the default measuring.
        return false
    }

    /**
     * Null turns off camera adjustment.
     */
    fun setMapStateFilter(geoPoint: GeoPoint?) {
        mapStateFilter = geoPoint
    }

    private fun updatePadding() {
        val mapView = mapView
        // Without a map the padding is only stored.
        if (mapView != null) {
            mapView.setPadding(padding)
            adjustMapCenter()
        }
    }

    /**
     * Moves the camera so that [mapStateFilter] lies within the visible bounds.
     */
    private fun adjustMapCenter() {
        val mapView = mapView ?: return
        val filter = mapStateFilter ?: return

        // Ignore changes when the location isn't (or no longer) known.
        if (filter == GeoPoint.UnknownLocation) return

        val camera = mapView.holder.projection.camera
        var bounds = visibleBounds(camera)

        // The camera moves only when the point lies outside the current bounds, so a visible point
        // leaves the camera alone.
        if (!bounds.contains(filter)) {
            bounds = bounds.include(filter)
            mapView.moveCamera(MapCameraUpdate.Animated(bounds, 0))
        }
    }

    /**
     * What [camera] shows inside the [padding], around the target at its centre, on the Mercator
     * world of 256 dp × 2^zoom (the bearing left aside).
     */
    private fun visibleBounds(camera: MapProjection.Camera): MapBounds {
        val world = 256 * android.content.res.Resources.getSystem().displayMetrics.density * 2.0.pow(camera.zoom.toDouble())
        val x = camera.target.longitude / 360 + 0.5
        val sinLatitude = sin(Math.toRadians(camera.target.latitude))
        val y = 0.5 - ln((1 + sinLatitude) / (1 - sinLatitude)) / (4 * PI)
        val dx = (camera.pixelWidth - padding.left - padding.right) / 2 / world
        val dy = (camera.pixelHeight - padding.top - padding.bottom) / 2 / world
        fun latitude(mercatorY: Double) = Math.toDegrees(2 * atan(exp((0.5 - mercatorY) * 2 * PI)) - PI / 2)
        return MapBounds(GeoPoint(latitude(y + dy), (x - dx - 0.5) * 360), GeoPoint(latitude(y - dy), (x + dx - 0.5) * 360))
    }
}
