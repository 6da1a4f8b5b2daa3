/*
 * Bundle callback that writes the given option id under option_id and the option's type under type
 * into the bundle it receives.
 */
package eu.syrelio.features.maps.active

import android.os.Bundle
import eu.syrelio.api.model.order.ProductOption

class OptionTrackingBlock(
        private val optionId: String?,
        private val option: ProductOption<*>

) : (Bundle) -> Unit {

    override fun invoke(evt: Bundle) = trackOption(evt)

    fun trackOption(evt: Bundle) {
        // A null optionId is stored as a null string value.
        evt.putString("option_id", optionId)
        evt.putString("type", option.type)
    }
}
