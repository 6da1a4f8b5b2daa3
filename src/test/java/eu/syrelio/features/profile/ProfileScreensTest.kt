/*
 * Tests three profile flows against the stub backend: confirming the name and phone number before
 * the SMS check, the password dialog's change and reset choices, and the server URL typed into the
 * debug settings. startBackend points the app's stored server URL at the fresh backend before
 * every test, so the API talks to that backend. The last test overwrites the URL and checks what a
 * new AppComponent reads back.
 */
package eu.syrelio.features.profile

import android.content.Intent
import android.os.Looper
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.signup.SignUpData
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.api.model.user.UserPhoneNumber
import eu.syrelio.di.app.AppComponent
import eu.syrelio.features.login.password.reset.ResetPasswordActivity
import eu.syrelio.features.login.password.set.SetPasswordActivity
import eu.syrelio.features.login.smscode.SmsCodeActivity
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.menu.debugsettings.DebugSettingsActivity
import eu.syrelio.features.profile.confirmphonenumber.ConfirmPhoneNumberActivity
import eu.syrelio.features.profile.overview.ProfileOverviewActivity
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Completing the name and phone number, the password choice, and the server-URL setting, through the App and the stub backend. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private lateinit var backend: StubBackend

    @Before
    fun startBackend() {
        backend = StubBackend.start()
        app.component!!.serverUrlStore.serverUrl = backend.url()
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun savingNameAndPhoneNumberOpensTheSmsCheckForThatNumber() {
        // Signs in without completing the profile; the first name is then prefilled from the
        // backend's user.
        HomeStart(app, backend).signIn(complete = false)

        val screen = Robolectric.buildActivity(ConfirmPhoneNumberActivity::class.java,
                ConfirmPhoneNumberActivity.createIntent(app)).setup().get()
        assertEquals("Ann", screen.findViewById<TextView>(R.id.firstNameInput).text.toString())
        screen.findViewById<TextView>(R.id.phoneNumberInput).text = "6641234567"
        val submit = screen.findViewById<TextView>(R.id.submitButton)
        shadowOf(Looper.getMainLooper()).idle()
        // no country code picked yet (the device's country has none in the branding)
        assertFalse(submit.isEnabled)

        screen.findViewById<Spinner>(R.id.countrySpinner).setSelection(1) // Austria
        waitUntil { submit.isEnabled }
        submit.performClick()

        waitUntil { screen.isFinishing }
        val sms = shadowOf(screen).nextStartedActivity
        assertEquals(SmsCodeActivity::class.java.name, sms.component!!.className)
        // The number is passed on as the picked country code, a space and the typed digits, while
        // the backend stores the code and the digits apart.
        assertEquals("+43 6641234567", sms.getStringExtra("number"))
        // The SMS screen is started with FLAG_ACTIVITY_FORWARD_RESULT, so its result goes to
        // whichever screen started this one.
        assertTrue(sms.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT != 0)
        assertEquals(UserPhoneNumber("+43", "6641234567"), app.getTaxiBackendApi().getUser().blockingGet().userPhoneNumber)
    }

    @Test
    fun thePasswordEntryOpensTheChangeOrTheResetForTheUsersAddress() {
        HomeStart(app, backend).signIn()
        val screen = Robolectric.buildActivity(ProfileOverviewActivity::class.java).setup().get()
        // Clicks the password entry, idles so that the dialog fragment tagged password is shown,
        // presses one of its buttons and returns the intent started next.
        fun choose(button: Int): Intent {
            screen.findViewById<TextView>(R.id.btPassword).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            (screen.supportFragmentManager.findFragmentByTag("password") as DialogFragment).requireDialog().findViewById<TextView>(button).performClick()
            return shadowOf(screen).nextStartedActivity
        }

        assertEquals(SetPasswordActivity::class.java.name, choose(R.id.btPasswordChange).component!!.className)
        val reset = choose(R.id.btPasswordReset)
        assertEquals(ResetPasswordActivity::class.java.name, reset.component!!.className)
        // The reset screen receives the signed-in user's address as its mail extra.
        assertEquals("ann@example.com", reset.getStringExtra("mail"))
    }

    @Test
    fun aServerUrlTypedWithoutSlashIsTheApisOnTheNextStart() {
        // Another address is stored first, so the register call below reaches the stub only if the
        // typed URL has replaced it.
        app.component!!.serverUrlStore.serverUrl = "http://127.0.0.1:1/"
        val screen = Robolectric.buildActivity(DebugSettingsActivity::class.java,
                DebugSettingsActivity.createIntent(app)).setup().get()

        // Typing alone changes the stored URL, with no save button pressed.
        screen.findViewById<TextView>(R.id.serverUrlInput).text = backend.url().trimEnd('/')

        // A new AppComponent reads the store as the next start would. The stored URL must have
        // gained a trailing slash, and its API must reach the stub.
        val nextStart = AppComponent(app)
        assertEquals(backend.url().trimEnd('/') + "/", nextStart.serverUrlStore.serverUrl)
        nextStart.taxiBackendApi.register(SignUpData().apply {
            userData = UserData().apply { email = "bob@example.com"; setPassword("secret1") }
        }).blockingGet()
    }
}
