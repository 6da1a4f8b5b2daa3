/*
 * Exercises the taxi order flow under Robolectric against a stub backend, with a fresh backend
 * started for each test instance and stopped after it. Most tests sign in through HomeStart and
 * take a view model from the app's component. They then feed it pick-up addresses, products and
 * options, waiting with await or waitUntil for asynchronous product loads. Assertions are made on
 * the view model's trip and draft, or on what the backend holds once the order use case has sent
 * the draft. The last test drives the whole maps screen and hands each sub-screen's result back
 * through pickIn before checking the values the backend received.
 */
package eu.syrelio.features.maps.order

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.Station
import eu.syrelio.api.model.business.CreateCostCenter
import eu.syrelio.api.model.request.PaymentMethodRequest
import eu.syrelio.features.business.CostCenterSelectionActivity
import eu.syrelio.features.maps.MapsActivity
import eu.syrelio.features.maps.order.mandatory.MandatoryScheduleOptionFragment
import eu.syrelio.features.maps.order.product.ProductView
import eu.syrelio.features.menu.help.HelpActivity
import eu.syrelio.features.payment.methodselection.PaymentMethodSelectionActivity
import eu.syrelio.features.stationselection.StationSelectionActivity
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.api.model.order.OptionValueBoolean
import eu.syrelio.api.model.order.OptionValueSchedule
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.maps.OrderUseCase
import eu.syrelio.features.maps.ConditionsNotSatisfiedException
import eu.syrelio.resource.Resource
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import eu.syrelio.stubs.backend.valuesOf
import eu.syrelio.stubs.backend.sentOrderId
import eu.syrelio.stubs.backend.texts
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderTest {

    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * JUnit builds a new OrderTest for every test method, so each test runs against its own
     * backend started here, and stopBackend shuts it down afterwards.
     */
    private val backend = StubBackend.start()
    private val start = HomeStart(app, backend)
    /**
     * Only the coordinates are set on an empty address. Tests copy these with a locality or
     * station fields where the city or station matters.
     */
    private val stephansplatz = Address.empty().copy(latitude = 48.2085, longitude = 16.3721)
    private val westbahnhof = Address.empty().copy(latitude = 48.1966, longitude = 16.3378)

    @After
    fun stopBackend() = backend.stop()

    /**
     * Each call creates a separate view model, so state set on one instance does not leak into
     * another. The defaults test relies on this.
     */
    private fun viewModel() = app.component!!.viewModelFactory.create(OrderViewModel::class.java)

    /**
     * Sets the pick-up, then turns any non-Success products emission into null. await therefore
     * yields only once the products for this start have loaded.
     */
    private fun productsAt(viewModel: OrderViewModel, address: Address): ProductSelection {
        viewModel.setPickupAddress(address)
        return await { viewModel.products().blockingFirst().let { if (it is Resource.Success) it.data else null } }
    }

    @Test
    fun anOrderWithStartDestinationAndProductIsSentAndTheBackendHoldsIt() {
        start.signIn()
        val viewModel = viewModel()
        productsAt(viewModel, stephansplatz)
        viewModel.selectProduct("TAXI")
        viewModel.setAddress("Z-ADR", OptionValueAddress("Z-ADR", westbahnhof))

        // The draft's product and options are all the use case needs. Filtering for the first
        // Success skips loading emissions and takes the created order.
        val draft = viewModel.orderDataState.value!!.data!!
        val sent = app.component!!.orderUseCase(OrderUseCase.Data(draft.product!!, draft.options))
            .filter { it is Resource.Success }.blockingFirst().data!!

        // The order is read back through the API. Its start must match the pick-up and its
        // destination must match Z-ADR, within a tolerance of 1e-6 for the doubles. It must also
        // be the only open order.
        val held = app.getTaxiBackendApi().getOrder(sent.id).blockingGet()
        assertEquals(stephansplatz.latitude, held.startAddress.latitude, 1e-6)
        assertEquals(westbahnhof.longitude, held.destinationAddress!!.longitude, 1e-6)
        assertEquals(listOf(sent.id), app.getTaxiBackendApi().getOpenOrders().blockingGet().map { it.id })
    }

    @Test
    fun aProductThatNeedsAVerifiedPhoneIsNotSentForAnUnverifiedUser() {
        start.signIn()
        val viewModel = viewModel()
        productsAt(viewModel, stephansplatz)
        viewModel.selectProduct("GROSSRAUM")

        val draft = viewModel.orderDataState.value!!.data!!
        // onErrorReturn turns a thrown error into a Failure resource, so blockingLast returns it
        // instead of throwing, and the cast below holds.
        val result = app.component!!.orderUseCase(OrderUseCase.Data(draft.product!!, draft.options))
            .onErrorReturn { Resource.Failure(it) }.blockingLast()

        assertTrue((result as Resource.Failure).error is ConditionsNotSatisfiedException)
        // The refused order must never have reached the backend.
        assertTrue(app.getTaxiBackendApi().getOpenOrders().blockingGet().isEmpty())
    }

    @Test
    fun aNewStartAsksForTheProductsAgainAndKeepsTheChosenOne() {
        start.signIn()
        val viewModel = viewModel()
        productsAt(viewModel, stephansplatz)
        viewModel.selectProduct("GROSSRAUM")

        // Moving the pick-up starts a new products query. The selection made before it must
        // survive that reload.
        viewModel.setPickupAddress(westbahnhof)
        val again = await { viewModel.products().blockingFirst().let { if (it is Resource.Success) it.data else null } }

        assertEquals("GROSSRAUM", again.selectedId)
        assertEquals(westbahnhof, viewModel.currentTrip.start.address)
    }

    /**
     * Saved in Wien, the child seat comes up on Taxi, chosen as the products load, in the next order there; Schwechat's save leaves it.
     * Its pick-up moved to Schwechat, the draft takes Schwechat's value, and back in Wien Wien's; cleared, the seat stays so as the products load again there.
     */
    @Test
    fun optionsSavedAsDefaultForACityComeUpInItsNextOrder() {
        // Defaults are saved per city: Wien with the seat on, then Schwechat with it off, each
        // from its own view model.
        start.signIn()
        val wien = stephansplatz.copy(locality = "Wien")
        val schwechat = Address.empty().copy(latitude = 48.1190, longitude = 16.5630, locality = "Schwechat")
        for ((city, seat) in listOf(wien to true, schwechat to false)) {
            val order = viewModel()
            productsAt(order, city)
            order.setOptionValue("A-KINDERSITZ", OptionValueBoolean("A-KINDERSITZ", "Checkbox", seat))
            order.saveAsDefaultCompletable().blockingAwait()
        }

        val next = viewModel()
        // Reloads products at the given address and reads the seat option from the resulting
        // draft. A missing option gives null.
        fun seatAt(address: Address) = productsAt(next, address).let { (next.orderDataState.value!!.data!!.options["A-KINDERSITZ"] as OptionValueBoolean?)?.value }
        assertEquals("TAXI", productsAt(next, wien).selectedId)
        assertEquals(OptionValueBoolean("A-KINDERSITZ", "Checkbox", true), next.orderDataState.value!!.data!!.options["A-KINDERSITZ"])
        // Schwechat is asked first and Wien second, so the draft must switch its value in both
        // directions on one view model.
        assertEquals(listOf(false, true), listOf(seatAt(schwechat), seatAt(wien)))
        next.setOptionValue("A-KINDERSITZ", null)
        assertEquals(null, seatAt(westbahnhof.copy(locality = "Wien")))
    }

    @Test
    fun aStationIsTheTripsStartOverTheStartAddressAndClearingKeepsOnlyTheStart() {
        // No sign-in is needed, because only the view model's trip is inspected.
        val viewModel = viewModel()
        viewModel.setAddress("A-ADR", OptionValueAddress("A-ADR", stephansplatz))
        viewModel.setAddress("Z-ADR", OptionValueAddress("Z-ADR", westbahnhof))
        // The station goes in under A-HST after both addresses are set, and it still wins over
        // A-ADR as the trip's start.
        viewModel.setStation(OptionValueAddress("A-HST", westbahnhof.copy(stationId = "H1", stationName = "Westbahnhof")))

        assertEquals("H1", (viewModel.currentTrip.start as Waypoint.StationPoint).station.id)

        viewModel.clearOrder()
        assertEquals("H1", (viewModel.currentTrip.start as Waypoint.StationPoint).station.id)
        // After clearing, only the start remains. The destination is an address point with no
        // address.
        assertEquals(Waypoint.AddressPoint(null), viewModel.currentTrip.destination)
    }


    @Test
    fun theProductsOfAStartThatIsClearedBeforeTheyArriveAreNotShown() {
        start.signIn()
        val viewModel = viewModel()
        // The products request for this start is in flight when the start address is set to null
        // on the next line.
        viewModel.setPickupAddress(stephansplatz)
        viewModel.setAddress("A-ADR", OptionValueAddress("A-ADR", null))

        // Another screen's products, asked for later, arrive after them.
        productsAt(viewModel(), stephansplatz)
        // Once pending work has run, the late answer for the cleared start must not surface. The
        // first emission is still Empty.
        start.idle()
        assertTrue(viewModel.products().blockingFirst() is Resource.Empty)
    }

    /**
     * Scrolls to each adapter position so that row gets laid out, runs pending work, then looks
     * among the attached children for one showing text. await repeats the whole scan until a row
     * is found.
     */
    private fun RecyclerView.row(text: String): View = await {
        (0 until adapter!!.itemCount).firstNotNullOfOrNull { position ->
            scrollToPosition(position)
            start.idle()
            (0 until childCount).map(::getChildAt).firstOrNull { text in it.texts() }
        }
    }

    /** Opens [screen] as the order started it, picks its row with [text] (or, with null, leaves that to [pick]) and hands the result back. */
    private fun <T : Activity> MapsActivity.pickIn(screen: Class<T>, text: String?, pick: T.() -> Unit = {}): Intent {
        // The order screen must have started the expected screen for a result. That screen is then
        // built from the same intent and run through setup.
        val started = await { shadowOf(this).nextStartedActivityForResult }
        assertEquals(screen.name, started.intent.component!!.className)
        val opened = Robolectric.buildActivity(screen, started.intent).setup().get()
        // The selection screens use different RecyclerView ids, so both are tried.
        if (text != null) (opened.findViewById<RecyclerView>(R.id.recyclerView) ?: opened.findViewById(R.id.recycler_view)).row(text).performClick()
        opened.pick()
        waitUntil { opened.isFinishing }
        // The request intent and the result code and intent of the finished screen are handed back
        // to the maps activity as its activity result.
        shadowOf(this).receiveResult(started.intent, shadowOf(opened).resultCode, shadowOf(opened).resultIntent)
        return shadowOf(opened).resultIntent
    }

    @Test
    fun paymentCostCentreAndStationPickedFromTheSheetComeBackIntoTheOrderThatIsSentWithThem() {
        start.signIn()
        val api = app.getTaxiBackendApi()
        // The card and the cost centre are created through the API before launch, so both are
        // listed in their selection screens.
        val card = api.addPaymentMethod(PaymentMethodRequest().apply { setPaymentMethodTypeID("KARTE"); setAuthCode("tok_4242") }).blockingGet().paymentMethod
        api.createCostCenter(CreateCostCenter("Sales", null)).blockingFirst()
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = start.launch().get() as MapsActivity
        // The order fragment lives in the content container of the user_map fragment's child
        // fragment manager.
        val home = activity.supportFragmentManager.findFragmentById(R.id.user_map)!!.childFragmentManager
        val order = home.findFragmentById(R.id.content) as OrderFragment
        activity.findViewById<View>(R.id.pick_target_address).performClick()
        val search = await { shadowOf(activity).nextStartedActivityForResult }
        // Stands in for the address search: it returns the start it was given unchanged and sets
        // westbahnhof as the destination.
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK,
            Intent().putExtra("start", search.intent.getSerializableExtra("start")).putExtra("destination", westbahnhof))
        val products = await { activity.findViewById<ViewGroup>(R.id.products_list)?.takeIf { it.childCount == 5 } }
        val shuttle = (0 until products.childCount).map { products.getChildAt(it) as ProductView }.first { it.getProduct().title == "Airport Shuttle" }
        shuttle.performClick()
        // The first click must land as the selected SHUTTLE product before the second click. The
        // product_options sheet is read only after that.
        waitUntil { order.viewModel.productState.value!!.data?.id == "SHUTTLE" }
        shuttle.performClick()
        val sheet = activity.findViewById<RecyclerView>(R.id.product_options)

        // Help opens the help on orders.
        sheet.row("Help with orders").performClick()
        // Drains the queue of started activities until the help screen appears, skipping any
        // others started before it.
        val help = await { generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == HelpActivity::class.java.name } }
        assertEquals("AUFTRAG", help.getStringExtra("EXTRA_SELECTED_FILTER"))

        sheet.row("Cash").performClick()
        activity.pickIn(PaymentMethodSelectionActivity::class.java, card.title)
        // The payment row now shows the card's title instead of Cash.
        sheet.row(card.title)
        sheet.row("Cost centre").performClick()
        activity.pickIn(CostCenterSelectionActivity::class.java, "Sales")
        // Empty text views are dropped, leaving the label and the chosen cost centre.
        assertEquals(listOf("Cost centre", "Sales"), sheet.row("Cost centre").texts().filter { it.isNotEmpty() })

        // The shuttle asks for its station first; the one picked becomes the trip's destination.
        activity.findViewById<View>(R.id.action_continue).performClick()
        // With text null, the lambda does the picking. It switches to the list view, waits for
        // five stations, selects the first one and confirms it.
        val station = activity.pickIn(StationSelectionActivity::class.java, null) {
            shadowOf(this).clickMenuItem(R.id.item_list)
            val list = findViewById<RecyclerView>(R.id.recycler_view)
            waitUntil { list.adapter!!.itemCount == 5 }
            // The list gets an explicit measure and layout pass so that getChildAt(0) returns a
            // row.
            list.measure(0, 0)
            list.layout(0, 0, 1000, 2000)
            list.getChildAt(0).performClick()
            findViewById<View>(R.id.action_select_station).performClick()
        }.getSerializableExtra("station") as Station
        // The picked station must become the trip's destination before the flow can continue.
        waitUntil { (order.viewModel.currentTrip.destination as? Waypoint.StationPoint)?.station?.id == station.id }

        // Its departure, from the station's schedule of tomorrow, is asked for next.
        await { activity.findViewById<TextView>(R.id.action_continue).takeIf { it.text.contains("Airport Shuttle") } }.performClick()
        val step = order.childFragmentManager.findFragmentById(R.id.order_step) as MandatoryScheduleOptionFragment
        val proceed = step.requireView().findViewById<View>(R.id.action_continue)
        // The schedule step keeps its continue button disabled until a departure is chosen.
        assertFalse(proceed.isEnabled)
        val days = step.requireView().findViewById<NumberPicker>(R.id.date_picker)
        days.value = 1
        // Setting NumberPicker.value from code does not notify its listener, so the change from 0
        // to 1 is passed to it by hand.
        shadowOf(days).onValueChangeListener.onValueChange(days, 0, 1)
        val tomorrow = org.threeten.bp.LocalDate.now().plusDays(1)
        // Waits both for the button to enable and for Z-FAHRPLAN to hold a schedule dated
        // tomorrow.
        waitUntil { proceed.isEnabled && order.viewModel.orderDataState.value!!.data!!.options["Z-FAHRPLAN"].let { it is OptionValueSchedule && it.value!!.date.toLocalDate() == tomorrow } }
        proceed.performClick()

        // These are the option values the backend received for the order the app recorded as sent.
        val values = backend.valuesOf(app.sentOrderId())
        assertEquals(mapOf("paymentmethod_id" to card.id), values["ZAHLUNG"])
        assertEquals("Sales", (values["KOSTENSTELLE"] as Map<*, *>)["name"])
        assertEquals(station.id, (values["Z-HST"] as Map<*, *>)["haltestellen_id"])
        // The expected schedule value is the station id, a dash, tomorrow's date in BASIC_ISO_DATE
        // form (yyyyMMdd) and then the suffix 0600.
        assertEquals(station.id + "-" + tomorrow.format(org.threeten.bp.format.DateTimeFormatter.BASIC_ISO_DATE) + "0600", values["Z-FAHRPLAN"])
    }
}
