/*
 * Shows a RecyclerView list of language choices. Each row is a CheckedTextView from item_locale,
 * labelled with the language's name in that language, or with a fixed string for Locale.ROOT. A
 * row is checked when its language matches default's, and a tap hands its Locale to onSelected.
 */
package eu.syrelio.features.settings.locale

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.R
import java.util.Locale

/**
 * The languages, each named in itself; [Locale.ROOT] stands for the device's language. The
 * language of [default] is checked.
 */
class LocaleAdapter(
    private val locales: List<Locale>,
    private val default: Locale,
    private val onSelected: (Locale) -> Unit
) : RecyclerView.Adapter<LocaleAdapter.ViewHolder>() {

    override fun getItemCount() = locales.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_locale, parent, false) as CheckedTextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val locale = locales[position]
        holder.text.text = if (locale == Locale.ROOT) holder.text.context.getString(R.string.settings_change_language_default)
            else locale.getDisplayLanguage(locale).replaceFirstChar { it.titlecase(locale) }
        // Only the language codes are compared, so with default en_GB an en_US row is checked too.
        // Locale.ROOT has an empty language, so its row is checked only when default's language is
        // empty as well.
        holder.text.isChecked = locale.language == default.language
        holder.text.setOnClickListener { onSelected(locale) }
    }

    class ViewHolder(val text: CheckedTextView) : RecyclerView.ViewHolder(text)
}
