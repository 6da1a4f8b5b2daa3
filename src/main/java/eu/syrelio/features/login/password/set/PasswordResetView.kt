package eu.syrelio.features.login.password.set

import eu.syrelio.api.model.BackendError
import eu.syrelio.api.model.signup.password.PasswordResetResult

/**
 * The view of the password screens: resetting a forgotten password and setting a new one.
 */
interface PasswordResetView {

    /** A null error stands for an unexpected failure. */
    fun showError(error: BackendError?)

    fun showNoConnection()

    fun onPasswordChanged()

    fun onResetResult(resetResult: PasswordResetResult)
}
