/*
 * Exercises DisplayMapView inside a bare activity, where ShadowGoogleMap stands behind the Google
 * map. map() subscribes to the view's displayMap and idles the main looper so that the
 * asynchronous map setup completes before the single value is taken. googleMap() reaches the
 * underlying GoogleMap the same way, through the view's first child. Tests move the camera through
 * the DisplayMap API, then read the GoogleMap's camera or the shadow's recorded update and padding
 * to check what reached it.
 */
package eu.syrelio.features.map

import android.app.Activity
import android.os.Looper
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.map.geo.MapBounds
import eu.syrelio.features.map.geo.MapCameraUpdate
import eu.syrelio.features.map.geo.MapInsets
import eu.syrelio.features.map.geo.MapPosition
import eu.syrelio.features.map.geo.MapZoomLevel
import eu.syrelio.stubs.maps.ShadowGoogleMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class DisplayMapViewTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view = DisplayMapView(activity, null).also { activity.setContentView(it) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun map(): DisplayMap {
        val map = view.displayMap.test()
        idle()
        map.assertNoErrors()
        // single() fails unless exactly one DisplayMap was emitted after idling.
        return map.values().single()
    }

    private fun googleMap(): GoogleMap {
        var googleMap: GoogleMap? = null
        (view.getChildAt(0) as MapView).getMapAsync { googleMap = it }
        idle()
        return googleMap!!
    }

    @Test
    fun aMapWithoutCameraStartsAtTheDefaultPosition() {
        view.defaultPosition = GeoPoint(48.2082, 16.3738)

        val position = map().currentCameraPosition

        assertEquals(GeoPoint(48.2082, 16.3738), position.target)
        // With no camera set, the map starts at the default position at zoom 6.
        assertEquals(6f, position.zoom)
    }

    @Test
    fun theCameraStaysWhereTheAppMovedIt() {
        val map = map()
        val idlePositions = map.cameraIdlePosition.test()

        map.moveCamera(MapCameraUpdate.AddressStateUpdate(GeoPoint(48.1103, 16.5697), MapZoomLevel.ZoomWithBearing(15f, 30f), moved = false)).test()
        idle()

        val camera = googleMap().cameraPosition
        assertEquals(LatLng(48.1103, 16.5697), camera.target)
        assertEquals(15f, camera.zoom)
        assertEquals(30f, camera.bearing)
        // fixed = true marks a position the app set, as opposed to a user gesture, which the next
        // test checks.
        assertEquals(listOf(MapPosition.Idle(GeoPoint(48.1103, 16.5697), 15f, fixed = true)), idlePositions.values())
    }

    @Test
    fun aDragByTheUserIsAnEventAndNoLongerFixed() {
        val map = map()
        map.moveCamera(MapCameraUpdate.AddressStateUpdate(GeoPoint(48.1103, 16.5697), animate = false, moved = false))
        idle()
        val events = map.cameraEvents().test()

        // gesture simulates a user drag on the shadow map to a new camera position.
        Shadow.extract<ShadowGoogleMap>(googleMap()).gesture(CameraPosition(LatLng(48.2, 16.4), 15f, 0f, 0f))

        assertTrue(events.values().single() is MapPosition.MapEventMoved)
        assertFalse(map.currentCameraPosition.fixed)
    }

    @Test
    fun boundsAreFittedByTheMapInsideTheInsets() {
        val map = map()
        map.setInsets(MapInsets(bottom = 300))
        val bounds = MapBounds.from(listOf(GeoPoint(48.2082, 16.3738), GeoPoint(48.1103, 16.5697)))

        map.moveCamera(MapCameraUpdate.MapBoundsUpdate(bounds, padding = 10)).test()
        idle()

        val googleMap = Shadow.extract<ShadowGoogleMap>(googleMap())
        // The bounds take the min and max of each coordinate: south-west 48.1103, 16.3738 and
        // north-east 48.2082, 16.5697.
        assertEquals(LatLngBounds(LatLng(48.1103, 16.3738), LatLng(48.2082, 16.5697)), googleMap.lastUpdate.bounds)
        assertEquals(10, googleMap.lastUpdate.padding)
        // Index 3 is bottom in GoogleMap.setPadding's left, top, right, bottom order, so it
        // carries the 300 inset.
        assertEquals(300, googleMap.padding[3])
    }
}
