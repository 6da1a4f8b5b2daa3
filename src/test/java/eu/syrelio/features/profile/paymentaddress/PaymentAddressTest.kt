/*
 * Drives the payment address screen under Robolectric against a StubBackend that is started before
 * each test and stopped after it. A test signs a user in through HomeStart with a stored payment
 * address or with none, opens PaymentAddressActivity, types into a field and taps the save menu
 * item. It then waits for the screen to finish and reads the user back through the app's backend
 * API. The check therefore covers what the backend stored, not just what the screen shows.
 */
package eu.syrelio.features.profile.paymentaddress

import android.widget.EditText
import android.widget.Spinner
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.user.PaymentAddress
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Editing the billing address, through the App and the stub backend. */
@RunWith(RobolectricTestRunner::class)
class PaymentAddressTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private lateinit var backend: StubBackend
    /**
     * A getter, so every use asks the App for its API at that moment instead of keeping one
     * fetched before sign-in.
     */
    private val api get() = app.getTaxiBackendApi()

    private fun signIn(address: PaymentAddress?) = HomeStart(app, backend).signIn { paymentAddress = address }

    @Before
    fun startBackend() {
        backend = StubBackend.start()
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aChangedCityIsSavedAsTheBillingAddress() {
        signIn(PaymentAddress("Eva", "Berg", null, "Ring", "1", "1010", "Wien", "AT"))
        val controller = Robolectric.buildActivity(PaymentAddressActivity::class.java, PaymentAddressActivity.createIntent(app)).setup()
        val screen = controller.get()
        assertEquals("Wien", screen.findViewById<EditText>(R.id.etCity).text.toString())
        // The stored country code is shown by name: "AT" comes up as "Austria" in the picker,
        // while the saved record checked further down still holds "AT".
        assertEquals("Austria", screen.findViewById<Spinner>(R.id.countryPicker).selectedItem)
        val save = shadowOf(screen).optionsMenu.findItem(R.id.menuSave)
        // the stored address unchanged (its country included) leaves nothing to save
        waitUntil { !save.isEnabled }

        screen.findViewById<EditText>(R.id.etCity).setText("Graz")
        waitUntil { save.isEnabled }
        shadowOf(screen).clickMenuItem(R.id.menuSave)

        // Reading the user back only makes sense once the screen has finished after saving.
        waitUntil { screen.isFinishing }
        val address = api.getUser().blockingGet().paymentAddress!!
        assertEquals("Graz", address.city)
        assertEquals("AT", address.country)
    }

    @Test
    fun withoutAStoredAddressTheTypedOneIsSaved() {
        // With no stored address, typing just a street name is enough to enable saving.
        signIn(null)
        val screen = Robolectric.buildActivity(PaymentAddressActivity::class.java, PaymentAddressActivity.createIntent(app)).setup().get()
        val save = shadowOf(screen).optionsMenu.findItem(R.id.menuSave)

        screen.findViewById<EditText>(R.id.etStreetName).setText("Gasse")
        waitUntil { save.isEnabled }
        shadowOf(screen).clickMenuItem(R.id.menuSave)

        waitUntil { screen.isFinishing }
        assertEquals("Gasse", api.getUser().blockingGet().paymentAddress!!.street)
    }
}
