package eu.syrelio.features.login.password.set

import eu.syrelio.api.model.signup.UserData

interface SetPasswordPresenter {

    /** The password follows the rules and the confirmation repeats it. */
    fun arePasswordsValid(password: String, confirmation: String): Boolean

    /** Sends the new password (and the old one, if the account has one). */
    fun savePassword(userData: UserData)
}
