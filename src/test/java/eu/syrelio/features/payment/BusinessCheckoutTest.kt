/*
 * Drives one checkout from start to end for an account flagged as business at the stub backend. It
 * registers and signs in by hand rather than through the usual sign-in helper, orders a trip and
 * waits until the order is EN_ROUTE. It then pairs the paying screen with the terminal's code and
 * presses pay. The payment must stop at a biometric prompt and finish the screen only once that
 * prompt is passed, after which the order's payment instruments are read back from the backend.
 */
package eu.syrelio.features.payment

import android.view.View
import android.widget.EditText
import android.widget.TextView
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.NewOrder
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.api.model.order.OrderStatus
import eu.syrelio.api.model.signup.SignUpData
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.storage.SessionStore
import eu.syrelio.features.payment.paying.PayingActivity
import eu.syrelio.features.payment.paying.PayingExtras
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.pairingCode
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBiometricPrompt

/** A business member pays a trip at the checkout: the cost centre it books on needs the device's confirmation. */
@RunWith(RobolectricTestRunner::class)
class BusinessCheckoutTest {

    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * Started in the field initializer, so each test instance gets its own backend, and
     * stopBackend stops it again.
     */
    private val backend = StubBackend.start()
    private val api get() = app.getTaxiBackendApi()

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aBusinessMemberConfirmsAndPays() {
        HomeStart(app, backend)
        api.register(SignUpData().apply {
            userData = UserData().apply { firstName = "Bea"; email = "bea@example.com"; setPassword("secret1") }
        }).blockingGet()
        backend.setBusiness("bea@example.com", true)
        // The business flag is set after registering, since the account must exist by then, and
        // before the user is fetched for sign-in. The token is read from SessionStore, and the !!
        // fails the test if the store holds none.
        app.userManager().signIn(SessionStore(app).getToken()!!, api.getUser().blockingGet()).completeLogin()
        val orderId = api.createOrder(NewOrder("TAXI", listOf(
                OptionValueAddress("A-ADR", Address.empty().copy(streetName = "Stephansplatz", latitude = 48.2082, longitude = 16.3738)),
                OptionValueAddress("Z-ADR", Address.empty().copy(streetName = "Praterstern", latitude = 48.2188, longitude = 16.3925)))))
                .blockingGet().id
        // Polls the order with no pause and no limit, so the paying screen is opened only once the
        // trip is EN_ROUTE.
        while (api.getOrder(orderId).blockingGet().orderStatus != OrderStatus.EN_ROUTE) Unit
        val screen = Robolectric.buildActivity(PayingActivity::class.java,
                PayingActivity.createIntent(app, PayingExtras(orderId))).setup().get()
        waitUntil { screen.findViewById<View>(R.id.codeInput).visibility == View.VISIBLE }
        screen.findViewById<EditText>(R.id.txt_pin_entry).setText(backend.pairingCode(app.getAppSettings().paymentProcessId!!))
        waitUntil { screen.findViewById<TextView>(R.id.checkout_payment_method_name).text.isNotEmpty() }

        screen.findViewById<View>(R.id.checkout_pay).performClick()

        waitUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // Pressing pay alone must not finish the screen, because the prompt has to be passed
        // first.
        assertFalse(screen.isFinishing)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitUntil { screen.isFinishing }
        assertNotNull(api.getOrderDetails(orderId).blockingGet().paymentInstruments)
    }
}
