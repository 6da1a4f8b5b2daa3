/*
 * Picks the drawable resource for a suggested place: icon_haltestelle_karte_selector for a
 * geocoded address that has a station id, and the general icon for everything else.
 */
package eu.syrelio.features.places.icons

import eu.syrelio.R
import eu.syrelio.features.places.model.AddressReference
import eu.syrelio.features.places.model.OrderReference
import javax.inject.Inject

/**
 * The icon of a place in the address suggestions.
 */
class PlacesIcons @Inject constructor() {

    fun iconFor(reference: OrderReference<*>): Int = when {
        // The smart cast after the is-check lets data be read as an Address. Any other reference
        // kind, or an address without a station id, gets the fallback.
        reference is AddressReference && reference.data.hasStationId() -> R.drawable.icon_haltestelle_karte_selector
        else -> fallbackIcon()
    }

    /**
     * JvmStatic lets Java call PlacesIcons.fallbackIcon() directly, without going through
     * Companion.
     */
    companion object {
        @JvmStatic
        fun fallbackIcon(): Int = R.drawable.icon_other_category
    }
}
