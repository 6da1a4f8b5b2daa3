/*
 * Tests the order history end to end under Robolectric. Orders are created through the App's API
 * against a stub backend, and the list is opened through the map screen's drawer. Each started
 * intent is caught with Robolectric's shadows and replayed into a new activity controller, so the
 * list, detail and pre-order screens run as they would in the app. Assertions read three things:
 * the visible texts collected recursively from view trees, the polylines recorded by
 * ShadowGoogleMap, and the backend's state afterwards. Most steps wait on a condition because
 * loading is asynchronous, and results from screens opened for result are fed back by hand.
 */
package eu.syrelio.features.menu.history

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.ListView
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.navigation.NavigationView
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.NewOrder
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.api.model.order.OptionValueString
import eu.syrelio.api.model.order.OrderStatus
import eu.syrelio.common.AmountFormatter
import eu.syrelio.common.DateFormatter
import eu.syrelio.features.main.map.OrderState
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.menu.history.detail.HistoryDetailActivity
import eu.syrelio.features.menu.history.list.HistoryListActivity
import eu.syrelio.features.menu.history.list.HistoryListFragment
import eu.syrelio.features.menu.history.list.HistoryListPresenterImpl
import eu.syrelio.features.menu.history.preorder.PreOrderDetailActivity
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import eu.syrelio.stubs.backend.cancelReasonOf
import eu.syrelio.stubs.backend.errorsOfAnswerAfter
import eu.syrelio.stubs.backend.waitUntil
import eu.syrelio.stubs.maps.ShadowGoogleMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

/** The history from the drawer: its lists, a finished order's detail and a pre-order's, through the App and the stub backend. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StubBackend.start()
    private val start = HomeStart(app, backend)
    private val api by lazy { app.getTaxiBackendApi() }
    /**
     * Fixed pickup and destination. The route assertions compare the drawn polyline's ends with
     * these coordinates.
     */
    private val stephansplatz = Address.empty().copy(streetName = "Stephansplatz", streetNumber = "1", zip = "1010", locality = "Wien",
        latitude = 48.2085, longitude = 16.3721)
    private val westbahnhof = Address.empty().copy(streetName = "Europaplatz", streetNumber = "2", zip = "1150", locality = "Wien",
        latitude = 48.1966, longitude = 16.3378)

    @After
    fun stopBackend() = backend.stop()

    /**
     * Creates a TAXI order with pickup and destination address options plus any extra string
     * options, and returns the new id.
     */
    private fun order(vararg more: OptionValueString): String = api.createOrder(NewOrder("TAXI",
        listOf(OptionValueAddress("A-ADR", stephansplatz), OptionValueAddress("Z-ADR", westbahnhof)) + more)).blockingGet().id

    /** Asks for the order until the backend has finished the trip (each look moves it on a step). */
    private fun finishedOrder(): String = order().also { id ->
        waitUntil { api.getOrder(id).blockingGet().orderStatus == OrderStatus.FINISHED }
    }

    /**
     * Adds an appointment three hours ahead in "yyyy-MM-dd HH:mm". For example, created at 10:15
     * it reads "…13:15" that day, which puts the order in the pre-order tab.
     */
    private fun preOrder(): String = order(OptionValueString("A-TERMIN", "Date",
        LocalDateTime.now().plusHours(3).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))))

    /**
     * Collects texts depth first. A non-visible view contributes nothing, and neither does any of
     * its subtree, because the recursion stops there. EditTexts count too, since they are
     * TextViews.
     */
    private fun View.texts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** The history, opened from the drawer of the map screen [home]. */
    private fun history(home: Activity = start.launch().get()): HistoryListActivity {
        // Triggers the drawer's history entry, which starts the list. Robolectric does not launch
        // it, so the started intent is taken from the home shadow and built into a set-up
        // activity.
        home.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.menu_history, 0)
        return Robolectric.buildActivity(HistoryListActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /**
     * Picks the tab whose "state" argument equals the state's ordinal. single fails if no tab or
     * more than one matches.
     */
    private fun HistoryListActivity.tab(state: OrderState): View = supportFragmentManager.fragments
        .filterIsInstance<HistoryListFragment>().single { it.requireArguments().getInt("state") == state.ordinal }.requireView()

    private fun HistoryListActivity.list(state: OrderState): RecyclerView = tab(state).findViewById(R.id.recyclerView)

    /** The screen that the first row of [list] opens (its controller), and the intent it was opened with. */
    private fun <T : Activity> HistoryListActivity.open(list: RecyclerView, type: Class<T>): Pair<ActivityController<T>, android.content.Intent> {
        // Clicks the first laid-out row, so a wait for childCount must come first. The row starts
        // its screen for result, and the intent is returned so the result can later be fed back to
        // the list.
        list.getChildAt(0).performClick()
        val intent = shadowOf(this).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(type, intent).setup() to intent
    }

    /**
     * Returns this view if it matches, otherwise the first match in child order, searching depth
     * first.
     */
    private fun <T : View> View.find(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this)
        else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type) } }

    /**
     * The map arrives through a callback that runs only once start.idle() has drained pending
     * work. If it has not arrived, map!! fails. Returns the points of each drawn polyline.
     */
    private fun lines(screen: Activity): List<List<LatLng>> {
        var map: GoogleMap? = null
        (screen.findViewById<ViewGroup>(R.id.map_view).getChildAt(0) as MapView).getMapAsync { map = it }
        start.idle()
        return Shadow.extract<ShadowGoogleMap>(map!!).polylines.map { it.points }
    }

    /**
     * The tolerance of 1e-5 degrees allows for rounding in the route points.
     */
    private fun assertNear(expected: Address, point: LatLng) {
        assertEquals(expected.latitude, point.latitude, 1e-5)
        assertEquals(expected.longitude, point.longitude, 1e-5)
    }

    @Test
    fun theDrawersHistoryListsTheFinishedOrdersPageByPageAndThePreOrdersApart() {
        start.signIn()
        // One order more than a page. With a page size of n, the first load shows n finished
        // orders, and the n+1st appears only after scrolling.
        repeat(HistoryListPresenterImpl.PAGE + 1) { finishedOrder() }
        preOrder()
        val screen = history()
        val done = screen.list(OrderState.DONE)
        waitUntil { done.adapter!!.itemCount == HistoryListPresenterImpl.PAGE && screen.list(OrderState.PRE_ORDER).adapter!!.itemCount == 1 }

        // Scrolling far past the end reaches the last row, which is what makes the list request
        // the next page.
        done.scrollBy(0, 100_000)

        waitUntil { done.adapter!!.itemCount == HistoryListPresenterImpl.PAGE + 1 }
    }

    @Test
    fun aFinishedOrdersDetailShowsItsTripPricesAndPayment() {
        start.signIn()
        // The details are fetched before the screen opens, to get the id, currency and total that
        // the detail must show.
        val last = api.getOrderDetails(finishedOrder()).blockingGet()
        val screen = history()
        val done = screen.list(OrderState.DONE)
        waitUntil { done.childCount == 1 }

        val detail = screen.open(done, HistoryDetailActivity::class.java).first.get()
        val content = detail.findViewById<View>(R.id.contentView)
        // Waits until both the content and the route are shown, because they load independently.
        waitUntil { content.isShown && lines(detail).isNotEmpty() }

        assertEquals("ID S-${last.id}", detail.supportActionBar!!.subtitle)
        val texts = content.texts()
        // The total is formatted with the app's own AmountFormatter, so the check matches whatever
        // format it produces. The texts go into the failure message.
        assertTrue(texts.toString(), texts.containsAll(listOf("Stephansplatz 1", "1010 Wien", "Europaplatz 2", "1150 Wien",
            "Fare", "VAT 10%", "Cash", AmountFormatter.format(last.currency, last.amountTotal))))
        // Exactly one polyline, starting at the pickup and ending at the destination.
        val route = lines(detail).single()
        assertNear(stephansplatz, route.first())
        assertNear(westbahnhof, route.last())
    }

    @Test
    fun aDetailStartedWithItsOrderShowsItsRoute() {
        start.signIn()
        val order = api.getOrderDetails(finishedOrder()).blockingGet()

        // The order arrives as the "EXTRA_ORDER" extra instead of through the list, and the route
        // must still be drawn from it.
        val detail = Robolectric.buildActivity(HistoryDetailActivity::class.java,
            android.content.Intent(app, HistoryDetailActivity::class.java).putExtra("EXTRA_ORDER", order)).setup().get()

        waitUntil { lines(detail).isNotEmpty() }
        assertNear(stephansplatz, lines(detail).single().first())
    }

    @Test
    fun anOrderDeletedFromItsDetailIsGoneAtTheBackendAndItsLateAnswerReachesNoLeftScreen() {
        start.signIn()
        val id = finishedOrder()
        val screen = history()
        val done = screen.list(OrderState.DONE)
        waitUntil { done.childCount == 1 }
        val detail = screen.open(done, HistoryDetailActivity::class.java).first
        waitUntil { detail.get().findViewById<View>(R.id.contentView).isShown }
        // The delete menu item asks for confirmation first, and the dialog is confirmed inside the
        // block below.
        shadowOf(detail.get()).clickMenuItem(R.id.menuDelete)

        // The confirmation is clicked while the detail is torn down through pause, stop and
        // destroy. The backend's answer then comes after the screen is gone, and the errors
        // collected while delivering it must be none.
        val errors = backend.errorsOfAnswerAfter({ detail.pause().stop().destroy() }) {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }

        assertEquals(emptyList<Throwable>(), errors)
        // A lookup of the deleted id must fail at the backend.
        assertTrue(runCatching { api.getOrder(id).blockingGet() }.isFailure)
    }

    @Test
    fun aPreOrderCancelledFromItsRowWithAReasonThatTakesATextSendsBothAndLeavesTheList() {
        start.signIn()
        val id = preOrder()
        val screen = history()
        val tab = screen.tab(OrderState.PRE_ORDER)
        val preOrders = screen.list(OrderState.PRE_ORDER)
        waitUntil { preOrders.childCount == 1 }
        preOrders.getChildAt(0).findViewById<View>(R.id.cancelButton).performClick()
        val dialog = await { ShadowDialog.getLatestDialog() }
        val reasons = dialog.findViewById<ListView>(R.id.listStorno)
        // Creates the reason rows so that an item click has a view to act on.
        shadowOf(reasons).populateItems()

        shadowOf(reasons).performItemClick(2) // "Another reason" waits for its text
        start.idle()
        // Picking a reason that needs a text sends nothing yet.
        assertNull(backend.cancelReasonOf(id))
        dialog.findViewById<TextView>(R.id.etReasonDescription).text = "Found a lift"
        dialog.findViewById<Button>(R.id.btnSubmit).performClick()

        // The empty view appears only after the cancelled pre-order has left the tab.
        waitUntil { tab.findViewById<View>(R.id.emptyView).isShown }
        assertEquals(mapOf("stornogrund_id" to "OTHER", "text" to "Found a lift"), backend.cancelReasonOf(id))
    }

    /**
     * Polls for the most recent dialog fragment, filtered by tag when one is given, whose dialog
     * has type T. The reified safe cast yields null until such a dialog exists, so await keeps
     * trying.
     */
    private inline fun <reified T : android.app.Dialog> Activity.dialog(tag: String? = null): T = await {
        (this as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
            .lastOrNull { tag == null || it.tag == tag }?.dialog as? T
    }

    /**
     * The tall screen qualifier gives the options list enough height to lay out every row that the
     * texts check reads.
     */
    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun aPreOrdersDetailShowsItsTimeAndOptionsMovesItsPickUpAndIsCancelledWithAReason() {
        start.signIn()
        val id = preOrder()
        // The booked time as the backend stored it, which the detail must show formatted by
        // DateFormatter.formatTitle.
        val booked = api.getOrder(id).blockingGet().appointmentTime!!
        val screen = history()
        val preOrders = screen.list(OrderState.PRE_ORDER)
        waitUntil { preOrders.childCount == 1 }
        val (controller, opened) = screen.open(preOrders, PreOrderDetailActivity::class.java)
        val detail = controller.get()
        val options = detail.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { options.texts().containsAll(listOf("Stephansplatz 1", "Europaplatz 2", "Pick-up time", DateFormatter.formatTitle(booked),
            "Note for the driver", "Cash")) && lines(detail).isNotEmpty() }

        // One hour later, on the full hour. For example, 13:15 becomes 14:00.
        val moved = booked.plusHours(1).withMinute(0)
        (0 until options.childCount).map(options::getChildAt).first { "Pick-up time" in it.texts() }.performClick()
        detail.dialog<AlertDialog>("datePicker").apply {
            // DatePicker counts months from zero, hence monthValue - 1.
            window!!.decorView.find(DatePicker::class.java)!!.updateDate(moved.year, moved.monthValue - 1, moved.dayOfMonth)
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        detail.dialog<AlertDialog>("timePicker").apply {
            window!!.decorView.find(TimePicker::class.java)!!.apply { hour = moved.hour; minute = moved.minute }
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // Waits until the backend holds the new time and the detail shows it.
        waitUntil { api.getOrder(id).blockingGet().appointmentTime == moved && DateFormatter.formatTitle(moved) in options.texts() }

        detail.findViewById<View>(R.id.action_cancel).performClick()
        val reasons = detail.dialog<android.app.Dialog>().findViewById<ListView>(R.id.listStorno)
        shadowOf(reasons).populateItems()
        // Choosing the reason at index 1 cancels straight away, with no text asked for.
        shadowOf(reasons).performItemClick(1)
        waitUntil { detail.isFinishing }
        // Robolectric does not deliver the detail's result to the list, so it is handed over by
        // hand with the intent that opened the detail.
        shadowOf(screen).receiveResult(opened, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        waitUntil { preOrders.adapter!!.itemCount == 0 }
        assertEquals(OrderStatus.CANCELLED, api.getOrder(id).blockingGet().orderStatus)
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRetryLoadsTheOrders() {
        start.signIn()
        val home = start.launch().get()
        // Remembers the port before stopping, so the restarted backend is reachable at the same
        // address the app already uses.
        val port = java.net.URI(backend.url()).port
        backend.stop()
        val screen = history(home)
        val done = screen.tab(OrderState.DONE)
        waitUntil { done.findViewById<View>(R.id.emptyView).isShown }
        // Waits for the snackbar, because it appears only after the failed load.
        val message = await { screen.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) }
        assertEquals("No connection", message.text.toString())
        val restarted = StubBackend.start(port)
        try {
            // The restarted backend is a new instance, so the user signs in again and an order is
            // created before retrying.
            HomeStart(app, restarted).signIn()
            finishedOrder()
            done.findViewById<View>(R.id.retryButton).performClick()
            // The list must be shown again, replacing the empty view, with the new order as its
            // only row.
            waitUntil { screen.list(OrderState.DONE).let { it.isShown && it.childCount == 1 } }
        } finally {
            restarted.stop()
        }
    }
}
