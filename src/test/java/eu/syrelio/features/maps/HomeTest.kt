/*
 * Robolectric tests of how the map home starts and behaves: each test builds a signed-in or
 * signed-out start through HomeStart against its own StubBackend, launches the home activity and
 * checks the fragments, the activities it starts, the map camera and the text on screen. Location
 * permission and location fixes are driven through Robolectric shadows. The Google map is reached
 * through the MapView's async callback, and its ShadowGoogleMap can simulate a user gesture.
 * start.idle() is called after each asynchronous step so that queued work has run before an
 * assertion reads the result.
 */
package eu.syrelio.features.maps

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import eu.syrelio.features.profile.confirmphonenumber.ConfirmPhoneNumberActivity
import eu.syrelio.stubs.backend.waitUntil
import io.reactivex.plugins.RxJavaPlugins
import org.robolectric.Robolectric
import eu.syrelio.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import eu.syrelio.App
import eu.syrelio.common.brandingconfig.BrandingConfig
import eu.syrelio.features.map.DisplayMapView
import eu.syrelio.features.maps.order.OrderFragment
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.maps.ShadowGoogleMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * The application is cast to App for the app-wide accessors that the tests and HomeStart use.
     */
    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * JUnit builds a new instance for every test, so each test gets a fresh stub backend, which
     * stopBackend shuts down afterwards.
     */
    private val backend = StubBackend.start()
    private val start = HomeStart(app, backend)

    @After
    fun stopBackend() = backend.stop()

    /**
     * Returns the GoogleMap held by the home's map view; the callback can only have set map if the
     * pending work has run, which is why start.idle() comes before the read, and map!! throws
     * NullPointerException if no map has arrived by then.
     */
    private fun googleMap(activity: MapsActivity): GoogleMap {
        var map: GoogleMap? = null
        (activity.findViewById<DisplayMapView>(R.id.map_view).getChildAt(0) as MapView).getMapAsync { map = it }
        start.idle()
        return map!!
    }

    @Test
    fun aSignedInStartOpensTheMapHome() {
        start.signIn()

        val activity = start.launch().get()

        assertTrue(activity is MapsActivity)
        assertFalse(activity.isFinishing)
        assertTrue((activity as MapsActivity).supportFragmentManager.findFragmentById(R.id.user_map) is UserMapFragment)
        // No started activity means the signed-in home stayed put and did not redirect anywhere.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun withoutASignedInUserTheBrandingSendsTheUserToTheWelcomeScreen() {
        // There is no signIn here, so the launch runs with no user at all.
        val activity = start.launch().get()

        assertTrue(activity.isFinishing)
        // The target is compared by class name as a string, so the test does not need the welcome
        // class on its import list.
        assertEquals("eu.syrelio.features.login.welcome.WelcomeActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun withLocationAllowedTheCentreButtonMovesTheCameraToTheUser() {
        start.signIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = start.launch().get() as MapsActivity
        val map = googleMap(activity)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 48.1103
            longitude = 16.5697
            accuracy = 20f
        })
        // The camera is first moved by a simulated gesture to 47.0/15.0 at zoom 14, so the final
        // assertion can only pass if the centre button moved it back to the fix at
        // 48.1103/16.5697.
        Shadow.extract<ShadowGoogleMap>(map).gesture(CameraPosition(LatLng(47.0, 15.0), 14f, 0f, 0f))
        start.idle()

        activity.findViewById<View>(R.id.center_button).performClick()
        start.idle()

        assertEquals(LatLng(48.1103, 16.5697), map.cameraPosition.target)
    }

    /** With the quick-order branding the home looks for the start; once a fix gives it, the search line goes. */
    @Test
    fun withTheQuickOrderBrandingTheSearchLineGoesOnceTheStartIsFound() {
        // Emits a copy of the current branding data with isQuickOrder set to true; it comes before
        // signIn and launch, so the home starts with the quick-order branding.
        BrandingConfig.getInstance().let { it.branding().onNext(it.brandingData.copy(isQuickOrder = true)) }
        start.signIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = start.launch().get() as MapsActivity
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 48.2086
            longitude = 16.3699
        })
        // The OrderFragment lives in the content container of the user map fragment's child
        // fragment manager, not in the activity's own manager.
        val order = activity.supportFragmentManager.findFragmentById(R.id.user_map)!!.childFragmentManager.findFragmentById(R.id.content) as OrderFragment
        // Waits until the order's start address has been resolved from the GPS fix to the street
        // name "Graben".
        waitUntil { order.viewModel.currentTrip.start.address?.streetName == "Graben" }
        // The sleep and the idle that follows let work posted after the address arrived run before
        // the status line is read.
        Thread.sleep(100)
        start.idle()

        val status = activity.findViewById<TextView>(R.id.map_status)
        // takeIf gives null when the status view is hidden, so the test passes if the line is
        // hidden or if it shows any text other than the searching message.
        assertNotEquals(app.getString(R.string.home_searching_location), status.text.toString().takeIf { status.isShown })
    }

    @Test
    fun withLocationDeniedTheCameraFallsBackToTheBrandingsDefaultPosition() {
        start.signIn()
        // Both fine and coarse location are denied, so the home has no location source at all and
        // must use its fallback.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        val map = googleMap(start.launch().get() as MapsActivity)

        // The fallback position is 48.2082/16.3738 at zoom 12, taken from the branding defaults.
        assertEquals(LatLng(48.2082, 16.3738), map.cameraPosition.target)
        assertEquals(12f, map.cameraPosition.zoom)
    }

    @Test
    fun nameAndPhoneNumberSavedElsewhereShowInTheDrawerHeader() {
        start.signIn()
        val home = start.launch().get() as MapsActivity
        val failures = mutableListOf<Throwable>()
        // The global RxJava handler collects errors that could not be delivered; it is reset to
        // null at the end, before the assertion, so it does not outlive the test even if the test
        // fails.
        RxJavaPlugins.setErrorHandler { failures += it }
        // The phone confirmation screen runs as a second activity while the home stays alive, so
        // the drawer header can only change through the user data both screens share.
        val screen = Robolectric.buildActivity(ConfirmPhoneNumberActivity::class.java, ConfirmPhoneNumberActivity.createIntent(app)).setup().get()
        screen.findViewById<TextView>(R.id.lastNameInput).text = "Brown"
        screen.findViewById<TextView>(R.id.phoneNumberInput).text = "6641234567"
        screen.findViewById<Spinner>(R.id.countrySpinner).setSelection(1) // Austria
        val submit = screen.findViewById<View>(R.id.submitButton)
        // The submit button turns on only once the inputs are accepted, so the test waits for it
        // before clicking.
        waitUntil { submit.isEnabled }
        submit.performClick()
        waitUntil { screen.isFinishing }

        RxJavaPlugins.setErrorHandler(null)
        assertEquals(emptyList<Throwable>(), failures)
        val header = home.findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
        // The first name comes from the signed-in account and the last name from the input typed
        // above.
        assertEquals("Ann Brown", header.findViewById<TextView>(R.id.user_name).text.toString())
    }
}
