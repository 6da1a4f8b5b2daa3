/*
 * Drives one order through its five mandatory option steps in turn: a checkbox, a list, a text
 * input, a cost centre and a date. Before the steps, the test signs in, creates a cost centre
 * named "Sales" at the backend, launches the maps screen with location denied, answers the
 * destination search and picks the "Taxi Comfort" product. Each step is found as the child
 * fragment in R.id.order_step of the order fragment. Its continue button must start disabled and
 * enable only once a valid value is given. At the end the values the backend received for the sent
 * order are compared with those chosen.
 */
package eu.syrelio.features.maps.order.mandatory

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.business.CreateCostCenter
import eu.syrelio.api.model.order.OptionValueLocalDateTime
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.business.CostCenterSelectionActivity
import eu.syrelio.features.maps.MapsActivity
import eu.syrelio.features.maps.order.OrderFragment
import eu.syrelio.features.maps.order.product.ProductView
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import eu.syrelio.stubs.backend.valuesOf
import eu.syrelio.stubs.backend.sentOrderId
import eu.syrelio.stubs.backend.texts
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class MandatoryOptionTest {

    /**
     * The Robolectric application is cast to App so the test can reach its backend API; HomeStart
     * ties it to the backend for sign-in, launch and idling.
     */
    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * JUnit builds a new instance for each test method, so every test gets its own freshly started
     * backend.
     */
    private val backend = StubBackend.start()
    private val start = HomeStart(app, backend)

    /**
     * Stops the backend after each test, so the next instance can start its own.
     */
    @After
    fun stopBackend() = backend.stop()

    @Test
    fun eachMandatoryStepWaitsForAValidValueAndTheOrderIsSentWithTheValues() {
        start.signIn()
        // blockingFirst waits until the cost centre exists at the backend, so the cost-centre step
        // can list it later by the name "Sales".
        app.getTaxiBackendApi().createCostCenter(CreateCostCenter("Sales", null)).blockingFirst()
        // Both location permissions are denied before launch, so the screen starts without
        // location access and the destination comes only from the search result below.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = start.launch().get() as MapsActivity
        // The order fragment sits in R.id.content of the user map fragment's child manager; it is
        // kept to read its view model and to find each step fragment.
        val order = activity.supportFragmentManager.findFragmentById(R.id.user_map)!!.childFragmentManager.findFragmentById(R.id.content) as OrderFragment
        activity.findViewById<View>(R.id.pick_target_address).performClick()
        val search = await { shadowOf(activity).nextStartedActivityForResult }
        // The search activity's result is fed back by hand: "start" is passed through unchanged
        // from the request, and "destination" is an empty address with only coordinates set.
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("start", search.intent.getSerializableExtra("start"))
                .putExtra("destination", Address.empty().copy(latitude = 48.1966, longitude = 16.3378)))
        // takeIf yields null until exactly five product rows are shown, so await keeps retrying
        // until then.
        val products = await { activity.findViewById<ViewGroup>(R.id.products_list)?.takeIf { it.childCount == 5 } }
        val comfort = (0 until products.childCount).map { products.getChildAt(it) as ProductView }.first { it.getProduct().title == "Taxi Comfort" }
        comfort.performClick()
        // Waits until the view model holds the "KOMFORT" product, so the continue click acts on
        // the product just tapped.
        waitUntil { order.viewModel.productState.value!!.data?.id == "KOMFORT" }
        activity.findViewById<View>(R.id.action_continue).performClick()

        // Each step fragment has its own continue button, so this has to be looked up again for
        // every step.
        fun proceed(step: MandatoryOptionFragment) = step.requireView().findViewById<Button>(R.id.action_continue)
        // The safe cast gives null until the checkbox step is shown, which keeps await retrying.
        val checkbox = await { order.childFragmentManager.findFragmentById(R.id.order_step) as? MandatoryCheckboxOptionFragment }
        assertFalse(proceed(checkbox).isEnabled)
        checkbox.requireView().findViewById<CompoundButton>(R.id.checkbox).performClick()
        waitUntil { proceed(checkbox).isEnabled }
        proceed(checkbox).performClick()

        val list = await { order.childFragmentManager.findFragmentById(R.id.order_step) as? MandatoryListOptionFragment }
        val choices = list.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Both choices must be laid out before the second row (index 1) can be clicked.
        waitUntil { choices.childCount == 2 }
        assertFalse(proceed(list).isEnabled)
        choices.getChildAt(1).performClick()
        waitUntil { proceed(list).isEnabled }
        proceed(list).performClick()

        // An empty text is refused; a name is taken.
        val text = await { order.childFragmentManager.findFragmentById(R.id.order_step) as? MandatoryTextInputOptionFragment }
        // The text step refuses to continue before any text has been entered.
        assertFalse(proceed(text).isEnabled)
        text.requireView().findViewById<View>(R.id.input).performClick()
        // Idling lets the input dialog open before ShadowDialog reads the latest one.
        start.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val input = dialog.findViewById<EditText>(R.id.form_input)!!
        input.setText("")
        // With an empty input the dialog's positive button stays disabled, so no empty value can
        // be accepted.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)
        input.setText("Ann Lee")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { proceed(text).isEnabled }

        proceed(text).performClick()

        // The cost centre is picked on its screen.
        val costCentre = order.childFragmentManager.findFragmentById(R.id.order_step) as MandatoryCostCenterOptionFragment
        assertFalse(proceed(costCentre).isEnabled)
        costCentre.requireView().findViewById<View>(R.id.layout).performClick()
        val selection = await { shadowOf(activity).nextStartedActivityForResult }
        // The selection screen is built from the intent the step started. Its "Sales" row is
        // clicked, and its result code and intent are then handed back to the maps activity, as
        // the system would do.
        val centres = Robolectric.buildActivity(CostCenterSelectionActivity::class.java, selection.intent).setup().get()
        // firstOrNull stays null until a laid-out row contains "Sales", so await retries until the
        // list has loaded.
        await { centres.findViewById<RecyclerView>(R.id.recycler_view).let { list -> (0 until list.childCount).map(list::getChildAt).firstOrNull { "Sales" in it.texts() } } }.performClick()
        shadowOf(activity).receiveResult(selection.intent, shadowOf(centres).resultCode, shadowOf(centres).resultIntent)
        waitUntil { proceed(costCentre).isEnabled }
        proceed(costCentre).performClick()

        // A return trip "now" is too soon; in an hour is taken.
        val date = order.childFragmentManager.findFragmentById(R.id.order_step) as MandatoryDateOptionFragment
        assertFalse(proceed(date).isEnabled)
        date.requireView().findViewById<View>(R.id.action_now).performClick()
        start.idle()
        // Picking "now" for the return trip still leaves continue disabled.
        assertFalse(proceed(date).isEnabled)
        date.requireView().findViewById<View>(R.id.action_in_an_hour).performClick()
        waitUntil { proceed(date).isEnabled }
        // The chosen return time is read from the view model before continuing, so it can be
        // compared with what the backend got.
        val returnTrip = (order.viewModel.orderDataState.value!!.data!!.options["K-RUECKFAHRT"] as OptionValueLocalDateTime).value!!
        proceed(date).performClick()

        // sentOrderId names the order the app sent, and valuesOf gives the option values the
        // backend stored for it.
        val values = backend.valuesOf(app.sentOrderId())
        assertEquals(true, values["K-TIER"])
        assertEquals("EN", values["K-SPRACHE"])
        assertEquals("Ann Lee", values["K-SCHILD"])
        // The cost centre reaches the backend as a map, whose "name" entry holds the chosen
        // centre.
        assertEquals("Sales", (values["KOSTENSTELLE"] as Map<*, *>)["name"])
        // The pattern "yyyy-MM-dd HH:mm" is 16 characters long, so take(16) compares date, hour
        // and minute and ignores anything the backend appends after them.
        assertEquals(returnTrip.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), (values["K-RUECKFAHRT"] as String).take(16))
    }

}
