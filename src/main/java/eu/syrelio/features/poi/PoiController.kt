/*
 * Epoxy controller that renders a Resource holding a list of addresses as rows in the activity's
 * list. buildModels maps each state to rows: Empty and an empty Success list show the empty row,
 * Failure a retry row that calls onRetryClick, Loading a progress row, and a non-empty Success one
 * clickable row per address.
 */
package eu.syrelio.features.poi

import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.airbnb.epoxy.EpoxyController
import eu.syrelio.api.model.order.Address
import eu.syrelio.features.maps.order.target.DragIndicatorModel
import eu.syrelio.features.maps.order.target.ErrorRetryModel
import eu.syrelio.forms.ObservableValue
import eu.syrelio.resource.Resource

class PoiController(val onClick: (Address) -> Unit, private val onRetryClick: () -> Unit) :
    EpoxyController() {

    init {
        // Epoxy drops models whose id repeats an earlier one in the same build, so addresses with
        // equal id parts appear once.
        setFilterDuplicates(true)
    }

    var pois: Resource<List<Address>> by ObservableValue(Resource.Empty())

    override fun buildModels() {
        // The local copy lets the when branches smart-cast a mutable property.
        val pois = this.pois
        when (pois) {
            is Resource.Empty -> showEmpty()
            is Resource.Failure -> {
                ErrorRetryModel(R.layout.item_poi_error, { onRetryClick() })
                    .id("error")
                    .addTo(this)
            }
            is Resource.Loading -> {
                DragIndicatorModel(R.layout.item_poi_progress)
                    .id("loading")
                    .addTo(this)
            }
            is Resource.Success -> showPois(pois.data)
        }
    }

    private fun showEmpty() {
        DragIndicatorModel(R.layout.item_poi_empty)
            .id("empty")
            .addTo(this)
    }

    private fun showPois(pois: List<Address>) {
        if (pois.isEmpty()) {
            showEmpty()
            return
        }

        pois.forEach { address ->
            PoiModel(address, { onClick(address) })
                .id("", *address.idParts().filterNotNull().toTypedArray())
                .addTo(this)
        }
    }
}
