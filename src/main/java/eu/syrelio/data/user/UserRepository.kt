package eu.syrelio.data.user

import com.jakewharton.rxrelay2.BehaviorRelay
import eu.syrelio.api.model.user.User
import eu.syrelio.resource.Resource
import io.reactivex.Observable

/**
 * Holds the user of one account, as stored in its [UserCache]. [onLoginCompleted] makes the
 * account the signed-in one.
 */
class UserRepository(private val cache: UserCache, private val onLoginCompleted: () -> Unit) {

    /** The current user; it has no value while nobody is signed in. */
    val userState: BehaviorRelay<User> = BehaviorRelay.create()

    private val resource = BehaviorRelay.createDefault<Resource<User>>(Resource.Empty())

    init {
        cache.user()?.let { publish(it) }
    }

    /** The user as a resource, now and on each change. */
    val data: Observable<Resource<User>> get() = resource

    fun getUser(): Resource<User> = resource.value!!

    fun currentUser(): Resource<User> = getUser()

    fun cache(): UserCache = cache

    /** Stores the user of this account and shows it to everyone who watches it. */
    fun saveUser(user: User) {
        cache.save(user)
        publish(user)
    }

    /** The sign-in is finished (after the phone check, where one is asked for). */
    fun completeLogin() = onLoginCompleted()

    private fun publish(user: User) {
        userState.accept(user)
        resource.accept(Resource.Success(user))
    }
}
