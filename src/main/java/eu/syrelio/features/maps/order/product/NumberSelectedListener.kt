/*
 * Reacts to a number being picked in SelectNumberDialog by dialing that number's value.
 */
package eu.syrelio.features.maps.order.product

import androidx.fragment.app.DialogFragment
import eu.syrelio.features.main.order.dialogs.NumberOption
import eu.syrelio.features.main.order.dialogs.SelectNumberDialog

internal object NumberSelectedListener : SelectNumberDialog.ItemSelectedListener {

    override fun onItemSelected(dialog: DialogFragment, number: NumberOption) {
        // requireContext throws if the dialog is no longer attached to a context.
        phone.call.util.PhoneCalls.dial(dialog.requireContext(), number.value)
    }

}
