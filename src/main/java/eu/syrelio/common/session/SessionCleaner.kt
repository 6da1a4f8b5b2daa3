package eu.syrelio.common.session

import eu.syrelio.api.model.user.User
import eu.syrelio.user.UserManager

/**
 * Sets the signed-in account's user, or with null ends its session (logout).
 */
class SessionCleaner(private val userManager: UserManager) {

    fun setUser(user: User?) {
        if (user == null) userManager.logout() else userManager.getSession().getUserRepository().saveUser(user)
    }
}
