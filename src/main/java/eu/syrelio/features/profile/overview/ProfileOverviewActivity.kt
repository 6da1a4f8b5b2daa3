/*
 * Shows the profile screen with three buttons. Personal data opens the registration form for
 * completing user data. The billing address opens PaymentAddressActivity. The password button
 * opens a dialog, and the choice made there reaches this activity through the listener it
 * implements, which starts the set-password or the reset-password screen.
 */
package eu.syrelio.features.profile.overview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import eu.syrelio.R
import eu.syrelio.App
import eu.syrelio.common.base.BaseActivity2
import eu.syrelio.features.login.password.reset.ResetPasswordActivity
import eu.syrelio.features.login.password.set.SetPasswordActivity
import eu.syrelio.features.login.signin.RegisterSignInActivity
import eu.syrelio.features.profile.overview.dialogs.PasswordChangeSelectionDialog
import eu.syrelio.features.profile.paymentaddress.PaymentAddressActivity

/**
 * The signed-in user's profile: the personal data, edited on the registration form, the billing
 * address, and the password, which PasswordChangeSelectionDialog lets the user change or reset.
 */
class ProfileOverviewActivity : BaseActivity2(), PasswordChangeSelectionDialog.PasswordChangeSelectionListener {

    /**
     * After a configuration change the fragment manager restores a dialog that was showing, but
     * not its listener. So onCreate finds the dialog again by TAG_PASSWORD and gives it this
     * activity as listener once more.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_overview)
        enableHomeAsUp()
        (supportFragmentManager.findFragmentByTag(TAG_PASSWORD) as PasswordChangeSelectionDialog?)?.setListener(this)

        findViewById<View>(R.id.btPersonalData).setOnClickListener {
            // for a result, so that the form goes back here once it is saved
            startActivityForResult(RegisterSignInActivity.createCompleteUserDataIntent(this), REQUEST_PERSONAL_DATA)
        }
        findViewById<View>(R.id.btPaymentAddress).setOnClickListener {
            startActivity(PaymentAddressActivity.createIntent(this))
        }
        findViewById<View>(R.id.btPassword).setOnClickListener {
            PasswordChangeSelectionDialog.newInstance().apply { setListener(this@ProfileOverviewActivity) }
                .show(supportFragmentManager, TAG_PASSWORD)
        }
    }

    override fun onPasswordChange() = startActivity(SetPasswordActivity.createIntent(this, null))

    /**
     * The current user's email is handed to the reset screen. With no current user, the email
     * passed is null.
     */
    override fun onPasswordReset() =
        startActivity(ResetPasswordActivity.createIntent(this, App.get().userManager().currentUser().get()?.email))

    companion object {
        // The dialog's fragment tag. It is used both to show the dialog and to find it again in
        // onCreate.
        private const val TAG_PASSWORD = "password"
        private const val REQUEST_PERSONAL_DATA = 1

        fun createIntent(context: Context) = Intent(context, ProfileOverviewActivity::class.java)
    }
}
