/*
 * Models an order option whose value is an Address, alongside an AddressType and a list of
 * placeholder strings. The shared option fields are passed on to ProductOption with the type fixed
 * to "Address".
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The "wert" address becomes the base value, so the option's value is null when no address is
 * given; an absent "view" falls back to OptionView.DEFAULT.
 */
@JsonClass(generateAdapter = true)
data class OptionAddress(
    @Json(name = "adress_art") val mAddressType: AddressType,
    @Json(name = "placeholder") val placeholders: List<String>,
    @Json(name = "wert") val address: Address?,

    @Json(name = "id") override val id: String,
    @Json(name = "reload") override val changeRequiresReload: Boolean,
    @Json(name = "readonly") override val isReadonly: Boolean,
    @Json(name = "pflicht") override val isMandatory: Boolean,
    @Json(name = "titel") override val title: String,
    @Json(name = "view") override val view: OptionView = OptionView.DEFAULT,
    @Json(name = "icon") override val icon: String?
) : ProductOption<Address>(
    id = id,
    type = "Address",
    changeRequiresReload = changeRequiresReload,
    isReadonly = isReadonly,
    isMandatory = isMandatory,
    title = title,
    view = view,
    icon = icon,
    value = address
)
