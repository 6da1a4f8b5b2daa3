package eu.syrelio.features.login.signin

import eu.syrelio.api.model.BackendError
import eu.syrelio.api.model.signup.UserData

/**
 * The view of [SignInPresenter] (quick sign-up on the welcome screen).
 */
interface SignInView {

    fun onUserLoggedIn(user: UserData)

    fun onUserUnsupported(user: UserData)

    fun onUserInvalidState(user: UserData)

    fun showError(error: BackendError)

    fun showConnectionError()

    fun showProgress()

    fun hideProgress()
}
