/*
 * Shows the countries of one language as a RecyclerView list. Each row names its country in that
 * locale and hands the Locale to onSelected on a tap; unlike LocaleAdapter, binding never sets the
 * checked state.
 */
package eu.syrelio.features.settings.locale

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.R
import java.util.Locale

/** The regions of one language, each named in its own locale. */
class RegionAdapter(
    private val locales: List<Locale>,
    private val onSelected: (Locale) -> Unit
) : RecyclerView.Adapter<RegionAdapter.ViewHolder>() {

    override fun getItemCount() = locales.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_locale, parent, false) as CheckedTextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val locale = locales[position]
        // A locale without a country gives an empty label here.
        holder.text.text = locale.getDisplayCountry(locale)
        holder.text.setOnClickListener { onSelected(locale) }
    }

    class ViewHolder(val text: CheckedTextView) : RecyclerView.ViewHolder(text)
}
