package eu.syrelio.data.user

import com.jakewharton.rxrelay2.BehaviorRelay
import eu.syrelio.api.model.user.User

/**
 * Holds the signed-in user.
 */
class UserRepository {

    /** The current user; it has no value while nobody is signed in. */
    val userState: BehaviorRelay<User> = BehaviorRelay.create()
}
