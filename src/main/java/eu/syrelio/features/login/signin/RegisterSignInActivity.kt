/*
 * Hosts either SignInFragment or a RegisterFragment in the vwContainer frame, chosen from the
 * extras set by the companion's intent builders. On a fresh start it builds the fragment and adds
 * it. After recreation it reuses the fragment the fragment manager restored, and reattaches itself
 * as listener of any ChangedDataDialogFragment still shown. Pressing back with unsaved changes
 * opens that dialog, whose callbacks either save through the fragment or finish. New intents pass
 * their data URI on to the fragment.
 */
package eu.syrelio.features.login.signin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.api.model.signup.UserBasicData
import eu.syrelio.common.base.BaseToolbarActivity
import eu.syrelio.features.login.register.RegisterFragment
import eu.syrelio.features.profile.overview.ChangedDataDialogFragment

class RegisterSignInActivity : BaseToolbarActivity(), ChangedDataDialogFragment.ChangedDataListener {

    private lateinit var fragment: BaseSignInRegisterFragment

    private fun createFragmentFromIntent() {
        val isPayment = intent.getBooleanExtra("payment", false)
        val isProfileCompletion = intent.getBooleanExtra("completeUserData", false)
        val isPhoneNumberCompletionFull = intent.getBooleanExtra("phoneNumberCompletionFull", false)
        // The branches are checked in order, so payment wins over completeUserData, which wins
        // over phoneNumberCompletionFull. For example, an intent carrying both payment and
        // completeUserData gets the payment instance. The intent extra names differ from the
        // fragment argument keys the factories write.
        fragment = when {
            isPayment -> RegisterFragment.newPaymentInstance()
            isProfileCompletion -> RegisterFragment.newProfileCompletionInstance()
            isPhoneNumberCompletionFull -> RegisterFragment.newFullProfileCompletionInstance()
            else -> {
                // A missing userData extra gives null, which is still stored in the arguments.
                val basicData: UserBasicData? = intent.getParcelableExtra("userData")
                RegisterFragment.newRegisterWithUserData(basicData)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_with_frame)
        setupToolbar()
        (supportFragmentManager.findFragmentByTag(TAG_CHANGED) as ChangedDataDialogFragment?)?.setListener(this)

        // After recreation the restored fragment is looked up by container id. Returning early
        // keeps a second fragment from being added on top of it.
        if (savedInstanceState != null) {
            fragment = supportFragmentManager.findFragmentById(R.id.vwContainer) as BaseSignInRegisterFragment
            return
        }
        // Every builder except createPlainIntent sets this extra through createRegisterIntent. A
        // plain intent therefore opens sign-in.
        if (intent.getBooleanExtra("register", false)) {
            setTitle(if (intent.getBooleanExtra("completeUserData", false)) R.string.profile_personal_data else R.string.title_register)
            createFragmentFromIntent()
            val registration = intent.getStringExtra("attribute_registration")
            // The registration attribute is added after the factory has run, and it may be null.
            val args: Bundle = fragment.arguments ?: Bundle().also { fragment.arguments = it }
            args.putString("attribute_registration", registration)
        } else {
            setTitle(R.string.title_signin)
            fragment = SignInFragment.newInstance()
        }
        supportFragmentManager.beginTransaction().run {
            add(R.id.vwContainer, fragment)
            commit()
        }
    }

    /** Leaving the user's own data with unsaved changes asks whether to save them first. */
    override fun onBackPressed() {
        // The fragment is lateinit, so the check avoids an exception if it was never assigned.
        if (::fragment.isInitialized && fragment.hasUnsavedChanges()) {
            ChangedDataDialogFragment.newInstance().apply { setListener(this@RegisterSignInActivity) }
                .show(supportFragmentManager, TAG_CHANGED)
        } else {
            super.onBackPressed()
        }
    }

    override fun onSave() = fragment.saveChanges()

    override fun onCancel() = finish()

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents without a data URI are ignored here.
        intent.data?.let(fragment::handleAmazonCallback)
    }

    companion object {
        private const val TAG_CHANGED = "changed_data"

        @JvmStatic
        fun createPlainIntent(context: Context) = Intent(context, RegisterSignInActivity::class.java)

        @JvmStatic
        @JvmOverloads
        fun createUserDataIntent(context: Context, basicUserData: UserBasicData? = null) =
                createRegisterIntent(context).putExtra("userData", basicUserData)

        @JvmStatic
        fun createCompleteUserDataIntent(context: Context): Intent = createRegisterIntent(context).putExtra("completeUserData", true)
        
        fun createPhoneCompletionIntent(context: Context): Intent = createRegisterIntent(context).putExtra("phoneNumberCompletionFull", true)

        @JvmStatic
        fun createRegisterIntent(context: Context) = Intent(context, RegisterSignInActivity::class.java)
                .putExtra("register", true)

        @JvmStatic
        fun createPaymentIntent(context: Context) = createRegisterIntent(context).putExtra("payment", true)

    }
}
