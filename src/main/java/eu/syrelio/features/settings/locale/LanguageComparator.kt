/*
 * Orders language locales by each one's language name written in that same language, compared with
 * the given collator.
 */
package eu.syrelio.features.settings.locale

import java.text.Collator
import java.util.Comparator
import java.util.Locale

internal class LanguageComparator(private val collator: Collator) : Comparator<Locale> {

    override fun compare(locale1: Locale, locale2: Locale): Int {
        return collator.compare(locale1.getDisplayLanguage(locale1), locale2.getDisplayLanguage(locale2))
    }
}
