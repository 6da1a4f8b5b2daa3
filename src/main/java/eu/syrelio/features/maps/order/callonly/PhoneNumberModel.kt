/*
 * Binds one phone number into an Epoxy row, with the title and number in the row's two text views.
 */
package eu.syrelio.features.maps.order.callonly

import android.view.View
import android.widget.TextView
import eu.syrelio.R
import com.airbnb.epoxy.EpoxyModel
import eu.syrelio.features.main.order.dialogs.PhoneNumber

/**
 * One phone number of a product that is ordered by phone; a tap calls [onClick] with it.
 */
class PhoneNumberModel(private val phoneNumber: PhoneNumber, private val onClick: (PhoneNumber) -> Unit) : EpoxyModel<View>() {

    override fun getDefaultLayout() = R.layout.item_phone_number

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.title).text = phoneNumber.title
        view.findViewById<TextView>(R.id.subtitle).text = phoneNumber.number
        view.setOnClickListener { onClick(phoneNumber) }
    }

    /**
     * Dropped so a recycled row keeps no tap handler for this number.
     */
    override fun unbind(view: View) = view.setOnClickListener(null)

    /**
     * The number takes part in equality, so Epoxy rebinds a row whose number changed.
     */
    override fun equals(other: Any?) = super.equals(other) && other is PhoneNumberModel && phoneNumber == other.phoneNumber

    override fun hashCode() = 31 * super.hashCode() + phoneNumber.hashCode()
}
