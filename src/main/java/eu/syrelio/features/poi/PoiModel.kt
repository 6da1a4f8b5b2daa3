package eu.syrelio.features.poi

import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyModel
import eu.syrelio.R
import eu.syrelio.api.model.order.Address

/** A point of interest: its name over its address; a tap picks it. */
class PoiModel(private val address: Address, private val onClick: () -> Unit) : EpoxyModel<View>() {

    override fun getDefaultLayout() = R.layout.item_poi

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.poiName).text = address.poiName
        view.findViewById<TextView>(R.id.poiAddress).text = address.displayLines.joinToString(", ")
        view.setOnClickListener { onClick() }
    }
}
