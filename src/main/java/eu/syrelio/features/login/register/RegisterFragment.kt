/*
 * Builds RegisterFragment instances for the plain register, payment and profile-completion flows;
 * each factory writes its own boolean flags into the fragment's arguments bundle. The shared base
 * class reads the flags and the screen mode, which is 2 here and 1 in SignInFragment.
 */
package eu.syrelio.features.login.register

import android.os.Bundle
import eu.syrelio.api.model.signup.UserBasicData
import eu.syrelio.features.login.signin.BaseSignInRegisterFragment

class RegisterFragment : BaseSignInRegisterFragment() {

    override fun getScreenMode(): Int = 2

    companion object {

        fun newRegisterWithUserData(userData: UserBasicData?): RegisterFragment {
            val fragment = RegisterFragment()
            // A freshly built fragment has no arguments yet, so a new bundle is created and
            // attached before any flag is written.
            val args = fragment.arguments ?: Bundle().also { fragment.arguments = it }
            args.putParcelable("userData", userData)
            // Set to false explicitly, so this flag is present in this bundle as well as in the
            // payment one.
            args.putBoolean("isPayment", false)
            return fragment
        }

        fun newPaymentInstance(): RegisterFragment {
            val fragment = RegisterFragment()
            val args = fragment.arguments ?: Bundle().also { fragment.arguments = it }
            args.putBoolean("isPayment", true)
            return fragment
        }

        fun newFullProfileCompletionInstance() : RegisterFragment {
            val fragment = RegisterFragment()
            val args = fragment.arguments ?: Bundle().also { fragment.arguments = it }
            // The full variant sets both completion flags, while newProfileCompletionInstance sets
            // only isProfileCompletion.
            args.putBoolean("isPhoneNumberCompletion", true)
            args.putBoolean("isProfileCompletion", true)
            return fragment
        }

        fun newProfileCompletionInstance() : RegisterFragment {
            val fragment = RegisterFragment()
            val args = fragment.arguments ?: Bundle().also { fragment.arguments = it }
            args.putBoolean("isProfileCompletion", true)
            return fragment
        }

    }

}
