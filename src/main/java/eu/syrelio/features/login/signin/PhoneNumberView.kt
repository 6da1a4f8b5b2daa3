package eu.syrelio.features.login.signin

import eu.syrelio.api.model.BackendError
import eu.syrelio.api.model.signup.UserData

/**
 * The view of [UserDataPresenter]. Its screens answer under different names, so each callback
 * falls back to the next: a screen overrides the ones it shows.
 */
interface PhoneNumberView {

    fun onUserDataSaved(userData: UserData) {}

    /** Saved, and the phone number still has to be verified by SMS. */
    fun onUserDataSavedForValidation(userData: UserData) = onUserDataSaved(userData)

    fun onUserDataSent(userData: UserData) = onUserDataSaved(userData)

    fun onUserDataReceived(userData: UserData) {}

    fun onUserDataUpdated(userData: UserData) {}

    fun showError(error: BackendError) = onError(error)

    fun onError(error: BackendError) = onBackendError(error)

    fun onBackendError(error: BackendError?) {}

    /** The backend could not be reached. */
    fun onNetworkError() = showErrorDialog()

    fun showErrorDialog() {}
}
