/*
 * Builds the form's model list with an optional pre-order header placed first, followed by one
 * model for each option in options.data. The header is held through an ObservableValue delegate,
 * and showPickupHint is passed to PreOrderHeaderModel.
 */
package eu.syrelio.features.menu.history.preorder

import eu.syrelio.forms.FormOption
import eu.syrelio.forms.FormOptionController
import eu.syrelio.forms.ObservableValue

/**
 * A [FormOptionController] which only shows the given options plus a [Header].
 *
 * @see PreOrderHeaderModel
 */
class PreOrderOptionsController(
        private val showPickupHint: Boolean,
        onOptionChanged: (FormOption<*>) -> Unit,
        onOptionClicked: (FormOption<*>) -> Unit
) : FormOptionController(onOptionChanged, onOptionClicked, { }) {
    var header: PreOrderHeader? by ObservableValue(null)

    private fun insertHeader() {
        header?.let { h ->
            PreOrderHeaderModel(h, showPickupHint).apply {
                id("header")
                addTo(this@PreOrderOptionsController)
            }
        }
    }

    override fun buildModels() {
        insertHeader()

        // With null data only the header is built, or nothing at all if the header is null too.
        for (option in options.data ?: emptyList()) {
            addOption(option)
        }
    }
}
