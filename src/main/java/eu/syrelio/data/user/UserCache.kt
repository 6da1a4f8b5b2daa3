/*
 * Keeps one account's user, as JSON through the Moshi adapter, and its session token as two
 * strings in the given SharedPreferences. Writes use apply, so they reach disk asynchronously
 * while reads in the same process see them at once. clear wipes every key in that preferences
 * file, not only these two.
 */
package eu.syrelio.data.user

import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter
import eu.syrelio.api.model.user.User

/**
 * The stored state of one account: its user and its session token.
 */
class UserCache(private val preferences: SharedPreferences, private val adapter: JsonAdapter<User>) {

    /**
     * Returns null when nothing is stored; Moshi's fromJson can also return null, or throw on
     * malformed JSON.
     */
    fun user(): User? = preferences.getString(KEY_USER, null)?.let { adapter.fromJson(it) }

    fun token(): String? = preferences.getString(KEY_TOKEN, null)

    fun save(user: User) = preferences.edit().putString(KEY_USER, adapter.toJson(user)).apply()

    fun saveToken(token: String) = preferences.edit().putString(KEY_TOKEN, token).apply()

    fun clear() = preferences.edit().clear().apply()

    private companion object {
        const val KEY_USER = "user"
        const val KEY_TOKEN = "token"
    }
}
