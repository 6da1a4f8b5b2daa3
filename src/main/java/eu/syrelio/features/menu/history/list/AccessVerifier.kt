package eu.syrelio.features.menu.history.list

import eu.syrelio.user.UserManager
import io.reactivex.Completable

/** Lets the order history open only for a signed-in user. */
class AccessVerifier(private val userManager: UserManager) {

    fun verifyAccess(): Completable = Completable.fromAction {
        check(userManager.isLoggedIn()) { "Not signed in" }
    }
}
