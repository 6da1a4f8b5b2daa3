package eu.syrelio.storage

import android.content.Context

/**
 * Small things the app remembers about what the user has already seen.
 */
class AppPreferences(context: Context) {

    private val preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE)

    /** Whether the active-order sheet has been shown once (its drag hint runs until then). */
    var isActiveOrderShown: Boolean
        get() = preferences.getBoolean("active_order_shown", false)
        set(value) = preferences.edit().putBoolean("active_order_shown", value).apply()
}
