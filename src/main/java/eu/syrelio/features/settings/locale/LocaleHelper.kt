package eu.syrelio.features.settings.locale

import android.content.Context
import eu.syrelio.common.LocaleSettings
import java.util.Locale

object LocaleHelper {

    /** The locale the user picked (see [LocaleSettings]), or [Locale.ROOT] for the device's language. */
    fun savedLocale(context: Context): Locale =
        context.getSharedPreferences(LocaleSettings.PREFERENCES, Context.MODE_PRIVATE)
            .getString(LocaleSettings.KEY, null)?.let(Locale::forLanguageTag) ?: Locale.ROOT

    /** The [available] locales whose language is one of [languages], without script or variant. */
    fun supportedLocales(available: Array<Locale>, languages: Array<String>): List<Locale> =
        available.filter { it.language in languages && it.script.isEmpty() && it.variant.isEmpty() }
            .map { Locale(it.language, it.country) }
            .distinct()
}
