/*
 * Tests the profile's personal-data form and its billing address against the stub backend, as a
 * signed-in user. Each screen is opened by clicking its button in the profile overview and
 * building the activity from the intent that click started. leave presses back on the form and
 * returns the dialog asking whether to save changes, if one appeared. The checks read the user
 * back from the backend, and for names also from the reopened form and the drawer header.
 */
package eu.syrelio.features.profile.overview

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.navigation.NavigationView
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.features.login.register.RegistrationManager
import eu.syrelio.features.login.signin.RegisterSignInActivity
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.profile.paymentaddress.PaymentAddressActivity
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.texts
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The profile's personal data (with the question to save changes) and billing address, through the App and the stub backend. */
@RunWith(RobolectricTestRunner::class)
class ProfileDataTest {

    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * Started when the test instance is created, before signIn runs.
     */
    private val backend = StubBackend.start()
    private val api get() = app.getTaxiBackendApi()
    /**
     * Lazy, so the profile screen is built only on first use, after signIn has run.
     */
    private val profile by lazy { Robolectric.buildActivity(ProfileOverviewActivity::class.java).setup().get() }

    @Before
    fun signIn() {
        // RegistrationManager is a shared instance, so a draft left by an earlier test is cleared
        // first.
        RegistrationManager.getInstance().clear() // no registration draft of an earlier test
        HomeStart(app, backend).signIn()
    }

    @After
    fun stopBackend() = backend.stop()

    private fun <T : Activity> open(button: Int, type: Class<T>): T {
        profile.findViewById<View>(button).performClick()
        return Robolectric.buildActivity(type, shadowOf(profile).nextStartedActivity).setup().get()
    }

    private fun leave(form: RegisterSignInActivity): AlertDialog? {
        form.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Returns null when no dialog tagged changed_data was shown, as happens for an unchanged
        // form.
        return (form.supportFragmentManager.findFragmentByTag("changed_data") as DialogFragment?)?.dialog as AlertDialog?
    }

    @Test
    fun leavingChangedPersonalDataAsksWhetherToSaveThem() {
        val unchanged = open(R.id.btPersonalData, RegisterSignInActivity::class.java)
        assertEquals("Personal data", unchanged.title)
        assertEquals(View.GONE, unchanged.findViewById<View>(R.id.switchToLoginContainer).visibility)
        // Unchanged data need no question, and back simply closes the form.
        assertNull(leave(unchanged))
        assertTrue(unchanged.isFinishing)

        val cancelled = open(R.id.btPersonalData, RegisterSignInActivity::class.java)
        cancelled.findViewById<EditText>(R.id.lastNameInput).setText("Lang")
        // The negative button leaves without saving, so the last name at the backend keeps its old
        // value.
        leave(cancelled)!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cancelled.isFinishing)
        assertEquals("Lee", api.getUser().blockingGet().lastName)

        val invalid = open(R.id.btPersonalData, RegisterSignInActivity::class.java)
        invalid.findViewById<EditText>(R.id.firstNameInput).setText("")
        // Saving an empty first name is refused: the Missing data dialog shows and the form stays
        // open.
        leave(invalid)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(missingDataShown())
        assertFalse(invalid.isFinishing)

        val saved = open(R.id.btPersonalData, RegisterSignInActivity::class.java)
        // The terms box, country code and phone number are set here as well, just as in the form
        // test below, where the save succeeds.
        saved.findViewById<CheckBox>(R.id.termsCheckbox).isChecked = true
        saved.findViewById<EditText>(R.id.lastNameInput).setText("Lang")
        saved.findViewById<Spinner>(R.id.phoneCodeSpinner).setSelection(1) // Austria
        saved.findViewById<EditText>(R.id.phoneNumberInput).setText("6641234567")
        leave(saved)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { api.getUser().blockingGet().lastName == "Lang" }
    }

    /**
     * Reads the texts of the latest dialog's window; the casts fail the test if that dialog is not
     * an AlertDialog.
     */
    private fun missingDataShown() = (ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView.texts().contains("Missing data")

    @Test
    fun theFormsButtonRefusesAnEmptyLastNameThenSavesTheNewNamesShownInTheProfileAndTheDrawer() {
        // The maps screen is launched first so that its drawer header can be checked for the new
        // names.
        val home = HomeStart(app, backend).launch().get()
        val form = open(R.id.btPersonalData, RegisterSignInActivity::class.java)
        form.findViewById<Spinner>(R.id.phoneCodeSpinner).setSelection(1) // Austria
        form.findViewById<EditText>(R.id.phoneNumberInput).setText("6641234567")
        form.findViewById<CheckBox>(R.id.termsCheckbox).isChecked = true
        form.findViewById<EditText>(R.id.lastNameInput).setText("")
        // With an empty last name, the button shows Missing data instead of saving.
        form.findViewById<View>(R.id.registerButton).performClick()
        assertTrue(missingDataShown())

        form.findViewById<EditText>(R.id.firstNameInput).setText("Eve")
        form.findViewById<EditText>(R.id.lastNameInput).setText("Moss")
        form.findViewById<View>(R.id.registerButton).performClick()
        waitUntil { api.getUser().blockingGet().lastName == "Moss" }
        assertEquals("Eve", api.getUser().blockingGet().firstName)

        val header = home.findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
        // The drawer header picks up the new name, with first and last name joined by a space.
        waitUntil { header.findViewById<TextView>(R.id.user_name).text.toString() == "Eve Moss" }
        val again = open(R.id.btPersonalData, RegisterSignInActivity::class.java)
        assertEquals(listOf("Eve", "Moss"), listOf(R.id.firstNameInput, R.id.lastNameInput)
                .map { again.findViewById<EditText>(it).text.toString() })
    }

    @Test
    fun theBillingAddressIsSavedAtTheBackendAndShownWhenReopened() {
        val address = open(R.id.btPaymentAddress, PaymentAddressActivity::class.java)
        // The save item is read from the options menu; it becomes enabled only after a field
        // changes, hence the wait.
        val save = shadowOf(address).optionsMenu.findItem(R.id.menuSave)
        address.findViewById<EditText>(R.id.etStreetName).setText("Ring")
        waitUntil { save.isEnabled }
        shadowOf(address).clickMenuItem(R.id.menuSave)

        waitUntil { address.isFinishing }
        // The street is read back from the backend, then from a reopened address screen.
        assertEquals("Ring", api.getUser().blockingGet().paymentAddress!!.street)
        assertEquals("Ring", open(R.id.btPaymentAddress, PaymentAddressActivity::class.java)
                .findViewById<EditText>(R.id.etStreetName).text.toString())
    }
}
