/*
 * Orders region locales by each one's country name written in its own locale, compared with the
 * given collator.
 */
package eu.syrelio.features.settings.locale

import java.text.Collator
import java.util.Comparator
import java.util.Locale

internal class RegionComparator(private val collator: Collator) : Comparator<Locale> {

    override fun compare(locale1: Locale, locale2: Locale): Int {
        return collator.compare(locale1.getDisplayCountry(locale1), locale2.getDisplayCountry(locale2))
    }
}
