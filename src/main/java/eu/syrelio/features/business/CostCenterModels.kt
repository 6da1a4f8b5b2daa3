/*
 * Defines the Epoxy rows of the cost-centre list: a section header, a row that creates a centre,
 * and a row for an existing centre. Epoxy compares models with equals and hashCode to decide
 * whether a row must be rebound. Each model therefore adds its displayed data to its superclass's
 * identity. The click callbacks are left out of that comparison, so a new lambda alone does not
 * cause a rebind.
 */
package eu.syrelio.features.business

import android.view.View
import android.widget.TextView
import eu.syrelio.R
import com.airbnb.epoxy.EpoxyModel
import eu.syrelio.text.Text

/** A section title of the cost-centre list. */
class CostCenterHeaderModel(val title: Text) : EpoxyModel<TextView>() {

    override fun getDefaultLayout() = R.layout.item_cost_center_header

    override fun bind(view: TextView) {
        // Text is resolved against the view's context when the row is bound, not when the model is
        // built.
        view.text = title.resolve(view.context)
    }

    override fun equals(other: Any?) = super.equals(other) && other is CostCenterHeaderModel && title == other.title

    override fun hashCode() = 31 * super.hashCode() + title.hashCode()
}

/** The row that creates a centre named after the search term. */
class CostCenterCreateModel(val costCenter: String, private val onClick: () -> Unit) : EpoxyModel<TextView>() {

    override fun getDefaultLayout() = R.layout.item_cost_center_create

    override fun bind(view: TextView) {
        // The search term is put into the formatted create label, and the row is rebound whenever
        // that term changes.
        view.text = view.context.getString(R.string.business_cost_center_create, costCenter)
        view.setOnClickListener { onClick() }
    }

    override fun equals(other: Any?) = super.equals(other) && other is CostCenterCreateModel && costCenter == other.costCenter

    override fun hashCode() = 31 * super.hashCode() + costCenter.hashCode()
}

/** One cost centre: its code and its description. */
class CostCenterItemModel(val code: String, val description: String, private val onClick: () -> Unit) : EpoxyModel<View>() {

    override fun getDefaultLayout() = R.layout.item_cost_center

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.tvTitle).text = code
        view.findViewById<TextView>(R.id.tvDescription).text = description
        view.setOnClickListener { onClick() }
    }

    /**
     * Two rows are equal only if both code and description match. Renaming a description alone
     * therefore refreshes the row.
     */
    override fun equals(other: Any?) =
            super.equals(other) && other is CostCenterItemModel && code == other.code && description == other.description

    /**
     * Combines the three hashes in the usual way. For hashes s, c and d it gives 31*(31*s+c)+d, so
     * with s=1, c=2, d=3 the result is 31*33+3 = 1026.
     */
    override fun hashCode() = 31 * (31 * super.hashCode() + code.hashCode()) + description.hashCode()
}
