/*
 * Shows an address as up to two text lines plus an optional description, on top of the delayed
 * progress handling it inherits. Setting address drives the loading state and fills the text
 * views. showDescription only toggles whether the description can appear. The styled state
 * attribute picks the starting resource.
 */
package eu.syrelio.features.maps.order

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.view.isVisible
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.api.model.order.Address
import eu.syrelio.common.extensions.hasText
import eu.syrelio.resource.Resource

class AddressPreviewView(context: Context, attrs: AttributeSet?) : ContentLoadingFrameLayout(context, attrs) {

    var address: Resource<Address> = Resource.Loading()
        set(value) {
            field = value

            // Only Resource.Loading brings up the progress view, which appears after the inherited
            // hide delay; every other state shows the content.
            if(value is Resource.Loading) showLoading() else hideLoading()

            // With no data the list is empty, so getOrNull returns null and the old text is
            // cleared rather than left in place.
            val lines = value.data?.displayLines ?: emptyList()
            findViewById<TextView>(R.id.street).text = lines.getOrNull(0)
            findViewById<TextView>(R.id.city).run {
                text = lines.getOrNull(1)
                // The city line hides when empty, so a one-line address takes no space for it.
                isVisible = length() > 0
            }
            findViewById<TextView>(R.id.description).run {
                // Here address reads back the field set just above, so it is the same as value.
                isVisible = showDescription && address.data?.text.hasText
                text = address.data?.text
            }
        }

    var showDescription: Boolean = false
        set(value) {
            // Returning early on an unchanged value skips a needless view lookup.
            if(field == value) return
            field = value

            // The description still needs non-blank text, so turning this on for a text-less
            // address keeps it hidden.
            findViewById<TextView>(R.id.description).isVisible = value && address.data?.text.hasText
        }


    init {
        with(inflate(context, R.layout.view_address_preview, this)) {

            context.obtainStyledAttributes(attrs, R.styleable.AddressPreviewView,0,0).run {
                findViewById<TextView>(R.id.street).run {
                    hint = getString(R.styleable.AddressPreviewView_apv_hint)
                }
                // The state attribute picks the starting state: 0 starts empty and any other value
                // starts loading.
                val value = getInt(R.styleable.AddressPreviewView_apv_state,0)
                address = if(value == 0) Resource.Empty() else Resource.Loading()
                if(value != 0)  showLoading(true)

                recycle()
            }
        }
    }
}
