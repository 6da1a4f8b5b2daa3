/*
 * Tests the SMS code screen against a StubBackend, with a user signed in whose login still waits
 * for the phone check. The token from SessionStore keys the code the backend records once the
 * screen requests it, so each test first waits for that code. One test delivers it as an
 * SmsRetriever broadcast and expects verification and a completed login. The other types a wrong
 * code and expects the backend's error in a dialog, with the screen left open and the user still
 * logged out.
 */
package eu.syrelio.features.login.smscode

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alimuzaffar.lib.pin.PinEntryEditText
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.api.model.user.UserPhoneNumber
import eu.syrelio.storage.SessionStore
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.codeSentTo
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SmsCodeTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private lateinit var backend: StubBackend
    private lateinit var token: String

    @Before
    fun signUpWithAPhoneNumber() {
        backend = StubBackend.start()
        // signed in, but the login waits for the phone check
        HomeStart(app, backend).signIn(complete = false) { setUserPhoneNumber(UserPhoneNumber("+43", "6641234567")) }
        // Read after signIn, which stores the session token that codeSentTo looks up.
        token = SessionStore(app).getToken()!!
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun theCodeFromTheSmsVerifiesThePhoneAndCompletesTheLogin() {
        val screen = Robolectric.buildActivity(SmsCodeActivity::class.java, SmsCodeActivity.createRegisterIntent(app, "+43 6641234567")).setup().get()
        // Opening the screen leads to the code request; until the backend records it, codeSentTo
        // returns null.
        waitUntil { backend.codeSentTo(token) != null }

        // Mimics the SMS Retriever broadcast, with a success status and a message containing the
        // code.
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your code is ${backend.codeSentTo(token)}\nFA+9qCX9VSu"))
        waitUntil { screen.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(app.userManager().isLoggedIn())
        // Checks both the locally stored user and the backend's copy.
        assertTrue(app.userRepository().getUser().data!!.isPhoneNumberVerified)
        assertTrue(app.getTaxiBackendApi().getUser().blockingGet().isPhoneNumberVerified)
    }

    @Test
    fun aWrongCodeShowsTheBackendsError() {
        val screen = Robolectric.buildActivity(SmsCodeActivity::class.java, SmsCodeActivity.createRegisterIntent(app, "+43 6641234567")).setup().get()
        waitUntil { backend.codeSentTo(token) != null }
        val code = backend.codeSentTo(token)!!
        // Changes only the first digit, adding one modulo ten: for example, a leading 9 becomes 0
        // and a leading 3 becomes 4. The result therefore always differs from the code and keeps
        // its length.
        val wrong = ((code[0] - '0' + 1) % 10).toString() + code.substring(1)

        screen.findViewById<PinEntryEditText>(R.id.etPinEntry).setText(wrong)
        // (without Play services on the device, Play's own dialog asks to install them)
        waitUntil { ShadowDialog.getShownDialogs().any { it is AlertDialog } }

        // single() also asserts that exactly one AlertDialog was shown.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().single()
        assertEquals("The code is wrong.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(screen.isFinishing)
        assertFalse(app.userManager().isLoggedIn())
    }
}
