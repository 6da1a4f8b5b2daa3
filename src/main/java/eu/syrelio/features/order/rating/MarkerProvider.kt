/*
 * Shows each reason as a row inflated from item_help, whose root must be a TextView, and reports a
 * tapped row's reason through OnReasonSelected; the list of reasons is fixed at construction.
 */
package eu.syrelio.features.order.rating

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.R
import eu.syrelio.api.model.order.CriteriaReason

/** The reasons to choose from for a low rating, one row each. */
class MarkerProvider(
    private val reasons: List<CriteriaReason>,
    private val onSelected: OnReasonSelected
) : RecyclerView.Adapter<MarkerProvider.ViewHolder>() {

    fun interface OnReasonSelected {
        fun onReasonSelected(reason: CriteriaReason)
    }

    override fun getItemCount() = reasons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_help, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val reason = reasons[position]
        holder.title.text = reason.title
        // Set on every bind, so a reused row reports the reason it now shows.
        holder.title.setOnClickListener { onSelected.onReasonSelected(reason) }
    }

    class ViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)
}
