package eu.syrelio.features.maps.rating

import android.content.Context

/**
 * What the user answered to the prompt to rate the app in the store: rated, or asked again
 * [POSTPONE_DAYS] later.
 */
class PromptStorage(context: Context) {

    private val preferences = context.getSharedPreferences("rate_app_prompt", Context.MODE_PRIVATE)

    fun postpone() {
        preferences.edit().putLong(KEY_POSTPONED_UNTIL, System.currentTimeMillis() + POSTPONE_DAYS * DAY_MILLIS).apply()
    }

    fun markAsRated() {
        preferences.edit().putBoolean(KEY_RATED, true).apply()
    }

    /** Whether to ask now: not rated, and not asked again later for a time still to come. */
    val isDue: Boolean
        get() = !preferences.getBoolean(KEY_RATED, false) && preferences.getLong(KEY_POSTPONED_UNTIL, 0) <= System.currentTimeMillis()

    private companion object {
        const val KEY_RATED = "rated"
        const val KEY_POSTPONED_UNTIL = "postponed_until"
        const val POSTPONE_DAYS = 30L
        const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}
