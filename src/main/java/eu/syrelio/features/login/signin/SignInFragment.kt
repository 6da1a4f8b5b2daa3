/*
 * Sign-in counterpart of RegisterFragment: it reports screen mode 1, and its factory only makes
 * sure an empty arguments bundle is attached.
 */
package eu.syrelio.features.login.signin

import android.os.Bundle

class SignInFragment : BaseSignInRegisterFragment() {
    override fun getScreenMode(): Int = 1

    companion object {

        fun newInstance(): SignInFragment {
            val fragment = SignInFragment()
            fragment.arguments?.run {  } ?: Bundle().also { fragment.arguments = it }
            return fragment
        }

    }

}
