package eu.syrelio.features.stationselection

import android.app.Activity
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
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

    private fun Activity.confirmed(): Station {
        findViewById<Button>(R.id.action_select_station).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        return shadowOf(this).resultIntent.getSerializableExtra("station") as Station
    }

    @Test
    fun aStationTappedOnTheMapOrPickedFromTheListIsReturned() {
        val onMap = open()
        var googleMap: GoogleMap? = null
        (onMap.findViewById<DisplayMapView>(R.id.map_view).getChildAt(0) as MapView).getMapAsync { googleMap = it }
        waitUntil { googleMap != null }
        val map = Shadow.extract<ShadowGoogleMap>(googleMap)
        waitUntil { map.markers.size == 5 }
        map.tap(map.markers.single { it.tag == "station_S2" })
        assertEquals("Wien Mitte", onMap.confirmed().name)

        val inList = open()
        shadowOf(inList).clickMenuItem(R.id.item_list)
        val list = inList.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.adapter!!.itemCount == 5 }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        // nearest to the pick-up first
        list.getChildAt(0).performClick()
        assertEquals("S1", inList.confirmed().id)
    }
}
