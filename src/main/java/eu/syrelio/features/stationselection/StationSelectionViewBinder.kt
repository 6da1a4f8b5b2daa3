/*
 * Applies presenter calls to the station screen's views. It switches between list and map, keeps
 * the confirm button's text and enabled state in line with the selection, and passes a confirmed
 * station to onConfirmed.
 */
package eu.syrelio.features.stationselection

import android.view.View
import android.widget.Button
import eu.syrelio.R
import eu.syrelio.api.model.Station

/** The station screen's views as the presenter drives them; [onConfirmed] gets the picked station. */
class StationSelectionViewBinder(private val root: View, private val presenter: StationSelectionPresenter, private val onConfirmed: (Station) -> Unit) {

    fun showList(listShown: Boolean) {
        root.findViewById<View>(R.id.recycler_view).visibility = if (listShown) View.VISIBLE else View.GONE
        // The map becomes INVISIBLE rather than GONE, so it keeps its layout space while the list
        // shows.
        root.findViewById<View>(R.id.map_view).visibility = if (listShown) View.INVISIBLE else View.VISIBLE
    }

    fun showSelected(station: Station?) {
        root.findViewById<Button>(R.id.action_select_station).apply {
            isEnabled = station != null
            text = station?.name ?: context.getString(R.string.station_selection_pick)
        }
    }

    fun confirm(station: Station) = onConfirmed(station)
}
