/*
 * Sends a password reset request for an e-mail address. The backend's result or error goes to the
 * view on the main thread.
 */
package eu.syrelio.features.login.password.reset

import eu.syrelio.api.client.taxibackend.RetrofitException
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.api.model.signup.UserRequest
import eu.syrelio.features.login.password.set.PasswordResetView
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Asks the backend to reset the password of an e-mail address; its answer goes to the view.
 */
class ResetPasswordPresenter(private val view: PasswordResetView, private val api: TaxiBackendApi) {

    fun requestReset(email: String) {
        // The address is wrapped in UserData inside a UserRequest, which is the body shape the
        // reset call expects.
        val request = UserRequest().apply { setUserData(UserData().apply { this.email = email }) }
        // The subscription is not kept, so leaving the screen does not cancel the request.
        api.resetPassword(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(view::onResetResult) { error ->
                if (error is RetrofitException && error.kind == RetrofitException.ErrorKind.NETWORK) {
                    view.showNoConnection()
                } else {
                    // Errors that are not a RetrofitException, or carry no backend error, reach
                    // the view as null.
                    view.showError((error as? RetrofitException)?.backendError)
                }
            }
    }
}
