/*
 * Two calls that take the edited UserData, one to save it and one to send it.
 */
package eu.syrelio.features.login.signin

import eu.syrelio.api.model.signup.UserData

interface UserDataPresenter {

    fun saveUserData(userData: UserData)

    fun sendUserData(userData: UserData)
}
