package eu.syrelio.features.maps.order

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.alimuzaffar.lib.pin.PinEntryEditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.R
import eu.syrelio.App
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.api.model.order.OptionValueLocalDateTime
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.api.model.signup.UserRequest
import eu.syrelio.api.model.user.UserPhoneNumber
import eu.syrelio.features.login.signin.RegisterSignInActivity
import eu.syrelio.features.login.smscode.SmsCodeActivity
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.maps.MapsActivity
import eu.syrelio.features.maps.active.ActiveOrderFragment
import eu.syrelio.features.maps.address.AddressSelectionActivity
import eu.syrelio.features.maps.order.mandatory.MandatoryCheckboxOptionFragment
import eu.syrelio.features.maps.order.mandatory.MandatoryDateOptionFragment
import eu.syrelio.features.maps.order.product.ProductPickerFragment
import eu.syrelio.features.maps.order.product.ProductView
import eu.syrelio.features.maps.order.target.DestinationSelectionFragment
import eu.syrelio.features.order.confirmation.OrderConfirmationActivity
import eu.syrelio.resource.Resource
import eu.syrelio.features.profile.confirmphonenumber.ConfirmPhoneNumberActivity
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import eu.syrelio.stubs.backend.codeSentTo
import eu.syrelio.stubs.backend.productOf
import eu.syrelio.stubs.backend.statusOf
import eu.syrelio.stubs.backend.valuesOf
import eu.syrelio.stubs.backend.waitUntil
import io.reactivex.plugins.RxJavaPlugins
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadow.api.Shadow
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import eu.syrelio.features.map.DisplayMapView
import eu.syrelio.stubs.maps.ShadowGoogleMap
import org.threeten.bp.format.DateTimeFormatter
import android.net.ConnectivityManager
import android.os.Looper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.reactivex.schedulers.TestScheduler
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.time.Duration
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class OrderScreenTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StubBackend.start()
    private val start = HomeStart(app, backend)
    private val westbahnhof = Address.empty().copy(latitude = 48.1966, longitude = 16.3378)

    private lateinit var screen: ActivityController<Activity>

    @After
    fun stopBackend() {
        backend.stop()
        RxJavaPlugins.reset()
    }

    private fun MapsActivity.home(): Fragment? = supportFragmentManager.findFragmentById(R.id.user_map)!!.childFragmentManager.findFragmentById(R.id.content)

    /** Signs Ann in and starts the home, location denied. */
    private fun launchSignedIn(): MapsActivity {
        start.signIn()
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        screen = start.launch()
        return screen.get() as MapsActivity
    }

    /** Signs Ann in, starts the home and picks the destination through the address search; the pick-up, the order screen and its product list. */
    private fun toProducts(): Triple<Address, MapsActivity, ViewGroup> {
        val activity = launchSignedIn()
        waitUntil { activity.home() is OrderFragment }

        // The pin card: the street of the map's centre and the taxi's minutes; the destination field.
        val pin = activity.findViewById<View>(R.id.destination_marker_view)
        val minutes = app.getTaxiBackendApi().getVehicles(48.2082, 16.3738, "TAXI").blockingGet().timeToArrival.toString()
        waitUntil { pin.findViewById<TextView>(R.id.subtitle).text.isNotEmpty() && pin.findViewById<View>(R.id.duration).isShown &&
            pin.findViewById<TextView>(R.id.duration_minutes).text.toString() == minutes }
        assertTrue(pin.findViewById<TextView>(R.id.subtitle).text.isNotBlank())
        // The card lies whole within the window.
        val card = (pin as ViewGroup).getChildAt(0)
        val shown = Rect()
        assertTrue(card.getGlobalVisibleRect(shown) && shown.height() >= card.height)

        // The pin opens the address search too; its search is cancelled.
        (pin as ViewGroup).getChildAt(0).performClick()
        val cancelled = await { shadowOf(activity).nextStartedActivityForResult }.intent
        assertEquals(AddressSelectionActivity::class.java.name, cancelled.component!!.className)
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null)
        return pickTheDestination(activity)
    }

    /** The destination is picked through the address search on the start step; the pick-up, the order screen and its product list. */
    private fun pickTheDestination(activity: MapsActivity): Triple<Address, MapsActivity, ViewGroup> {
        activity.findViewById<View>(R.id.pick_target_address).performClick()
        val search = await { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(AddressSelectionActivity::class.java.name, search.intent.component!!.className)
        val pickup = search.intent.getSerializableExtra("start") as Address
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK,
            Intent().putExtra("start", pickup).putExtra("destination", westbahnhof))

        val products = await { activity.findViewById<View>(R.id.products_list)?.takeIf { (it as ViewGroup).childCount == 5 } } as ViewGroup
        return Triple(pickup, activity, products)
    }

    private fun ViewGroup.product(title: String) = (0 until childCount).map { getChildAt(it) as ProductView }.first { it.getProduct().title == title }

    @Test
    fun aSignedInUserOrdersATaxiWithADestinationAndAnOptionFromTheMapHome() {
        val (pickup, activity, products) = toProducts()

        // The products with the chosen one's price; Taxi XL is chosen, then Taxi again.
        products.product("Taxi XL").performClick()
        products.product("Taxi").performClick()
        waitUntil { products.product("Taxi").findViewById<TextView>(R.id.price_estimate).text.contains("€") }

        // An option is changed in the sheet, opened by tapping the chosen product again: the child seat.
        products.product("Taxi").performClick()
        val options = activity.findViewById<RecyclerView>(R.id.product_options)
        val seat = await { (0 until options.adapter!!.itemCount).firstNotNullOfOrNull { row -> options.scrollToPosition(row); start.idle(); findSwitch(options, "Child seat") } }
        seat.performClick()

        // Sending creates the order with the addresses, the product and the values; the home follows it.
        activity.findViewById<View>(R.id.action_continue).performClick()
        val active = await { activity.home() as? ActiveOrderFragment }
        val orderId = active.requireArguments().getString("id")!!
        val held = app.getTaxiBackendApi().getOrder(orderId).blockingGet()
        assertEquals("TAXI", backend.productOf(orderId))
        assertEquals(pickup.latitude, held.startAddress.latitude, 1e-6)
        assertEquals(westbahnhof.longitude, held.destinationAddress!!.longitude, 1e-6)
        assertEquals(true, backend.valuesOf(orderId)["A-KINDERSITZ"])
    }

    @Test
    fun aProductWithMandatoryOptionsLeadsToItsFirstStepInsteadOfSending() {
        val (_, activity, products) = toProducts()

        products.product("Taxi Comfort").performClick()
        waitUntil { (activity.home() as OrderFragment).viewModel.productState.value!!.data?.id == "KOMFORT" }
        activity.findViewById<View>(R.id.action_continue).performClick()

        val step = await { activity.home()!!.childFragmentManager.findFragmentById(eu.syrelio.R.id.order_step) as? MandatoryCheckboxOptionFragment }
        assertEquals("K-TIER", step.requireArguments().getString("id"))
        assertTrue(app.getTaxiBackendApi().getOpenOrders().blockingGet().isEmpty())
    }

    @Test
    fun aPreOrderWithAPickedTimeEndsWithTheNoticeAfterTheConfirmationScreen() {
        val (_, activity, _) = toProducts()
        val order = activity.home() as OrderFragment
        await { activity.findViewById<View>(R.id.action_pre_order)?.takeIf { it.isShown } }.performClick()

        // The pick-up time step: in an hour, then on to the confirmation screen that sends the pre-order.
        val step = await { order.childFragmentManager.findFragmentById(R.id.order_step) as? MandatoryDateOptionFragment }
        step.requireView().findViewById<View>(R.id.action_in_an_hour).performClick()
        val time = (order.viewModel.orderDataState.value!!.data!!.options["A-TERMIN"] as OptionValueLocalDateTime).value!!
        step.requireView().findViewById<View>(R.id.action_continue).performClick()
        val opened = await { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(OrderConfirmationActivity::class.java.name, opened.intent.component!!.className)
        val confirmation = Robolectric.buildActivity(OrderConfirmationActivity::class.java, opened.intent).setup().get()
        await { confirmation.findViewById<View>(R.id.action_order).takeIf { it.isEnabled } }.performClick()
        waitUntil { confirmation.isFinishing }
        shadowOf(activity).receiveResult(opened.intent, shadowOf(confirmation).resultCode, shadowOf(confirmation).resultIntent)

        await { activity.findViewById<View>(R.id.pre_order_success) }
        val orderId = shadowOf(confirmation).resultIntent.getStringExtra("order_id")!!
        assertEquals("VORGEMERKT", backend.statusOf(orderId))
        assertEquals(time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), (backend.valuesOf(orderId)["A-TERMIN"] as String).take(16))
    }

    /** Ann, with [phone] if given, presses Continue on Taxi XL, the phone-only product. */
    private fun continueWithThePhoneOnlyProduct(phone: UserPhoneNumber? = null): MapsActivity {
        val (_, activity, products) = toProducts()
        val api = app.getTaxiBackendApi()
        phone?.let {
            api.updateUser(UserRequest().apply { setUserData(UserData().apply { setUserPhoneNumber(it) }) }).blockingGet()
            app.userManager().getSession().getUserRepository().saveUser(api.getUser().blockingGet())
        }
        val order = activity.home() as OrderFragment
        products.product("Taxi XL").performClick()
        waitUntil { order.viewModel.productState.value!!.data?.id == "GROSSRAUM" }
        activity.findViewById<View>(R.id.action_continue).performClick()
        return activity
    }

    /** The SMS code screen of [intent] gets the code the backend sent and closes. */
    private fun enterTheSmsCode(intent: Intent): Activity {
        val sms = Robolectric.buildActivity(SmsCodeActivity::class.java, intent).setup().get()
        val token = app.component!!.sessionStore.getToken()!!
        sms.findViewById<PinEntryEditText>(R.id.etPinEntry).setText(await { backend.codeSentTo(token) })
        waitUntil { sms.isFinishing }
        return sms
    }

    /** The order screen holds the steps, the product and the values; sending creates the order. */
    private fun assertTheOrderIsBackAndSends(activity: MapsActivity) {
        val back = activity.home() as OrderFragment
        assertTrue(back.childFragmentManager.findFragmentById(R.id.order_step) is ProductPickerFragment)
        assertEquals("GROSSRAUM", back.viewModel.productState.value!!.data!!.id)
        assertEquals(westbahnhof.latitude, (back.viewModel.orderDataState.value!!.data!!.options["Z-ADR"] as OptionValueAddress).value!!.latitude, 1e-6)
        activity.findViewById<View>(R.id.action_continue).performClick()
        val active = await { activity.home() as? ActiveOrderFragment }
        assertEquals("GROSSRAUM", backend.productOf(active.requireArguments().getString("id")!!))
    }

    /** With an unverified number, the condition's dialog opens the phone confirmation; confirmed, the order comes back as it was and is sent. */
    @Test
    fun aPhoneOnlyProductSendsAfterThePhoneConfirmationItAsksFor() {
        val activity = continueWithThePhoneOnlyProduct(UserPhoneNumber("+43", "6641234567"))

        val dialog = await { ShadowDialog.getLatestDialog() as? AlertDialog }
        assertEquals("Please verify your phone number.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(app.getTaxiBackendApi().getOpenOrders().blockingGet().isEmpty())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val opened = await { shadowOf(activity).nextStartedActivity }
        assertEquals(ConfirmPhoneNumberActivity::class.java.name, opened.component!!.className)
        screen.pause().stop()
        val confirm = Robolectric.buildActivity(ConfirmPhoneNumberActivity::class.java, opened).setup().get()
        confirm.findViewById<TextView>(R.id.phoneNumberInput).text = "6641234567"
        confirm.findViewById<Spinner>(R.id.countrySpinner).setSelection(1)
        await { confirm.findViewById<View>(R.id.submitButton).takeIf { it.isEnabled } }.performClick()
        // The started screens still list the address searches; the SMS screen comes once the number is saved.
        enterTheSmsCode(await { shadowOf(confirm).nextStartedActivity?.takeIf { it.component?.className == SmsCodeActivity::class.java.name } })
        screen.restart().resume()

        assertTheOrderIsBackAndSends(activity)
    }

    /** Without a number, the registration form asks for it with her name filled in; saved and confirmed by SMS, the order comes back and is sent. */
    @Test
    fun aPhoneOnlyProductAsksAUserWithoutANumberForItOnTheRegistrationForm() {
        val activity = continueWithThePhoneOnlyProduct()

        val opened = await { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(RegisterSignInActivity::class.java.name, opened.intent.component!!.className)
        assertTrue(app.getTaxiBackendApi().getOpenOrders().blockingGet().isEmpty())
        screen.pause().stop()
        val form = Robolectric.buildActivity(RegisterSignInActivity::class.java, opened.intent).setup().get()
        shadowOf(form).setCallingActivity(activity.componentName)
        shadowOf(form).setIsTaskRoot(false)
        assertEquals("Ann", form.findViewById<TextView>(R.id.firstNameInput).text.toString())
        assertEquals("Lee", form.findViewById<TextView>(R.id.lastNameInput).text.toString())
        form.findViewById<Spinner>(R.id.phoneCodeSpinner).setSelection(1)
        form.findViewById<TextView>(R.id.phoneNumberInput).text = "6641234567"
        form.findViewById<TextView>(R.id.termsCheckbox).performClick()
        start.idle()
        form.findViewById<View>(R.id.registerButton).performClick()
        val sms = await { shadowOf(form).nextStartedActivityForResult }
        shadowOf(form).receiveResult(sms.intent, shadowOf(enterTheSmsCode(sms.intent)).resultCode, null)
        waitUntil { form.isFinishing }
        screen.restart()
        shadowOf(activity).receiveResult(opened.intent, shadowOf(form).resultCode, null)
        screen.resume()

        assertTheOrderIsBackAndSends(activity)
        assertEquals("ann@example.com", app.getTaxiBackendApi().getUser().blockingGet().email)
    }

    /** Back on a mandatory step returns to the products, dropping the step's value; then to the start; then the app is left. */
    @Test
    fun theBackPressGoesBackOneStepAndDropsTheValuesOfTheStepsLeft() {
        val (_, activity, products) = toProducts()
        val order = activity.home() as OrderFragment
        fun step() = order.childFragmentManager.findFragmentById(R.id.order_step)
        products.product("Taxi Comfort").performClick()
        waitUntil { order.viewModel.productState.value!!.data?.id == "KOMFORT" }
        activity.findViewById<View>(R.id.action_continue).performClick()
        val checkbox = await { step() as? MandatoryCheckboxOptionFragment }
        checkbox.requireView().findViewById<CompoundButton>(R.id.checkbox).performClick()
        assertTrue(order.viewModel.orderDataState.value!!.data!!.options.containsKey("K-TIER"))

        activity.onBackPressed()
        assertTrue(step() is ProductPickerFragment)
        assertTrue(!order.viewModel.orderDataState.value!!.data!!.options.containsKey("K-TIER"))
        assertEquals("KOMFORT", order.viewModel.productState.value!!.data!!.id)
        activity.onBackPressed()
        assertTrue(step() is DestinationSelectionFragment)
        assertTrue(!activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /** Back from the products, the start step's pin gets the pick-up's address again on the main thread; the order is then sent. */
    @Test
    fun backFromTheProductsShowsThePickUpAgainAndTheOrderStillSends() {
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it }
        val (_, activity, _) = toProducts()

        activity.onBackPressed()
        val pin = activity.findViewById<View>(R.id.destination_marker_view)
        waitUntil { pin.findViewById<TextView>(R.id.subtitle).text.isNotEmpty() }
        val (_, _, products) = pickTheDestination(activity)
        products.product("Taxi").performClick()
        activity.findViewById<View>(R.id.action_continue).performClick()
        val active = await { activity.home() as? ActiveOrderFragment }
        assertEquals("TAXI", backend.productOf(active.requireArguments().getString("id")!!))
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun theHomeDrawsTheNearbyCarsOfTheProductStepAndShowsItsStatusLine() {
        val (pickup, activity, _) = toProducts()
        var map: GoogleMap? = null
        (activity.findViewById<DisplayMapView>(R.id.map_view).getChildAt(0) as MapView).getMapAsync { map = it }
        val cars = app.getTaxiBackendApi().getVehicles(pickup.latitude, pickup.longitude, "TAXI").blockingGet().vehicles
            .take(5).map { LatLng(it.latitude, it.longitude) }.toSet()

        waitUntil { map != null && Shadow.extract<ShadowGoogleMap>(map).markers.map { it.position }.toSet() == cars }
        val status = activity.findViewById<TextView>(R.id.map_status)
        assertEquals(app.getString(R.string.pick_product_header), status.text.toString().takeIf { status.isShown })

        // Pulled up, the sheet begins below the top bar.
        val sheet = activity.findViewById<View>(R.id.bottom_sheet)
        BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val bar = activity.findViewById<View>(R.id.top_bar)
        val (sheetTop, barTop) = listOf(sheet, bar).map { IntArray(2).also(it::getLocationInWindow)[1] }
        assertTrue(sheetTop >= barTop + bar.height)
    }

    /** While the backend is out of reach the start step asks for the cars every 15 s, offline without an RxJava error; once it is back the next call brings the minutes. */
    @Test
    fun theStartStepAsksForTheCarsAtTheirIntervalWhileTheBackendIsOutOfReach() {
        val activity = launchSignedIn()
        val order = await { activity.home() as? OrderFragment }
        val minutes = activity.findViewById<View>(R.id.destination_marker_view).findViewById<View>(R.id.duration)
        // The start step has its start and the cars' minutes before it is started again, so its start does not change after.
        waitUntil { minutes.isShown }
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it }
        val clock = TestScheduler()
        // Started again, the start step polls on the test clock (the rest keeps real time); its first call is answered.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        screen.pause().stop().restart().start().resume()
        RxJavaPlugins.setComputationSchedulerHandler(null)
        fun wait(seconds: Int) = repeat(seconds) { clock.advanceTimeBy(1, TimeUnit.SECONDS); Thread.sleep(50); start.idle() }
        wait(1)
        waitUntil { start.idle(); order.viewModel.eta().blockingFirst() is Resource.Success }
        val port = URI(backend.url()).port
        backend.stop()
        // The backend's address resets each connection (counting the cars requests) until a backend is back behind it.
        val calls = AtomicInteger()
        val back = AtomicReference<StubBackend>()
        val address = ServerSocket().apply { reuseAddress = true; bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port)) }
        thread(isDaemon = true) {
            while (true) {
                val client = address.runCatching { accept() }.getOrElse { return@thread }
                val server = back.get()?.let { Socket(InetAddress.getLoopbackAddress(), URI(it.url()).port) }
                if (server == null) client.apply { setSoLinger(true, 0) }.use { if (it.getInputStream().bufferedReader().readLine().orEmpty().startsWith("GET /fahrzeuge")) calls.incrementAndGet() }
                else listOf(client to server, server to client).forEach { (from, to) -> thread(isDaemon = true) { runCatching { from.getInputStream().copyTo(to.getOutputStream()) } } }
            }
        }
        val network = app.getSystemService(ConnectivityManager::class.java)
        val online = network.activeNetworkInfo

        shadowOf(network).setActiveNetworkInfo(null)
        wait(14)
        waitUntil { calls.get() > 0 }
        Thread.sleep(300)
        val requestsPerCall = calls.get()
        shadowOf(network).setActiveNetworkInfo(online)
        wait(29)
        assertTrue("${calls.get()} requests", calls.get() in requestsPerCall + 1..2 * requestsPerCall)
        assertEquals(emptyList<Throwable>(), errors)
        assertFalse(minutes.isShown)

        back.set(StubBackend.start())
        wait(15)
        waitUntil { start.idle(); minutes.isShown }
        back.get().stop()
        address.close()
    }

    /** A products call that fails after the destination pick shows its message and retry at rest on the product step; the retry, once the backend answers, brings the products and Continue sends. */
    @Test
    fun aFailedProductsCallShowsARetryThatBringsTheProductsBackAndTheOrderSends() {
        val activity = launchSignedIn()
        val order = await { activity.home() as? OrderFragment }
        waitUntil { order.viewModel.products().blockingFirst() is Resource.Success }
        backend.failProducts(true)
        activity.findViewById<View>(R.id.pick_target_address).performClick()
        val search = await { shadowOf(activity).nextStartedActivityForResult }
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK,
            Intent().putExtra("start", search.intent.getSerializableExtra("start")).putExtra("destination", westbahnhof))

        // At rest the retry lies inside the window, and the buttons over the sheet's foot give way to it.
        val retry = await { activity.findViewById<View>(R.id.action_reload)?.takeIf { it.isShown && IntArray(2).also(it::getLocationInWindow)[1] + it.height <= activity.window.decorView.height } }
        assertEquals("The products could not be loaded.", ((retry.parent as ViewGroup).getChildAt(0) as TextView).text.toString())
        assertTrue(!activity.findViewById<View>(R.id.card_actions).isShown)
        // A tap on an old product leaves the error and its retry, and no Choose to order with; the pick stays, so Taxi is picked again.
        activity.findViewById<ViewGroup>(R.id.products_list).product("Taxi XL").performClick()
        start.idle()
        assertTrue(retry.isShown && !activity.findViewById<View>(R.id.card_actions).isShown)

        backend.failProducts(false)
        retry.performClick()
        waitUntil { order.viewModel.products().blockingFirst() is Resource.Success && activity.findViewById<View>(R.id.action_continue).isShown }
        activity.findViewById<ViewGroup>(R.id.products_list).product("Taxi").performClick()
        activity.findViewById<View>(R.id.action_continue).performClick()
        val active = await { activity.home() as? ActiveOrderFragment }
        assertEquals("TAXI", backend.productOf(active.requireArguments().getString("id")!!))
    }

    /** Limousine is ordered by phone: a number on its card, and the one picked in Continue's dialog, open the dialer with it. */
    @Test
    fun aPhoneOrderProductsNumbersOpenTheDialerFromTheCardAndFromContinue() {
        val (_, activity, products) = toProducts()
        val order = activity.home() as OrderFragment
        products.product("Limousine").performClick()
        fun dials() = await { shadowOf(activity).nextStartedActivity }.let { assertEquals(Intent.ACTION_DIAL to "tel:+43 1 555 0000", it.action to it.data!!.scheme + ":" + it.data!!.schemeSpecificPart) }

        await { order.childFragmentManager.findFragmentById(R.id.order_step)!!.requireView().findViewById<RecyclerView>(R.id.rv_numbers).takeIf { it.isShown }?.getChildAt(0) }.performClick()
        dials()
        activity.findViewById<View>(R.id.action_continue).performClick()
        val list = await { ShadowDialog.getLatestDialog()?.findViewById<ListView>(android.R.id.list) }
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        dials()
    }

    private fun findSwitch(view: View, title: String): CompoundButton? = when {
        view is CompoundButton && view.text.toString() == title -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findSwitch(view.getChildAt(it), title) }.firstOrNull()
        else -> null
    }
}
