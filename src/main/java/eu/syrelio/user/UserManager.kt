package eu.syrelio.user

import android.content.Context
import android.content.SharedPreferences
import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.moshi.Moshi
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.user.User
import eu.syrelio.common.session.SessionCleaner
import eu.syrelio.data.user.UserCache
import eu.syrelio.data.user.UserRepository
import eu.syrelio.session.UserSession
import eu.syrelio.storage.SessionStore
import io.reactivex.Observable
import javax.inject.Provider

/**
 * The accounts signed in on this device, each kept under its account name, and the one in use.
 * The session store holds the token and user id of the account in use.
 */
class UserManager(
    private val context: Context,
    private val sessionStore: SessionStore,
    moshi: Moshi,
    private val api: Provider<TaxiBackendApi>
) {
    private val userAdapter = moshi.adapter(User::class.java)
    private val preferences: SharedPreferences = context.getSharedPreferences("accounts", Context.MODE_PRIVATE)
    private val repositories = HashMap<String, UserRepository>()
    private val accounts = BehaviorRelay.createDefault(preferences.getStringSet(KEY_ACCOUNTS, emptySet())!!.toSet())
    private val sessionCleaner = SessionCleaner(this)
    private var session = sessionFor(sessionStore.getUserId())

    fun getSession(): UserSession = session

    /** An account is in use and has its session token (a sign-in alone is not enough). */
    fun isLoggedIn(): Boolean = sessionStore.getUserId() != null && sessionStore.getToken() != null

    fun currentUser(): Provider<User?> = Provider { session.getUserRepository().userState.value }

    /** The account names signed in on this device. */
    fun accounts(): Observable<Set<String>> = accounts

    fun repositoryFor(identity: String): UserRepository = repositories.getOrPut(identity) {
        UserRepository(UserCache(context.getSharedPreferences("account_$identity", Context.MODE_PRIVATE), userAdapter)) {
            switchAccount(identity)
        }
    }

    /**
     * Keeps the session [token] of [user]'s account. Its session is the current one from now on,
     * so that the steps of the sign-in (the SMS code) reach its user; the account is in use (signed
     * in) once its repository's completeLogin() is called.
     */
    fun signIn(token: String, user: User): UserRepository {
        val repository = repositoryFor(user.mbAccountName)
        repository.cache().saveToken(token)
        repository.saveUser(user)
        session = sessionFor(user.mbAccountName)
        return repository
    }

    fun switchAccount(identity: String) {
        saveAccounts(accounts.value!! + identity)
        sessionStore.setUserId(identity)
        sessionStore.setToken(repositoryFor(identity).cache().token())
        session = sessionFor(identity)
    }

    /** Ends the session of the account in use and forgets the account. */
    fun logout() {
        sessionStore.getUserId()?.let {
            repositoryFor(it).cache().clear()
            repositories.remove(it)
            saveAccounts(accounts.value!! - it)
        }
        sessionStore.setToken(null)
        sessionStore.setUserId(null)
        session = sessionFor(null)
    }

    private fun sessionFor(identity: String?): UserSession = UserSession(
        if (identity == null) UserRepository(UserCache(context.getSharedPreferences("account", Context.MODE_PRIVATE), userAdapter).apply { clear() }) {}
        else repositoryFor(identity),
        sessionCleaner,
        api
    )

    private fun saveAccounts(identities: Set<String>) {
        preferences.edit().putStringSet(KEY_ACCOUNTS, identities).apply()
        accounts.accept(identities)
    }

    private companion object {
        const val KEY_ACCOUNTS = "accounts"
    }
}
