/*
 * Builds one list row per phone number, each wired to the shared click callback.
 */
package eu.syrelio.features.maps.order.callonly

import com.airbnb.epoxy.EpoxyController
import eu.syrelio.features.main.order.dialogs.PhoneNumber
import eu.syrelio.forms.ObservableValue

class PhoneNumberController(
        var onNumberClicked: (PhoneNumber) -> Unit
) : EpoxyController() {

    var phoneNumbers: List<PhoneNumber> by ObservableValue(emptyList())

    override fun buildModels() {
        phoneNumbers.forEach {
            PhoneNumberModel(it, onNumberClicked).let { model ->
                model.id(it.title, it.number)
                add(model)
            }
        }
    }

}
