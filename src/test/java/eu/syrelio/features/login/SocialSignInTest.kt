/*
 * Walks social sign-in from the manifest's launcher through the welcome and sign-in screens, with
 * HomeStart pointing the app at a StubBackend created with the test instance. signInScreen must
 * run first in each test: it sets welcome and signInIntent, which assertLandsOnTheMap later uses
 * to return the sign-in screen's result and expect the map. Google sign-in is simulated by
 * answering the started activity with a GoogleSignInAccount. Amazon sign-in is simulated by
 * fetching the backend's pages and handing the resulting deep link back to the open screen with
 * newIntent.
 */
package eu.syrelio.features.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alimuzaffar.lib.pin.PinEntryEditText
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.signup.RequestVerificationData
import eu.syrelio.api.model.signup.SignUpData
import eu.syrelio.api.model.signup.SubmitVerificationData
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.api.model.user.UserPhoneNumber
import eu.syrelio.features.login.signin.RegisterSignInActivity
import eu.syrelio.features.login.smscode.SmsCodeActivity
import eu.syrelio.features.login.welcome.WelcomeActivity
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.maps.MapsActivity
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import eu.syrelio.stubs.backend.texts
import eu.syrelio.stubs.backend.codeSentTo
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** Sign-in with a Google or an Amazon account, from the launcher, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class SocialSignInTest {

    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * Started when the test instance is built; JUnit creates a new instance per test, so each test
     * gets its own backend, which stopBackend stops.
     */
    private val backend = StubBackend.start()
    private val start = HomeStart(app, backend)
    /**
     * Set by signInScreen and read by assertLandsOnTheMap, which therefore fails if called first.
     */
    private lateinit var welcome: Activity
    private lateinit var signInIntent: Intent

    @After
    fun stopBackend() = backend.stop()

    /** The launcher hands over to the welcome screen, whose sign-in button opens the sign-in screen. */
    private fun signInScreen(): ActivityController<RegisterSignInActivity> {
        val launcher = start.launch().get()
        // The launcher starts the welcome screen for a result, and that intent builds the welcome
        // activity.
        welcome = Robolectric.buildActivity(WelcomeActivity::class.java, shadowOf(launcher).nextStartedActivityForResult.intent).setup().get()
        welcome.findViewById<TextView>(R.id.signInButton).performClick()
        signInIntent = shadowOf(welcome).nextStartedActivityForResult.intent
        // Returns the controller rather than the activity, so callers can deliver later events
        // such as newIntent.
        return Robolectric.buildActivity(RegisterSignInActivity::class.java, signInIntent).setup()
    }

    /** The sign-in screen's result reaches the welcome screen, which opens the map. */
    private fun assertLandsOnTheMap(form: Activity) {
        waitUntil { form.isFinishing }
        // Without this hand-back the welcome screen would never learn that sign-in finished and
        // would start nothing.
        shadowOf(welcome).receiveResult(signInIntent, shadowOf(form).resultCode, null)
        assertEquals(MapsActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }

    @Test
    fun aNewGoogleCustomerRegistersAndLandsOnTheMap() {
        val form = signInScreen().get()
        form.findViewById<TextView>(R.id.googleLoginButton).performClick()
        // Only the intent of the Google activity is needed, because the test answers it itself.
        val google = shadowOf(form).nextStartedActivityForResult
        // what Google's sign-in screen answers for a chosen account (zaa: Play services' account from its JSON form)
        val account = GoogleSignInAccount.zaa("""{"id":"g-77","tokenId":"google-token","email":"gil@example.com",
            "expirationTime":"${Long.MAX_VALUE / 2000}","obfuscatedIdentifier":"g-77","grantedScopes":[]}""")
        // The answer is RESULT_OK, with the account under the "googleSignInAccount" extra.
        shadowOf(form).receiveResult(google.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))

        // not registered yet: the form asks for the rest, with the Google e-mail
        val email = form.findViewById<TextView>(R.id.registerEmailInput)
        // The e-mail is filled only after the backend's reply about the account, so the test polls
        // for it.
        waitUntil { email.text.toString() == "gil@example.com" }
        form.findViewById<TextView>(R.id.firstNameInput).text = "Gil"
        form.findViewById<TextView>(R.id.lastNameInput).text = "Grey"
        form.findViewById<Spinner>(R.id.phoneCodeSpinner).setSelection(1)
        form.findViewById<TextView>(R.id.phoneNumberInput).text = "6641234567"
        form.findViewById<TextView>(R.id.termsCheckbox).performClick()
        // Runs queued main-looper work from the edits before register is clicked.
        start.idle()
        form.findViewById<TextView>(R.id.registerButton).performClick()

        val sms = await { shadowOf(form).nextStartedActivityForResult }
        // The session token saved during registration is the key under which the backend records
        // the SMS code.
        val token = app.component!!.sessionStore.getToken()!!
        val smsScreen = Robolectric.buildActivity(SmsCodeActivity::class.java, sms.intent).setup().get()
        waitUntil { backend.codeSentTo(token) != null }
        smsScreen.findViewById<PinEntryEditText>(R.id.etPinEntry).setText(backend.codeSentTo(token))
        waitUntil { smsScreen.isFinishing }
        shadowOf(form).receiveResult(sms.intent, shadowOf(smsScreen).resultCode, null)

        assertLandsOnTheMap(form)
        // Reads the user back from the backend to check that the social account was stored with
        // type GOOGLE.
        assertEquals("GOOGLE", app.getTaxiBackendApi().getUser().blockingGet().socialMediaAccountData!!.type)
    }

    @Test
    fun aGoogleAccountWithoutAnEmailOpensTheFormSayingWhy() {
        val form = signInScreen().get()
        form.findViewById<TextView>(R.id.googleLoginButton).performClick()
        val google = shadowOf(form).nextStartedActivityForResult
        // Same answer as in the previous test, but the account JSON has no email field.
        val account = GoogleSignInAccount.zaa("""{"id":"g-78","tokenId":"google-token",
            "expirationTime":"${Long.MAX_VALUE / 2000}","obfuscatedIdentifier":"g-78","grantedScopes":[]}""")
        shadowOf(form).receiveResult(google.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))

        // the registration form opens, and a dialog says why it has no e-mail
        val dialog = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it is AlertDialog } }
        assertTrue(form.findViewById<TextView>(R.id.firstNameInput).isShown)
        assertTrue(dialog.window!!.decorView.texts().contains("No e-mail address"))
    }

    @Test
    fun anAmazonSignInOfAKnownCustomerSignsIn() {
        // The account is registered with a verified phone so that this sign-in does not stop at
        // the SMS screen.
        verifiedAccount("max@example.com")
        val screen = signInScreen()
        screen.get().findViewById<TextView>(R.id.amazonLoginButton).performClick()
        // the Custom Tab opens the backend's Amazon page, which sends the browser back to the app
        val page = shadowOf(screen.get()).nextStartedActivity.dataString!!
        // The page URL carries request_id, which ties the later callback to this sign-in; the test
        // then checks that the served page contains it.
        val requestId = Uri.parse(page).getQueryParameter("request_id")
        assertTrue(URL(page).readText().contains(requestId!!))
        // Plays Amazon returning to the backend with the user's e-mail (its @ URL-encoded) and
        // name for the same request_id.
        val answer = URL(backend.url() + "auth/amazon/callback?request_id=$requestId&email_address=max%40example.com&name=Max+Muster").readText()
        // The backend's answer links back to the app. The first href is taken and its HTML-escaped
        // ampersands restored to build the VIEW intent.
        val callback = Intent(Intent.ACTION_VIEW, Uri.parse(Regex("href=\"([^\"]+)\"").find(answer)!!.groupValues[1].replace("&amp;", "&")))
        // Confirms that the manifest routes the callback link to the sign-in screen before
        // delivering it.
        assertEquals(RegisterSignInActivity::class.java.name, app.packageManager.resolveActivity(callback, 0)!!.activityInfo.name)

        // Delivers the link to the already open screen through onNewIntent, as a browser returning
        // to a running activity would.
        screen.newIntent(callback)

        assertLandsOnTheMap(screen.get())
        assertTrue(app.userManager().isLoggedIn())
    }

    /** An account with a verified phone number, kept by the backend only. */
    private fun verifiedAccount(email: String) {
        // Registers through the API, which stores the session token, then requests an SMS code and
        // submits the one the backend recorded for that token.
        val api = app.getTaxiBackendApi()
        api.register(SignUpData().apply {
            userData = UserData().apply {
                firstName = "Max"; lastName = "Muster"; this.email = email; setPassword("secret1")
                setUserPhoneNumber(UserPhoneNumber("+43", "6649876543"))
            }
        }).blockingGet()
        // Read after register has stored the token and before the code is looked up under it.
        val token = app.component!!.sessionStore.getToken()!!
        api.requestVerification(RequestVerificationData().apply { setVerificationType("SMS") }).blockingAwait()
        api.submitVerification(SubmitVerificationData().apply {
            setVerificationType("SMS"); setVerificationCode(backend.codeSentTo(token))
        }).blockingAwait()
    }
}
