package eu.syrelio.features.settings.locale

import android.content.Context
import android.content.res.Configuration
import eu.syrelio.common.LocaleSettings
import java.util.Locale

object LocaleHelper {

    /** The locale the user picked (see [LocaleSettings]), or [Locale.ROOT] for the device's language. */
    fun savedLocale(context: Context): Locale =
        context.getSharedPreferences(LocaleSettings.PREFERENCES, Context.MODE_PRIVATE)
            .getString(LocaleSettings.KEY, null)?.let(Locale::forLanguageTag) ?: Locale.ROOT

    /**
     * [base] in the [savedLocale], as the app and its screens attach it, which also becomes the
     * default locale (the language sent to the backend and to Google); the device's language
     * leaves both as they are.
     */
    fun wrap(base: Context): Context = savedLocale(base).takeIf { it != Locale.ROOT }?.also(Locale::setDefault)
        ?.let { base.createConfigurationContext(Configuration(base.resources.configuration).apply { setLocale(it) }) } ?: base

    /** The [available] locales whose language is one of [languages], without script or variant. */
    fun supportedLocales(available: Array<Locale>, languages: Array<String>): List<Locale> =
        available.filter { it.language in languages && it.script.isEmpty() && it.variant.isEmpty() }
            .map { Locale(it.language, it.country) }
            .distinct()
}
