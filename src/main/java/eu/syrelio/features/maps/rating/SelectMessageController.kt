/*
 * Builds the Epoxy list for the message picker: one selectable row per predefined option, followed
 * by a free-text row when a custom message is set. The activity pushes state into the four
 * properties, and user actions leave only through the two callbacks, not by changing that state
 * here.
 */
package eu.syrelio.features.maps.rating

import com.airbnb.epoxy.EpoxyController
import eu.syrelio.features.maps.active.MessageOptionModel
import eu.syrelio.features.maps.active.OrderMessageActivity
import eu.syrelio.forms.ObservableValue

// Model id and selection id of the free-text message entry
internal const val CUSTOM_ID = "%custom%"

class SelectMessageController(
    private val onMessageSelected: (OrderMessageActivity.Message) -> Unit,
    private val onCustomMessageChanged: (String) -> Unit
) : EpoxyController() {

    var selectedId: String by ObservableValue("")
    var options: List<OrderMessageActivity.Message> by ObservableValue(emptyList())
    var customMessage: OrderMessageActivity.Message? by ObservableValue(null)
    var currentMessage: String by ObservableValue("")

    override fun buildModels() {
        options.forEach {
            // A predefined row is checked when its uid equals selectedId, and it is keyed by that
            // uid.
            MessageOptionModel(it, it.uid == selectedId).apply {
                onSelectedClick { _ ->
                    onMessageSelected(it)
                }
                id(it.uid)
            }.addTo(this)
        }
        // The local copy lets the null check smart-cast, which the delegated property alone does
        // not allow.
        val customMessage = customMessage
        if (customMessage != null) {
            // With no options, the custom row shows as selected whatever selectedId holds. Focus
            // is requested only when the row is the explicit selection and other options exist.
            // For example, empty options with selectedId "" gives selected true and
            // focusMessageIfEmpty false.
            CustomMessageModel(
                item = customMessage,
                currentMessage = currentMessage,
                focusMessageIfEmpty = (CUSTOM_ID == selectedId) && this.options.isNotEmpty(),
                selected = CUSTOM_ID == selectedId || this.options.isEmpty()
            ).apply {
                onSelectedClick {
                    onMessageSelected(customMessage)
                }
                onMessageChanged { s ->
                    onCustomMessageChanged(s)
                }
                id(CUSTOM_ID)
            }.addTo(this)
        }
    }
}
