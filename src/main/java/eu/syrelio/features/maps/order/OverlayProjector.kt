package eu.syrelio.features.maps.order

import android.graphics.Matrix
import android.view.View
import eu.syrelio.features.map.MapProjection
import eu.syrelio.features.map.geo.MapInsets
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

/**
 * Projects geographic points onto [view], which lies over the map: [projectX] / [projectY] give
 * Web Mercator world coordinates (the world is 256 units wide), which [matrix] turns into the
 * view's pixels for the map's camera and insets.
 */
class OverlayProjector(private val view: View) {

    val matrix = Matrix()

    private var camera: MapProjection.Camera? = null
    private var insets = MapInsets.NONE

    fun projectX(longitude: Double): Float = (WORLD * (longitude + 180) / 360).toFloat()

    fun projectY(latitude: Double): Float {
        val s = sin(Math.toRadians(latitude))
        return (WORLD * (0.5 - ln((1 + s) / (1 - s)) / (4 * PI))).toFloat()
    }

    /** Takes over [camera] and [insets]; true when either differs from before. */
    fun hasChanged(camera: MapProjection.Camera, insets: MapInsets): Boolean {
        if (camera == this.camera && insets == this.insets) return false
        this.camera = camera
        this.insets = insets
        updateMatrix()
        return true
    }

    fun updateInsets(insets: MapInsets) {
        this.insets = insets
        updateMatrix()
    }

    /** The camera's target goes to the centre of the part of the map the insets leave free. */
    private fun updateMatrix() {
        val camera = camera ?: return
        val width = if (camera.pixelWidth > 0) camera.pixelWidth else view.width
        val height = if (camera.pixelHeight > 0) camera.pixelHeight else view.height
        val centerX = insets.left + (width - insets.left - insets.right) / 2f
        val centerY = insets.top + (height - insets.top - insets.bottom) / 2f
        val scale = (view.resources.displayMetrics.density * 2.0.pow(camera.zoom.toDouble())).toFloat()
        matrix.reset()
        matrix.setTranslate(-projectX(camera.target.longitude), -projectY(camera.target.latitude))
        matrix.postScale(scale, scale)
        matrix.postRotate(-camera.bearing)
        matrix.postTranslate(centerX, centerY)
    }

    private companion object {
        const val WORLD = 256.0
    }
}
