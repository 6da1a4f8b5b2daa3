/*
 * Shows the available order messages as clickable rows, with a quick-selections header above them
 * in plain mode. In check mode, the row whose uid matches selectedId is marked.
 */
package eu.syrelio.features.maps.active

import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.airbnb.epoxy.EpoxyController
import eu.syrelio.features.maps.address.SectionHeaderModel
import eu.syrelio.forms.ObservableValue
import eu.syrelio.text.Text.Resource as ResourceText

class OrderMessageAdapter(
  private val onMessageSelected: (OrderMessageActivity.Message) -> Unit
) : EpoxyController() {

  var selectedId: String by ObservableValue("")
  var options: List<OrderMessageActivity.Message> by ObservableValue(emptyList())
  var showChecks: Boolean by ObservableValue(false)

  override fun buildModels() {

    val headerModel = SectionHeaderModel(ResourceText(R.string.order_message_header_quick_selections))
    headerModel.id("header_quick")
    // The header appears only outside check mode and only when there are options. For example,
    // showChecks false with three options shows the header.
    headerModel.addIf(!showChecks && options.isNotEmpty(), this)

    options.forEach { item ->
      val messageModel = MessageModel(item, showChecks && item.uid == selectedId)
      messageModel.onClick { onMessageSelected(item) }
      // The uid serves as the model id, so uids must differ between options.
      messageModel.id(item.uid)
      messageModel.addTo(this)
    }
  }
}
