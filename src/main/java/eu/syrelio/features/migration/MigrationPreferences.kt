package eu.syrelio.features.migration

import android.content.SharedPreferences

/** The number of the last migration that ran, kept in [preferences]. */
class MigrationPreferences(private val preferences: SharedPreferences) {

    var lastVersion: Int
        get() = preferences.getInt(KEY, 0)
        set(value) = preferences.edit().putInt(KEY, value).apply()

    /** An install updated from a version that kept no number has run no migration yet. */
    fun ensureInitialized() {
        if (!preferences.contains(KEY)) lastVersion = 0
    }

    private companion object {
        const val KEY = "last_version"
    }
}
