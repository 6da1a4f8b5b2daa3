package eu.syrelio.features.login.signin

import eu.syrelio.api.model.signup.UserData

interface SignInRegisterPresenter {

    fun signIn(email: String, password: String)

    fun register(userData: UserData, socialUserId: String?)

    /** Drops the answers of requests still running. */
    fun detach()
}
