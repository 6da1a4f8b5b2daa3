package eu.syrelio.common

import java.util.Locale

/** The device's language as a two-letter code, e.g. "de", as the backend's URLs take it. */
class LanguageHelper {

    fun getLanguage(): String = Locale.getDefault().language

    val defaultLanguageIso2Code: String get() = getLanguage()
}
