/*
 * Covers the password reset and change screens, with a user already signed in through HomeStart
 * against a fresh StubBackend per test. Each test triggers the screen's action and waits on the
 * main looper for the backend's answer. It then checks the dialog or the result and that the
 * screen finishes. The change test proves its effect by signing in to the backend with the new
 * password.
 */
package eu.syrelio.features.login.password

import android.app.Activity
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.api.model.signup.UserRequest
import eu.syrelio.features.login.password.reset.ResetPasswordActivity
import eu.syrelio.features.login.password.set.SetPasswordActivity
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PasswordTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private lateinit var backend: StubBackend

    @Before
    fun signIn() {
        backend = StubBackend.start()
        // Registers and signs in a user with password secret1, which the change test types as the
        // old password.
        HomeStart(app, backend).signIn()
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aResetRequestShowsTheBackendsAnswer() {
        val screen = Robolectric.buildActivity(ResetPasswordActivity::class.java,
            ResetPasswordActivity.createIntent(app, "ann@example.com")).setup().get()

        screen.findViewById<Button>(R.id.resetButton).performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("A new password was sent to ann@example.com.",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The screen is expected to finish only after the dialog is confirmed, so finishing is
        // awaited after this click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { screen.isFinishing }
    }

    @Test
    fun theTypedOldPasswordLetsTheNewOneBeSet() {
        val screen = Robolectric.buildActivity(SetPasswordActivity::class.java,
            SetPasswordActivity.createIntent(app, null)).setup().get()

        screen.findViewById<EditText>(R.id.oldPasswordEdit).setText("secret1")
        screen.findViewById<EditText>(R.id.passwordEdit).setText("secret2")
        screen.findViewById<EditText>(R.id.confirmEdit).setText("secret2")
        shadowOf(screen).clickMenuItem(R.id.menuSave)
        waitUntil { screen.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // blockingGet throws if the backend rejects the credentials, so this call itself asserts
        // that secret2 is now the password.
        app.getTaxiBackendApi().signIn(UserRequest().apply {
            setUserData(UserData().apply {
                email = "ann@example.com"
                setPassword("secret2")
            })
        }).blockingGet()
    }
}
