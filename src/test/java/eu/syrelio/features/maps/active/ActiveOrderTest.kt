/*
 * Robolectric tests of the active-order screen. Each test signs in, creates an order on the
 * StubBackend through the real backend API, launches the home and waits for ActiveOrderFragment in
 * the user map's content container. Hooks on the stub change its state (failOrder,
 * setTaxiConnected) and read it (driverOf, statusOf), while the tests check the driver card, the
 * error state, the message screen, cancellation and the rating that follows a finished ride. Waits
 * of 15 s and 40 s cover changes that the screen only picks up as it keeps following the order.
 */
package eu.syrelio.features.maps.active

import android.graphics.Rect
import android.view.View
import android.widget.ListView
import android.widget.TextView
import eu.syrelio.R
import eu.syrelio.App
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.NewOrder
import eu.syrelio.api.model.order.OptionValueAddress
import com.jakewharton.rxrelay2.BehaviorRelay
import androidx.appcompat.app.AlertDialog
import eu.syrelio.features.dialogs.TaxiDialogFragment
import eu.syrelio.features.main.order.CancelOrderDialog
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.maps.MapEvent
import eu.syrelio.features.maps.MapsActivity
import eu.syrelio.features.maps.UserMapFragment
import eu.syrelio.features.maps.rating.RateOrderFragment
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import eu.syrelio.stubs.backend.driverOf
import eu.syrelio.stubs.backend.statusOf
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActiveOrderTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StubBackend.start()
    private val start = HomeStart(app, backend)

    @After
    fun stopBackend() = backend.stop()

    /** Ann's open order from Stephansplatz to Praterstern. */
    private fun order(): String {
        start.signIn()
        // A-ADR holds the pick-up and Z-ADR the destination for the product "TAXI"; blockingGet
        // waits for the created order, and its id is the key that every backend hook below takes.
        return app.getTaxiBackendApi().createOrder(NewOrder("TAXI", listOf(
            OptionValueAddress("A-ADR", Address.empty().copy(streetName = "Stephansplatz", latitude = 48.2082, longitude = 16.3738)),
            OptionValueAddress("Z-ADR", Address.empty().copy(streetName = "Praterstern", latitude = 48.2188, longitude = 16.3925))))).blockingGet().id
    }

    private fun activeOrder(activity: MapsActivity): ActiveOrderFragment {
        val home = activity.supportFragmentManager.findFragmentById(R.id.user_map) as UserMapFragment
        // as? gives null until the content container holds an ActiveOrderFragment, and await keeps
        // polling until the value is non-null.
        return await { home.childFragmentManager.findFragmentById(R.id.content) as? ActiveOrderFragment }
    }

    @Test
    fun anOpenOrderShowsItsDriverOnTheMapScreen() {
        val orderId = order()
        val screen = activeOrder(start.launch().get() as MapsActivity)

        val view = screen.requireView()
        // The driver card turns visible once the order and its driver have loaded, which comes
        // after the fragment is created.
        waitUntil { view.findViewById<View>(R.id.driver_info).visibility == View.VISIBLE }
        assertEquals(backend.driverOf(orderId), view.findViewById<TextView>(R.id.name).text.toString())
        val message = view.findViewById<TextView>(R.id.notification_message).text
        // A connected taxi gets an arrival message without the "(no live position)" suffix.
        assertTrue(message.contains("arrives in") && !message.contains("(no live position)"))
        // The map keeps clear of the card as far as it shows.
        val card = view.findViewById<View>(R.id.bottom_sheet)
        // The bottom inset must equal the card's visible height; getGlobalVisibleRect fills the
        // fresh Rect on every poll, so the check follows the card until the two values agree.
        waitUntil { screen.edgeObservable.blockingFirst().insets.bottom == Rect().also { card.getGlobalVisibleRect(it) }.height() }
    }

    @Test
    fun aRideThatCouldNotBeLoadedComesBackByItself() {
        val orderId = order()
        val view = activeOrder(start.launch().get() as MapsActivity).requireView()
        waitUntil { view.findViewById<View>(R.id.driver_info).visibility == View.VISIBLE }

        // From here every order request to the stub fails, until failOrder(false) is called below.
        backend.failOrder(true)
        val error = view.findViewById<View>(R.id.error_layout)
        waitUntil(15_000) { error.isShown }
        // The error layout has nothing touchable, so the test shows that the screen recovers
        // without any tap.
        assertTrue(error.touchables.isEmpty())
        backend.failOrder(false)

        // Both conditions are needed: the error is gone and the order still reads as
        // "BEI_ABFAHRTADRESSE" on the backend.
        waitUntil(15_000) { !error.isShown && backend.statusOf(orderId) == "BEI_ABFAHRTADRESSE" }
    }

    @Test
    fun aTaxiWithoutConnectionIsShownWithoutLivePosition() {
        // The taxi is marked unconnected before launch, so the screen's first load already sees
        // it.
        backend.setTaxiConnected(order(), false)
        val message = activeOrder(start.launch().get() as MapsActivity).requireView().findViewById<TextView>(R.id.notification_message)
        waitUntil { message.text.contains("(no live position)") }
    }

    @Test
    fun theDriverCardOpensTheMessageToTheDriver() {
        order()
        val activity = start.launch().get() as MapsActivity
        val view = activeOrder(activity).requireView()
        waitUntil { view.findViewById<View>(R.id.driver_info).visibility == View.VISIBLE }

        // the card is bound again as the order's contact option arrives: tap the one that is shown
        val started = await { view.findViewById<View>(R.id.action_message).performClick(); shadowOf(activity).nextStartedActivity }

        assertEquals(OrderMessageActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun cancellingWithAReasonEndsTheOrder() {
        val orderId = order()
        val activity = start.launch().get() as MapsActivity
        val screen = activeOrder(activity)
        val cancel = screen.requireView().findViewById<View>(R.id.action_cancel)
        waitUntil { cancel.isShown && cancel.isEnabled }

        cancel.performClick()
        val dialog = await { screen.childFragmentManager.fragments.firstOrNull { it is CancelOrderDialog } as CancelOrderDialog? }
        val reasons = dialog.dialog!!.findViewById<ListView>(R.id.listStorno)
        // Clicks the row at position 1, the second reason, with the view the adapter builds for
        // it.
        reasons.performItemClick(reasons.adapter.getView(1, null, reasons), 1, 1)

        // "STORNO" is the status the stub reports once the cancel has reached it.
        waitUntil { backend.statusOf(orderId) == "STORNO" }
        val home = activity.supportFragmentManager.findFragmentById(R.id.user_map) as UserMapFragment
        // screenEvents is cast to BehaviorRelay only to read its latest value; after a cancel that
        // value is OpenUri(null).
        waitUntil { (home.homeViewModel.screenEvents as BehaviorRelay).value == MapEvent.OpenUri(null) }
    }

    @Test
    fun aFinishedRideAsksForItsRating() {
        val orderId = order()
        val activity = start.launch().get() as MapsActivity
        activeOrder(activity)
        val home = activity.supportFragmentManager.findFragmentById(R.id.user_map) as UserMapFragment

        // The screen follows the order by itself until the ride is over.
        waitUntil(40_000) { (home.homeViewModel.screenEvents as BehaviorRelay).value == MapEvent.ShowRating(orderId) }
        await { home.childFragmentManager.findFragmentById(R.id.content) as? RateOrderFragment }
        // The backend's question that came with the end of the ride stays up over the rating.
        val question = await { activity.supportFragmentManager.findFragmentByTag("dialog_dialog") as? TaxiDialogFragment }
        (question.requireDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After the positive answer, the favourite-driver list read from the backend is expected
        // to become non-empty.
        waitUntil { app.getTaxiBackendApi().getFavoriteDrivers().blockingGet().isNotEmpty() }
    }
}
