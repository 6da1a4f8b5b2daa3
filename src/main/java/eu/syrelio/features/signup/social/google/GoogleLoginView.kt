/*
 * Receives Google or backend sign-in failures as text that is never null.
 */
package eu.syrelio.features.signup.social.google

import eu.syrelio.features.login.signin.SignInRegisterView

interface GoogleLoginView : SignInRegisterView {

    fun onGoogleError(message: String)
}
