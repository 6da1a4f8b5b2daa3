package eu.syrelio.features.menu.history

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import at.austrosoft.t4me.MB_TCA_Amsterdam.R

import eu.syrelio.api.model.order.Address
import eu.syrelio.features.maps.address.AddressConverter

/** Custom view to display an address. */
class AddressView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Either set an [eu.syrelio.api.model.Address] or a display [Address].
     *
     * [address] depends on [displayAddress], the latter is shown as street and city.
     *
     * If [displayAddress] is `null`, [address] will be `null` too.
     * Otherwise, it is generated from [displayAddress] by [AddressConverter.toApiAddress].
     */
    var address: eu.syrelio.api.model.Address?
        get() {
            // Derived afresh from displayAddress on every read; only displayAddress is stored.
            return displayAddress?.let { AddressConverter.toApiAddress(it) }
        }
        set(value) {
            this.displayAddress = value?.let { AddressConverter.toDisplayAddress(it) }
        }

    /**
     * The initial null goes straight to the field. The setter runs only on later assignments,
     * which need the layout inflated in init.
     */
    var displayAddress: Address? = null
        set(value) {
            field = value

            // A null address clears both text views.
            val lines = value?.displayLines ?: emptyList()

            // Missing lines show as empty text. Lines after the second are never shown.
            findViewById<TextView>(R.id.street).text = lines.getOrElse(0, { "" })
            findViewById<TextView>(R.id.city).text = lines.getOrElse(1, { "" })
        }

    init {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_address, this)
    }
}
