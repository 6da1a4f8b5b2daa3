/*
 * Lists help entries in a RecyclerView, each row a TextView with the entry's title. A tap passes
 * the entry to the listener set through setOnHelpClickListener. setHelps replaces the whole list
 * and redraws every row.
 */
package eu.syrelio.features.menu.help

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.R
import eu.syrelio.api.model.Help

/** One row per help entry, showing its title. */
class HelpAdapter(context: Context?) : RecyclerView.Adapter<HelpAdapter.ViewHolder>() {

    fun interface OnHelpClickListener {
        fun onHelpClick(item: Help)
    }

    private val inflater = LayoutInflater.from(context)
    private var helps: List<Help> = emptyList()
    private var listener: OnHelpClickListener? = null

    fun setOnHelpClickListener(listener: OnHelpClickListener) {
        this.listener = listener
    }

    fun setHelps(helps: List<Help>) {
        this.helps = helps
        notifyDataSetChanged()
    }

    override fun getItemCount() = helps.size

    /**
     * Ids equal positions, so an id names a row only until the list changes.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(inflater.inflate(R.layout.item_help, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val help = helps[position]
        holder.title.text = help.title
        // The listener is set on each bind, so a recycled row reports the entry it now shows; with
        // none set, taps do nothing.
        holder.title.setOnClickListener { listener?.onHelpClick(help) }
    }

    class ViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)
}
