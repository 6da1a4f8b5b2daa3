/*
 * Lets the user pick the app language in two steps, a language list and then, when a language has
 * several regions, a region list, and stores the choice before restarting the process. onCreate
 * groups the supported locales by bare language and either replays a saved selection or shows the
 * language list. languageSelected and resetSelection swap the adapter of the one RecyclerView
 * between the two steps. selectedLocale is the shared state: while it is non-null, back and up
 * return to the language list instead of leaving.
 */
package eu.syrelio.features.settings.locale

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.jakewharton.processphoenix.ProcessPhoenix
import eu.syrelio.BuildConfig
import eu.syrelio.common.LocaleSettings
import eu.syrelio.common.base.BaseActivity2
import kotlinx.android.synthetic.main.activity_change_locale.*
import java.text.Collator
import java.util.Locale
import lib.ui.list.decoration.ListDividerDecoration

class ChangeLocaleActivity : BaseActivity2() {

    /**
     * Saved locale, read in attachBaseContext so it is set before onCreate hands it to the
     * language list's adapter.
     */
    private lateinit var default: Locale

    /**
     * Supported locales keyed by a language-only Locale; de_AT, de_DE and a plain de all land
     * under de.
     */
    private lateinit var locales: Map<Locale, List<Locale>>

    /**
     * Language chosen in the first step, null while the language list shows; kept across
     * recreation under the key locale.
     */
    private var selectedLocale: Locale? = null

    override fun attachBaseContext(newBase: Context) {
        default = LocaleHelper.savedLocale(newBase)
        super.attachBaseContext(newBase)
    }

    override fun onBackPressed() {
        // Back first leaves the region list; only from the language list does it close the
        // activity.
        if (!resetSelection()) super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_locale)
        setupToolbar()

        val supportedLocales = LocaleHelper.supportedLocales(
            Locale.getAvailableLocales(), BuildConfig.SUPPORTED_LANGUAGES)

        locales = supportedLocales.groupBy { Locale(it.language) }

        // After recreation the saved language is replayed, so its region list reopens.
        selectedLocale = savedInstanceState?.getSerializable("locale") as Locale?
        if (selectedLocale != null) languageSelected(selectedLocale!!)
        else showLanguageList()

        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.addItemDecoration(ListDividerDecoration(
            resources, ContextCompat.getColor(this, R.color.list_divider)))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when {
        // Up is consumed only when a language was selected; otherwise the base class handles it.
        item.itemId == android.R.id.home && resetSelection() -> true
        else -> super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("locale", selectedLocale)
    }

    /**
     * Reset the selected language. This is necessary when using the back button
     * inside the selection process.
     */
    private fun resetSelection(): Boolean {
        // True means the navigation was used up by returning to the language list.
        return when (selectedLocale) {
            null -> false
            else -> {
                selectedLocale = null
                showLanguageList()
                true
            }
        }
    }

    /**
     * Show the list of supported languages.
     */
    private fun showLanguageList() {
        setTitle(R.string.settings_change_language_language_title)
        setToolbarSubtitle(null)

        val collator = Collator.getInstance(Locale.ROOT)
        // Locale.ROOT always comes first, ahead of the sorted languages; choosing it clears the
        // stored locale.
        val sortedLocales = listOf(Locale.ROOT) + locales.keys.sortedWith(
            LanguageComparator(collator))

        recycler_view.adapter = LocaleAdapter(sortedLocales, default, this::languageSelected)
    }

    /**
     * A language has been selected. When the language contains more than one country, show the
     * list of countries. When only one country is supported apply the selected locale and
     * restart the application. Without any country the language itself is applied.
     */
    private fun languageSelected(locale: Locale) {
        selectedLocale = locale

        val collator = Collator.getInstance(locale)
        // Keeps only region variants: {de, de_AT, de_DE} gives two and shows the region list, {fr,
        // fr_FR} gives one and applies fr_FR directly. A locale with no key in locales gives null
        // and is applied as it is.
        val regionLocales = locales[locale]?.filter { it.country != "" }

        when {
            regionLocales == null || regionLocales.isEmpty() -> localeSelected(locale)
            regionLocales.size == 1 -> localeSelected(regionLocales.first())
            else -> {
                val displayName = locale.getDisplayLanguage(locale)
                // A language's name in its own language may start lowercase, as French does.
                setTitle(displayName.capitalize())
                setToolbarSubtitle(getString(R.string.settings_change_language_region_title))

                val sortedLocales = regionLocales.sortedWith(RegionComparator(collator))
                recycler_view.adapter = RegionAdapter(sortedLocales, this::localeSelected)
            }
        }
    }

    /**
     * When the user selects a supported language apply the selected [locale] and restart
     * the application.
     */
    private fun localeSelected(locale: Locale) {
        when (locale) {
            // Locale.ROOT is stored as null rather than as a locale.
            Locale.ROOT -> LocaleSettings.setLocale(this, null)
            else -> LocaleSettings.setLocale(this, locale)
        }

        // Restarts the process so the new locale applies from startup.
        ProcessPhoenix.triggerRebirth(this)
    }
}
