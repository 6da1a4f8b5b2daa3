/*
 * Tests the paying screen against the stub backend, each test starting from a signed-in user whose
 * trip is already EN_ROUTE. orderATrip sets up the backend, the user and the order before every
 * test. pairedScreen opens PayingActivity for that order and waits for its code input, and
 * enterCode types the terminal's code, which is read from the backend for the app's current
 * payment process id. From there the tests cover a paid trip leading to the rating, a rounded-up
 * total, a wrong code, a cancel and the map's first location fix, with texts reading the latest
 * dialog's message.
 */
package eu.syrelio.features.payment

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import eu.syrelio.features.map.DisplayMapView
import android.widget.EditText
import android.widget.TextView
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.client.taxibackend.RetrofitException
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.NewOrder
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.api.model.order.OrderStatus
import eu.syrelio.common.AmountFormatter
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.maps.MapsActivity
import eu.syrelio.features.payment.paying.PayingActivity
import eu.syrelio.features.payment.paying.PayingExtras
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.pairingCode
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Paying a trip: pairing with the taxi's terminal by its code, the checkout and the end of the payment, through the App and the stub backend. */
@RunWith(RobolectricTestRunner::class)
class PayingTest {

    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * Created fresh in orderATrip and stopped in stopBackend, so no backend state carries from one
     * test into the next.
     */
    private lateinit var backend: StubBackend
    private val api get() = app.getTaxiBackendApi()
    private lateinit var orderId: String

    @Before
    fun orderATrip() {
        backend = StubBackend.start()
        HomeStart(app, backend).signIn()
        orderId = api.createOrder(NewOrder("TAXI", listOf(
                OptionValueAddress("A-ADR", Address.empty().copy(streetName = "Stephansplatz", latitude = 48.2082, longitude = 16.3738)),
                OptionValueAddress("Z-ADR", Address.empty().copy(streetName = "Flughafenstraße", latitude = 48.1103, longitude = 16.5697)))))
                .blockingGet().id
        // each look at the order moves it on, until the taxi is under way
        while (api.getOrder(orderId).blockingGet().orderStatus != OrderStatus.EN_ROUTE) Unit
    }

    @After
    fun stopBackend() = backend.stop()

    private fun pairedScreen(): PayingActivity {
        val screen = Robolectric.buildActivity(PayingActivity::class.java,
                PayingActivity.createIntent(app, PayingExtras(orderId))).setup().get()
        // The screen is returned only once the code input shows, so callers can type into it at
        // once.
        waitUntil { screen.findViewById<View>(R.id.codeInput).visibility == View.VISIBLE }
        return screen
    }

    /** Four digits typed send the code by themselves. */
    private fun enterCode(screen: PayingActivity, code: String) {
        screen.findViewById<EditText>(R.id.txt_pin_entry).setText(code)
    }

    @Test
    fun aTripPairedByTheTerminalsCodeIsPaidAtTheCheckoutAndOpensTheRating() {
        val screen = pairedScreen()
        // The right code is asked from the backend for the process id the app holds, so the test
        // needs no fixed code.
        enterCode(screen, backend.pairingCode(app.getAppSettings().paymentProcessId!!))

        val pay = screen.findViewById<TextView>(R.id.checkout_pay)
        // The method name is waited for before pay is pressed, so the checkout has loaded its
        // data.
        waitUntil { screen.findViewById<TextView>(R.id.checkout_payment_method_name).text.isNotEmpty() }
        assertEquals("Cash", screen.findViewById<TextView>(R.id.checkout_payment_method_name).text.toString())
        pay.performClick()

        waitUntil { screen.isFinishing }
        val rating = shadowOf(screen).nextStartedActivity
        assertEquals(MapsActivity::class.java.name, rating.component!!.className)
        // A second start of the payment process must be refused, which proves at the backend that
        // the order is settled, not only that the screen closed.
        val error = assertThrows(RetrofitException::class.java) { api.startPaymentProcess(orderId).blockingGet() }
        assertEquals("The order is paid.", error.toBackendErrorText())
    }

    /**
     * The !! fails the test if the exception carries no backend error body.
     */
    private fun RetrofitException.toBackendErrorText() = backendError!!.errorText

    @Test
    fun roundingUpMakesTheTotalAWholeAmountAndTheTipIsPaidWithIt() {
        val screen = pairedScreen()
        val processId = app.getAppSettings().paymentProcessId!!
        enterCode(screen, backend.pairingCode(processId))
        val pay = screen.findViewById<TextView>(R.id.checkout_pay)
        // Both waits matter: the rounded total is compared with the button text, so the checkout
        // and its method must be loaded before the switch is flipped.
        waitUntil { screen.findViewById<View>(R.id.checkoutView).visibility == View.VISIBLE && pay.text.isNotEmpty() }
        waitUntil { screen.findViewById<TextView>(R.id.checkout_payment_method_name).text.isNotEmpty() }
        val fare = api.getPaymentProcess(processId).blockingGet().fullAmount

        screen.findViewById<android.widget.CompoundButton>(R.id.checkout_round_up).isChecked = true

        // Example: a fare of 23.40 rounds up to 24.0, which must then appear in the pay button
        // formatted as EUR.
        val total = Math.ceil(fare)
        assertEquals(app.getString(R.string.payment_pay_button_action, AmountFormatter.format("EUR", total)), pay.text.toString())
        pay.performClick()
        waitUntil { screen.isFinishing }
        // The order's payment instruments must add up to the rounded total, within 0.001 to allow
        // for floating point.
        assertEquals(total, api.getOrderDetails(orderId).blockingGet().paymentInstruments.sumOf { it.amount }, 0.001)
    }

    @Test
    fun aWrongCodeKeepsTheCodeInputWithTheBackendsReason() {
        val screen = pairedScreen()
        val code = backend.pairingCode(app.getAppSettings().paymentProcessId!!)
        // Picks a code sure to differ from the right one: 0000, unless the right one is 0000, in
        // which case 1111.
        enterCode(screen, if (code == "0000") "1111" else "0000")

        waitUntil { texts(screen).contains("The code is wrong.") }
        // After a refused code the screen stays on the input step and never reveals the checkout.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.codeInput).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.checkoutView).visibility)
    }

    @Test
    fun cancellingBeforePayingCancelsTheProcessAtTheBackend() {
        val screen = pairedScreen()
        val processId = app.getAppSettings().paymentProcessId!!

        screen.findViewById<View>(R.id.cancelButton).performClick()

        waitUntil { screen.isFinishing }
        // The backend's process state, not the closed screen, proves that the cancel reached the
        // stub.
        assertTrue(api.getPaymentProcessState(processId).blockingGet().isPaymentAborted)
    }

    @Test
    fun theMapMovesOnceToTheFirstFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = pairedScreen()
        var map: GoogleMap? = null
        (screen.findViewById<DisplayMapView>(R.id.map_view).getChildAt(0) as MapView).getMapAsync { map = it }
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Two fixes arrive. The first matches the trip's destination coordinates and is where the
        // camera must go; the second lies elsewhere and must not move it.
        for (fix in listOf(LatLng(48.1103, 16.5697), LatLng(48.1966, 16.3378))) {
            // a second apart, as the app asks the fixes to come
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            locations.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
                // Each fix is stamped with the current wall time and elapsed time after the idle,
                // so it is newer than the one before.
                latitude = fix.latitude; longitude = fix.longitude; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }

        shadowOf(Looper.getMainLooper()).idle()
        // Only the first fix moves the camera; had the second moved it too, the target would be
        // the second point.
        assertEquals(LatLng(48.1103, 16.5697), map!!.cameraPosition.target)
    }

    private fun texts(screen: PayingActivity): List<String> {
        // Returns the message of the latest dialog, or an empty list when there is no dialog or it
        // has no message view.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() ?: return emptyList()
        return listOfNotNull(dialog.findViewById<TextView>(android.R.id.message)?.text?.toString())
    }
}
