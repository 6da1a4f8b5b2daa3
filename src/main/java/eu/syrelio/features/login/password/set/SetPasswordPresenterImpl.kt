/*
 * Validates the new password locally and sends it to the backend, reporting the outcome to the
 * shared password view. Network failures and backend errors reach the view as different calls.
 */
package eu.syrelio.features.login.password.set

import eu.syrelio.api.client.taxibackend.RetrofitException
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.api.model.signup.UserRequest
import io.reactivex.android.schedulers.AndroidSchedulers

class SetPasswordPresenterImpl(
    private val view: PasswordResetView,
    private val passwordSettings: PasswordSettings,
    private val api: TaxiBackendApi
) : SetPasswordPresenter {

    /**
     * Both conditions must hold. For "abcdef" and "abcdef" the result is true, because the length
     * 6 meets the minimum, while "abc" repeated is too short.
     */
    override fun arePasswordsValid(password: String, confirmation: String): Boolean =
        password == confirmation && passwordSettings.isValid(password)

    override fun savePassword(userData: UserData) {
        // The caller must fill userData with the passwords. It is sent as given.
        api.changePassword(UserRequest().apply { setUserData(userData) })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.onPasswordChanged() }, ::onError)
    }

    /**
     * Only the NETWORK kind counts as missing connection. Every other error, including HTTP
     * errors, goes to showError.
     */
    private fun onError(error: Throwable) {
        if (error is RetrofitException && error.kind == RetrofitException.ErrorKind.NETWORK) {
            view.showNoConnection()
        } else {
            view.showError((error as? RetrofitException)?.backendError)
        }
    }
}
