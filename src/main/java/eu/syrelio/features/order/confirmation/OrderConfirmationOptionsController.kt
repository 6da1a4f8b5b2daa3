/*
 * Builds the rows of the order confirmation list. The drag indicator and the pre-order header come
 * first, and only when a header is set. After them comes one row per form option, added through
 * the base class's addOption. The start and destination click callbacks are passed only to the
 * header model.
 */
package eu.syrelio.features.order.confirmation

import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.features.maps.order.target.DragIndicatorModel
import eu.syrelio.features.menu.history.preorder.PreOrderHeader
import eu.syrelio.features.menu.history.preorder.PreOrderHeaderModel
import eu.syrelio.forms.FormOption
import eu.syrelio.forms.FormOptionController
import eu.syrelio.forms.ObservableValue

class OrderConfirmationOptionsController(
  private val showPickupHint: Boolean,
  private val onStartClicked: () -> Unit,
  private val onDestinationClicked: () -> Unit,
  onOptionChanged: (FormOption<*>) -> Unit,
  onOptionClicked: (FormOption<*>) -> Unit,
  onOptionCleared: (FormOption<*>) -> Unit = { }
) : FormOptionController(onOptionChanged, onOptionClicked, onOptionCleared) {

  // While this is null, the list gets neither a header row nor an indicator row.
  var header: PreOrderHeader? by ObservableValue(null)

  override fun buildModels() {
    insertHeader()
    // If options has no data yet, the list holds only the header rows, or nothing at all.
    options.data?.forEach { option ->
      addOption(option)
    }
  }

  private fun insertHeader() {
    // Returning here also skips the drag indicator, so the indicator and the header always appear
    // together or not at all.
    val header = header ?: return
    DragIndicatorModel(R.layout.item_order_confirmation_drag_indicator)
      .id("indicator")
      .addTo(this)
    PreOrderHeaderModel(header, showPickupHint)
      .onStartClicked(onStartClicked)
      .onDestinationClicked(onDestinationClicked)
      .id("header")
      .addTo(this)
  }
}
