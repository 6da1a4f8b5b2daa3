package eu.syrelio.features.signup.social.facebook

import eu.syrelio.features.login.signin.SignInRegisterView

interface FacebookLoginView : SignInRegisterView {

    /** A null message stands for a connection error. */
    fun onFacebookError(message: String?)
}
