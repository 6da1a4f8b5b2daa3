package eu.syrelio.features.maps.order.target

/**
 * What an address field shows: the [primary] and [secondary] line of the address and the [query]
 * text to edit.
 */
data class AddressText(val primary: String, val secondary: String?, val query: String = "")
