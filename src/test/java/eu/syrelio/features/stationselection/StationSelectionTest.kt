/*
 * Checks the station selection screen that an order opens for a pick-up option, with a user signed
 * in on a StubBackend that each test instance starts and stops. Stations reach the map as markers,
 * which the test finds by tag and taps through ShadowGoogleMap. They reach the list as
 * RecyclerView rows. Confirming returns the chosen Station in the result intent. The second test
 * moves the camera as a user gesture would, so that a tapped station sits under the bottom panel,
 * and expects the screen to move the camera again after a layout pass.
 */
package eu.syrelio.features.stationselection

import android.app.Activity
import android.content.res.Resources
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.Station
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.AddressType
import eu.syrelio.api.model.order.OptionStation
import eu.syrelio.api.model.order.StationAddressInputOptions
import eu.syrelio.features.map.DisplayMapView
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.waitUntil
import eu.syrelio.stubs.maps.ShadowGoogleMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class StationSelectionTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StubBackend.start().also { HomeStart(app, it).signIn() }

    @After
    fun stopBackend() = backend.stop()

    private val option = OptionStation(AddressType.START, emptyList(), emptyList(), StationAddressInputOptions(false, null), null,
            "A-HST", false, false, true, "Pick-up station", icon = null)

    /** The screen as the order opens it for a pick-up next to the main station. */
    private fun open(): Activity = Robolectric.buildActivity(StationSelectionActivity::class.java, StationSelectionActivity.createIntent(
            app, null, option, null, Address.empty().copy(latitude = 48.1850, longitude = 16.3760), null, "TAXI")).setup().get()

    /**
     * Confirms the current choice and insists on RESULT_OK before reading the Station from the
     * "station" extra, so a screen that did not accept the choice fails here rather than on a
     * missing extra.
     */
    private fun Activity.confirmed(): Station {
        findViewById<Button>(R.id.action_select_station).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        return shadowOf(this).resultIntent.getSerializableExtra("station") as Station
    }

    /**
     * The MapView is taken as the first child of DisplayMapView; getMapAsync delivers the map
     * through the main looper, which waitUntil keeps idling until the callback has run.
     */
    private fun Activity.googleMap(): GoogleMap {
        var googleMap: GoogleMap? = null
        (findViewById<DisplayMapView>(R.id.map_view).getChildAt(0) as MapView).getMapAsync { googleMap = it }
        waitUntil { googleMap != null }
        return googleMap!!
    }

    @Test
    fun aStationTappedOnTheMapOrPickedFromTheListIsReturned() {
        val onMap = open()
        val map = Shadow.extract<ShadowGoogleMap>(onMap.googleMap())
        waitUntil { map.markers.size == 5 }
        map.tap(map.markers.single { it.tag == "station_S2" })
        assertEquals("Wien Mitte", onMap.confirmed().name)

        val inList = open()
        shadowOf(inList).clickMenuItem(R.id.item_list)
        val list = inList.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.adapter!!.itemCount == 5 }
        // A RecyclerView creates no rows before it is measured and laid out, so without these two
        // calls getChildAt(0) would be null; the 1000 by 2000 pixel layout leaves room for the
        // first rows.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        // nearest to the pick-up first
        list.getChildAt(0).performClick()
        assertEquals("S1", inList.confirmed().id)
    }

    @Test
    fun aTappedStationThatThePanelCoversIsBroughtIntoTheFreePartOfTheMap() {
        val screen = open()
        val googleMap = screen.googleMap()
        val map = Shadow.extract<ShadowGoogleMap>(googleMap)
        waitUntil { map.markers.size == 5 }
        val station = map.markers.single { it.tag == "station_S2" }
        map.tap(station)
        // Runs what the tap posted to the main looper before the camera is moved by hand below.
        shadowOf(Looper.getMainLooper()).idle()
        // the camera's target this far above the station leaves it inside the map, but under the bottom panel
        val view = screen.findViewById<DisplayMapView>(R.id.map_view)
        val padding = map.padding
        // Pixels between the map's centre and the point where the station should land: half the
        // view height less a quarter of the paddings at indices 1 and 3. For example, a 1000 px
        // view with paddings 0 and 400 gives 500 − 100 = 400 px.
        val above = view.height / 2.0 - (padding[1] + padding[3]) / 4.0
        // Width of the Web Mercator world in pixels at zoom 14: 256 dp tiles doubled 14 times,
        // e.g. 256 × 1.0 × 16384 = 4,194,304 px at density 1.
        val world = 256 * Resources.getSystem().displayMetrics.density * 2.0.pow(14)
        val sinLatitude = sin(Math.toRadians(station.position.latitude))
        // The station's Mercator y as a fraction of the world, 0 at the top and 1 at the bottom,
        // moved up by above pixels. The camera target thus lies north of the station, and the
        // station appears that far below the centre.
        val y = 0.5 - ln((1 + sinLatitude) / (1 - sinLatitude)) / (4 * PI) - above / world
        // Inverse Mercator turns y back into a latitude; the longitude stays the station's.
        val target = LatLng(Math.toDegrees(2 * atan(exp((0.5 - y) * 2 * PI)) - PI / 2), station.position.longitude)
        // Reported as a user gesture at zoom 14 with no tilt or bearing, the same zoom used for
        // the world size above.
        map.gesture(CameraPosition(target, 14f, 0f, 0f))

        // Forces a fresh measure and layout of the root at its current size, after which the
        // screen is expected to react to the covered station.
        val root = view.parent as View
        root.requestLayout()
        root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
        root.layout(root.left, root.top, root.right, root.bottom)

        // Passes once the screen has moved the camera off the target the gesture set; if the
        // camera never leaves it, waitUntil fails after its default ten seconds.
        waitUntil { googleMap.cameraPosition.target != target }
    }
}
