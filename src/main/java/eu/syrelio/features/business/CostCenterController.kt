package eu.syrelio.features.business

import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.airbnb.epoxy.EpoxyController
import eu.syrelio.api.model.business.CostCenter
import eu.syrelio.features.maps.order.target.CostCenterErrorModel
import eu.syrelio.features.maps.order.target.DragIndicatorModel
import eu.syrelio.forms.ObservableValue
import eu.syrelio.text.Text
import eu.syrelio.resource.Resource

class CostCenterController(
        private val onCreateClicked: (String) -> Unit,
        private val onCostCenterClicked: (CostCenter) -> Unit,
        private val onReloadClicked: () -> Unit
) : EpoxyController() {

    /**
     * Both start as Resource.Empty, which buildModels treats as showing only the default list.
     */
    var costCenters: Resource<CostCenterSearchResult> by ObservableValue(Resource.Empty())
    var defaultCostCenters: Resource<List<CostCenter>> by ObservableValue(Resource.Empty())

    private fun showData() {
        // When data is null, no models are added.
        costCenters.data?.also { costCenters ->
            // show the default cost centers if the search input is blank
            if (costCenters.costCenter.isBlank()) {
                // showEmpty only feeds the loading and empty indicators; the last-used list
                // ignores that flag.
                val showEmpty = costCenters.centers.isEmpty()
                showDefault(showEmpty)

                /**
                 * show more centers header if there are matching and last used cost centers
                 */
                CostCenterHeaderModel(Text.LocalizedString(R.string.business_cost_center_header_more_centers)).apply {
                    id("more")
                    // The header sits between the last-used list above and the matches below, so
                    // it needs both lists to be non-empty.
                    addIf(costCenters.centers.isNotEmpty() && defaultCostCenters.data?.isNotEmpty() == true, this@CostCenterController)
                }
            }
            // show option to add new cost center if the search input is not empty and the exact search term doesn't match an existing number
            if (!costCenters.costCenter.isBlank() && costCenters.centers.find { it.costCenter == costCenters.costCenter } == null) {
                /**
                 * add new cost center
                 */
                CostCenterCreateModel(costCenters.costCenter) {
                    onCreateClicked(costCenters.costCenter)
                }.apply {
                    id("create")
                    addTo(this@CostCenterController)
                }
            }
            /**
             * show the cost centers matching the search criteria
             */
            costCenters.centers.forEach { center ->
                CostCenterItemModel(center.costCenter, center.description) {
                    onCostCenterClicked(center)
                }.apply {
                    id("costCenters", center.id)
                    addTo(this@CostCenterController)
                }
            }
        }
    }

    private fun showDefault(show: Boolean = true) {
        // Every state other than Success, including failure, falls into this branch and gets the
        // loading indicator.
        when (val default = defaultCostCenters) {
            !is Resource.Success -> {
                /**
                 * show loading indicator while default cost centers are loading
                 */
                DragIndicatorModel(R.layout.item_business_default_loading).apply {
                    id("loading")
                    addIf(show, this@CostCenterController)
                }
            }
            else -> {
                // The !! relies on Success always carrying data; a null value here throws.
                val defaultData = default.data!!
                if (defaultData.isEmpty()) {
                    /**
                     * show an indicator if no default cost centers exist
                     */
                    DragIndicatorModel(R.layout.item_business_empty).apply {
                        id("empty")
                        addIf(show, this@CostCenterController)
                    }
                } else {
                    /**
                     * show last cost center header text
                     */
                    CostCenterHeaderModel(Text.LocalizedString(R.string.business_cost_center_header_last_used)).apply {
                        id("last")
                        addTo(this@CostCenterController)
                    }
                    /**
                     * show last used cost centers
                     */
                    defaultData.forEach { center ->
                        CostCenterItemModel(center.costCenter, center.description) {
                            onCostCenterClicked(center)
                        }.apply {
                            id("defaultCostCenters", center.id)
                            addTo(this@CostCenterController)
                        }
                    }
                }
            }
        }
    }

    override fun buildModels() {
        // Empty shows only the defaults, and Failure shows only the reload row. Any other state
        // goes to showData.
        when (costCenters) {
            is Resource.Empty -> showDefault()
            is Resource.Failure -> {
                CostCenterErrorModel(R.layout.item_cost_center_error) {
                    onReloadClicked()
                }.addTo(this@CostCenterController)
            }
            else -> showData()
        }
    }
}
