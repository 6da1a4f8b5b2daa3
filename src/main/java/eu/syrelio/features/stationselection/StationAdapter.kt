/*
 * Lists stations in a RecyclerView. Each setter replaces its state and rebinds the whole list. A
 * row shows the name, a distance to the last location, and the selected state; a tap hands the
 * station to onClick.
 */
package eu.syrelio.features.stationselection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.R
import eu.syrelio.api.model.Station
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.features.map.geo.GeoPoint

/** The stations as a list, each with its distance from the user's [setLocation]; a tap picks one. */
class StationAdapter(private val onClick: (Station) -> Unit) : RecyclerView.Adapter<StationAdapter.Holder>() {

    private var stations = emptyList<Station>()
    private var selected: Station? = null
    private var location: GeoPoint = GeoPoint.empty()

    fun setStations(stations: List<Station>) {
        this.stations = stations
        notifyDataSetChanged()
    }

    fun setSelected(station: Station?) {
        selected = station
        notifyDataSetChanged()
    }

    /** [GeoPoint.empty] while the user's location is unknown: no distances then. */
    fun setLocation(location: GeoPoint) {
        this.location = location
        notifyDataSetChanged()
    }

    override fun getItemCount() = stations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_station, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val station = stations[position]
        holder.name.text = station.name
        // The distance is distanceTo divided by 1000 and formatted by station_selection_distance.
        // For example, 2500 gives 2.5 if distanceTo returns a floating value, or 2 if it returns
        // an integer.
        holder.distance.text = if (location == GeoPoint.empty()) "" else
            holder.itemView.context.getString(R.string.station_selection_distance, location.distanceTo(station.toGeoPoint()) / 1000)
        // Compared by id, so the selection still matches after the list is reloaded with new
        // objects.
        holder.itemView.isSelected = station.id == selected?.id
        holder.itemView.setOnClickListener { onClick(station) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.title)
        val distance: TextView = view.findViewById(R.id.subtitle)
    }
}
