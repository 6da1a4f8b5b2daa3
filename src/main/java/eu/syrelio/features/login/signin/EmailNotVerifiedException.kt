/*
 * IllegalStateException that carries a UserData instance for whoever catches it.
 */
package eu.syrelio.features.login.signin

import eu.syrelio.api.model.signup.UserData

class EmailNotVerifiedException(val userData: UserData): IllegalStateException()
