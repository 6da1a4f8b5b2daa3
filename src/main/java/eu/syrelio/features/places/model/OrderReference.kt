package eu.syrelio.features.places.model

import android.content.Context
import eu.syrelio.api.model.order.Address

/**
 * A place offered while an address is typed; [data] is what it stands for.
 */
abstract class OrderReference<T>(val data: T) {

    /** The first line, e.g. "Mariahilfer Straße 20". */
    abstract fun text(context: Context?): String

    /** The second line, e.g. "1070 Wien". */
    abstract fun subtitle(context: Context?): String
}

/** A place the geocoder found: a whole [Address]. */
class AddressReference(address: Address) : OrderReference<Address>(address) {

    override fun text(context: Context?) = data.displayLines.getOrNull(0).orEmpty()

    override fun subtitle(context: Context?) = data.displayLines.drop(1).joinToString()
}
