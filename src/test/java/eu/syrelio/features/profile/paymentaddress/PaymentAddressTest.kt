package eu.syrelio.features.profile.paymentaddress

import android.widget.EditText
import android.widget.Spinner
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.signup.SignUpData
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.api.model.signup.UserRequest
import eu.syrelio.api.model.user.PaymentAddress
import eu.syrelio.storage.SessionStore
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
    private val api get() = app.taxiBackendApi()

    @Before
    fun signInWithAnAddress() {
        backend = StubBackend.start()
        app.component!!.serverUrlStore.serverUrl = backend.url()
        api.register(SignUpData().apply {
            userData = UserData().apply { firstName = "Eva"; email = "eva@example.com"; setPassword("secret1") }
        }).blockingGet()
        api.updateUser(UserRequest().apply {
            setUserData(UserData().apply {
                paymentAddress = PaymentAddress("Eva", "Berg", null, "Ring", "1", "1010", "Wien", "AT")
            })
        }).blockingGet()
        app.userManager().signIn(SessionStore(app).getToken()!!, api.getUser().blockingGet()).completeLogin()
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aChangedCityIsSavedAsTheBillingAddress() {
        val controller = Robolectric.buildActivity(PaymentAddressActivity::class.java, PaymentAddressActivity.createIntent(app)).setup()
        val screen = controller.get()
        assertEquals("Wien", screen.findViewById<EditText>(R.id.etCity).text.toString())
        assertEquals("Austria", screen.findViewById<Spinner>(R.id.countryPicker).selectedItem)
        val save = shadowOf(screen).optionsMenu.findItem(R.id.menuSave)
        // the stored address unchanged (its country included) leaves nothing to save
        waitUntil { !save.isEnabled }

        screen.findViewById<EditText>(R.id.etCity).setText("Graz")
        waitUntil { save.isEnabled }
        shadowOf(screen).clickMenuItem(R.id.menuSave)

        waitUntil { screen.isFinishing }
        val address = api.getUser().blockingGet().paymentAddress!!
        assertEquals("Graz", address.city)
        assertEquals("AT", address.country)
    }
}
