/*
 * Builds one list row per choice for an Epoxy list. Each row takes its selected state from the
 * shared selectionMode and, when tapped, calls select on it with the choice id.
 */
package eu.syrelio.features.maps.order.mandatory

import com.airbnb.epoxy.EpoxyController
import eu.syrelio.api.model.order.ListChoice
import eu.syrelio.forms.ObservableValue
import eu.syrelio.theme.ProductColors
import eu.syrelio.text.Text.ChoiceText

class ListChoiceController : EpoxyController() {

    var choices: List<ListChoice> by ObservableValue(emptyList())

    /**
     * A new mode rebuilds the rows only when choices exist. With an empty list there are no rows
     * to refresh, and the mode is read on the next build.
     */
    var selectionMode: SelectionMode<*> = SelectionMode.SingleSelection<String>()
        set(value) {
            field = value

            if (choices.isNotEmpty()) {
                requestModelBuild()
            }
        }

    var colors by ObservableValue(ProductColors.get())

    override fun buildModels() {
        // Rows use the single-selection style only when the mode is a SingleSelection with
        // allowsNone false. A SingleSelection that allows none, or any other mode, gets the other
        // style.
        val singleSelection = selectionMode is SelectionMode.SingleSelection<*> && !(selectionMode as SelectionMode.SingleSelection<*>).allowsNone
        choices.forEach { choice ->
            ListChoiceModel(
                    singleSelection = singleSelection,
                    text = ChoiceText(choice.text),
                    colors = colors,
                    isSelected = selectionMode.isSelected(choice.id)
            ).apply {
                onSelect {
                    // The cast assumes the mode works on String ids, matching the String type that
                    // select(choice.id) is called with.
                    @Suppress("UNCHECKED_CAST")
                    (selectionMode as SelectionMode<String>).select(choice.id)
                }
            }.apply {
                // The choice id is used as the model id, so rows stay matched to their choices
                // across rebuilds. Choices with the same id would get the same model id.
                id(choice.id)
            }.addTo(this)
        }
    }

}
