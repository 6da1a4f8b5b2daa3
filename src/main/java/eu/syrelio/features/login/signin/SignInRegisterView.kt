package eu.syrelio.features.login.signin

import eu.syrelio.api.model.BackendError
import eu.syrelio.api.model.signup.UserBasicData
import eu.syrelio.api.model.signup.UserData

/**
 * The sign-in and registration form, as its presenters see it.
 */
interface SignInRegisterView : PhoneNumberView {

    /** Registered (or signed in with the phone check still to do). */
    fun onRegisterSuccess(registeredUserData: UserData)

    /** Signed in, nothing left to do. */
    fun onRegisterComplete(registeredUserData: UserData)

    /** A backend error; null when the backend could not be reached. */
    override fun onBackendError(error: BackendError?)

    /** The account's e-mail address is not verified yet. */
    fun onEmailResult(registeredUserData: UserData)

    /** A social account without a complete profile: the form is prefilled with its data. */
    fun onUserBasicDataLoaded(userData: UserBasicData)

    fun onSocialUserSaved(registeredUserData: UserData)

    fun onSocialUserUpdated(userData: UserData)

    fun showSocialNoEmailDialog()

    fun showProgress()

    fun hideProgress()

    fun onFinishRequested()
}
