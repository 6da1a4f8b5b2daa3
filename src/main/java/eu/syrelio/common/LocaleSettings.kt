package eu.syrelio.common

import android.content.Context
import java.util.Locale

/**
 * The language the user picked for the app, kept in the shared preferences [PREFERENCES] under
 * [KEY] as a language tag; none means the device's language.
 */
object LocaleSettings {

    const val PREFERENCES = "locale_settings"
    const val KEY = "locale"

    fun setLocale(context: Context, locale: Locale?) {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
        if (locale == null) preferences.remove(KEY) else preferences.putString(KEY, locale.toLanguageTag())
        preferences.apply()
    }
}
