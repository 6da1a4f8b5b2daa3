/*
 * Drives the welcome, registration and sign-in activities under Robolectric against a StubBackend
 * that is started fresh for each test and stopped afterwards. Because the app reads its server
 * address from serverUrlStore, startBackend must run before any screen is built. Screen hand-offs
 * are replayed by hand: the test reads each started-for-result intent from the shadow, builds the
 * next activity from it, and feeds that activity's result code back with receiveResult. Backend
 * answers arrive asynchronously, so steps poll with await and waitUntil instead of asserting at
 * once.
 */
package eu.syrelio.features.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.signup.SignUpData
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.api.model.user.UserPhoneNumber
import eu.syrelio.features.login.signin.RegisterSignInActivity
import eu.syrelio.features.login.smscode.SmsCodeActivity
import eu.syrelio.features.login.welcome.WelcomeActivity
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import org.junit.After
import com.alimuzaffar.lib.pin.PinEntryEditText
import eu.syrelio.features.maps.MapsActivity
import eu.syrelio.stubs.backend.codeSentTo
import eu.syrelio.stubs.backend.errorsOfAnswerAfter
import eu.syrelio.stubs.backend.waitUntil
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The welcome, sign-in and registration screens against the stub backend, through the App. */
@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private lateinit var backend: StubBackend

    @Before
    fun startBackend() {
        backend = StubBackend.start()
        // Points the app at this run's backend; the URL belongs to each new start, so it is set
        // again before every test.
        app.component!!.serverUrlStore.serverUrl = backend.url()
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun registeringANewAccountSignsItInAndOpensTheMap() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // the branding requires a login: no quick sign-up
        assertEquals(android.view.View.INVISIBLE, welcome.findViewById<TextView>(R.id.signUpButton).visibility)
        welcome.findViewById<TextView>(R.id.registerButton).performClick()
        // The welcome screen starts the form for a result, and this intent is kept so that the
        // form's result can be returned to it later.
        val register = shadowOf(welcome).nextStartedActivityForResult

        val form = Robolectric.buildActivity(RegisterSignInActivity::class.java, register.intent).setup().get()
        fillRegisterForm(form, "eve@example.com")
        form.findViewById<TextView>(R.id.termsCheckbox).performClick()
        form.findViewById<TextView>(R.id.registerButton).performClick()

        // the branding asks for a verified phone number: the SMS code screen comes next
        val sms = await { shadowOf(form).nextStartedActivityForResult }
        assertEquals(SmsCodeActivity::class.java.name, sms.intent.component!!.className)
        // Registration has already stored a session token, yet the user is not logged in until the
        // phone is verified. The backend records the code it sends under this token.
        val token = app.component!!.sessionStore.getToken()!!
        assertFalse(app.userManager().isLoggedIn())

        val smsScreen = Robolectric.buildActivity(SmsCodeActivity::class.java, sms.intent).setup().get()
        // The backend sends the code asynchronously, so the test waits until one is recorded for
        // this token before typing it.
        waitUntil { backend.codeSentTo(token) != null }
        smsScreen.findViewById<PinEntryEditText>(R.id.etPinEntry).setText(backend.codeSentTo(token))
        // Typing the full PIN is the only input, and the screen is expected to finish once the
        // backend accepts the code.
        waitUntil { smsScreen.isFinishing }
        assertTrue(app.userManager().isLoggedIn())

        // Results are passed back in reverse order of launch: first the SMS screen's code to the
        // form, then the form's code to the welcome screen, which then starts the map.
        shadowOf(form).receiveResult(sms.intent, shadowOf(smsScreen).resultCode, null)
        shadowOf(welcome).receiveResult(register.intent, shadowOf(form).resultCode, null)
        assertEquals(MapsActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }

    @Test
    fun aWrongPasswordShowsTheBackendsError() {
        // Creates the account directly through the API, so the form only has to sign in.
        app.getTaxiBackendApi().register(SignUpData().apply {
            userData = UserData().apply { email = "ann@example.com"; setPassword("secret1") }
        }).blockingGet()
        val form = Robolectric.buildActivity(RegisterSignInActivity::class.java,
                RegisterSignInActivity.createPlainIntent(app)).setup().get()

        form.findViewById<TextView>(R.id.loginEmailInput).text = "ann@example.com"
        form.findViewById<TextView>(R.id.loginPasswordInput).text = "wrong1"
        form.findViewById<TextView>(R.id.loginButton).performClick()

        // The dialog appears only after the backend answers, so await polls until dialogMessage
        // returns non-null.
        assertEquals("The e-mail address or the password is wrong.", await { dialogMessage() })
    }

    @Test
    fun aSignInWhoseScreenIsLeftBeforeTheAnswerEndsWithoutReachingTheScreen() {
        app.getTaxiBackendApi().register(SignUpData().apply {
            userData = UserData().apply {
                email = "ann@example.com"
                setPassword("secret1")
                setUserPhoneNumber(UserPhoneNumber("+43", "6641234567"))
            }
        }).blockingGet()
        // The controller is kept, not just the activity, so that the test can drive the screen
        // through pause, stop and destroy.
        val form = Robolectric.buildActivity(RegisterSignInActivity::class.java,
                RegisterSignInActivity.createPlainIntent(app)).setup()
        form.get().findViewById<TextView>(R.id.loginEmailInput).text = "ann@example.com"
        form.get().findViewById<TextView>(R.id.loginPasswordInput).text = "secret1"

        // As used here, the first lambda tears the screen down and the second clicks sign-in. The
        // test expects the returned error list to be empty, so an answer arriving after destroy
        // must raise nothing.
        val errors = backend.errorsOfAnswerAfter({ form.pause().stop().destroy() }) {
            form.get().findViewById<TextView>(R.id.loginButton).performClick()
        }

        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun registeringWithoutTickingTheTermsShowsItsError() {
        val form = Robolectric.buildActivity(RegisterSignInActivity::class.java,
                RegisterSignInActivity.createUserDataIntent(app)).setup().get()
        fillRegisterForm(form, "eve@example.com")

        form.findViewById<TextView>(R.id.registerButton).performClick()

        // The dialog is read without waiting, so this check must show it synchronously on the
        // click.
        assertEquals(app.getString(R.string.register_error_missing_tos_check_body), dialogMessage())
    }

    private fun fillRegisterForm(form: Activity, email: String) {
        form.findViewById<TextView>(R.id.firstNameInput).text = "Eve"
        form.findViewById<TextView>(R.id.lastNameInput).text = "Lee"
        form.findViewById<android.widget.Spinner>(R.id.phoneCodeSpinner).setSelection(1)
        form.findViewById<TextView>(R.id.phoneNumberInput).text = "6641234567"
        form.findViewById<TextView>(R.id.registerEmailInput).text = email
        form.findViewById<TextView>(R.id.registerPasswordInput).text = "secret1"
        // Idles the main looper so that callbacks queued by these edits and the spinner selection
        // run before the caller clicks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns null while no dialog exists or it has no standard message view, which lets await
     * keep polling.
     */
    private fun dialogMessage(): String? =
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

}
