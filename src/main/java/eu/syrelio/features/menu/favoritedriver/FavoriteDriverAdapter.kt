/*
 * Shows favourite drivers through a ListAdapter, one row per driver, and gives each row's city as
 * the section title a HeaderAdapter can group rows under. Taps on a row or on its edit button go
 * to the listener set through setListener. New lists are diffed: drivers match by iD and are
 * redrawn when equals tells the old and new one apart.
 */
package eu.syrelio.features.menu.favoritedriver

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.R
import eu.syrelio.api.model.FavoriteDriver
import eu.syrelio.api.model.OrderGroup
import eu.syrelio.common.recycler.HeaderAdapter

/** A row per driver (label, name and headquarters); the drivers' cities are the sections. */
class FavoriteDriverAdapter : ListAdapter<FavoriteDriver, FavoriteDriverAdapter.ViewHolder>(DIFF),
    HeaderAdapter.Sections<OrderGroup> {

    interface FavoriteDriverAdapterListener {
        fun onItemClicked(driver: FavoriteDriver)
        fun onEditClicked(driver: FavoriteDriver)
    }

    private var listener: FavoriteDriverAdapterListener? = null

    fun setListener(listener: FavoriteDriverAdapterListener) {
        this.listener = listener
    }

    /**
     * Builds a fresh OrderGroup per call that holds only the driver's city as its left title.
     */
    override fun sectionAt(position: Int) = OrderGroup().apply { leftTitle = getItem(position).city }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_favorite_driver, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val driver = getItem(position)
        // With no label, the driver's name takes its place.
        holder.label.text = driver.label ?: driver.name
        // Null parts are dropped before joining: name and headquarters both set give "name ·
        // headquarters", only one gives that one alone, and neither gives an empty string.
        holder.details.text = listOfNotNull(driver.name, driver.headquarter).joinToString(" · ")
        // Listeners are set on every bind, so a recycled row reports the driver it now shows; with
        // no listener set, taps do nothing.
        holder.itemView.setOnClickListener { listener?.onItemClicked(driver) }
        holder.edit.setOnClickListener { listener?.onEditClicked(driver) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.driverLabel)
        val details: TextView = view.findViewById(R.id.driverDetails)
        val edit: View = view.findViewById(R.id.editButton)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<FavoriteDriver>() {
            override fun areItemsTheSame(old: FavoriteDriver, new: FavoriteDriver) = old.iD == new.iD
            // Content is compared with equals, so a row is redrawn only when equals sees a
            // difference.
            override fun areContentsTheSame(old: FavoriteDriver, new: FavoriteDriver) = old == new
        }
    }
}
