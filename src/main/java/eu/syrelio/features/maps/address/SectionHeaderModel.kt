/*
 * Epoxy list row that inflates item_section_header and binds its Text title into the TextView.
 */
package eu.syrelio.features.maps.address

import android.widget.TextView
import eu.syrelio.R
import com.airbnb.epoxy.EpoxyModel
import eu.syrelio.text.Text
import eu.syrelio.text.bindText

/**
 * The title above a section of a list.
 */
class SectionHeaderModel(private val title: Text) : EpoxyModel<TextView>() {

    override fun getDefaultLayout() = R.layout.item_section_header

    override fun bind(view: TextView) = bindText(view, title)

    /**
     * Adds the title to Epoxy's own equality, so a row whose title differs counts as a changed
     * model.
     */
    override fun equals(other: Any?) = super.equals(other) && other is SectionHeaderModel && title == other.title

    override fun hashCode() = 31 * super.hashCode() + title.hashCode()
}
