package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * [ProductOption] attribute which represents a [station] selection.
 * @property mAddressType The type of addresses this option accepts.
 * @property stations Information about the station addresses that may be selected.
 * @property station The currently configured option value.
 * @see [ProductOption]
 */
@JsonClass(generateAdapter = true)
data class OptionStation(
    @Json(name = "adress_art") val mAddressType: AddressType,
    @Json(name = "placeholder") val placeholders: List<String>,
    @Json(name = "haltestellen") val stations: List<Station>,
    @Json(name = "freieadresseingabe") val addressInputOptions: StationAddressInputOptions,
    @Json(name = "wert") val station: Address?,
    @Json(name = "id") override val id: String,
    @Json(name = "reload") override val changeRequiresReload: Boolean,
    @Json(name = "readonly") override val isReadonly: Boolean,
    @Json(name = "pflicht") override val isMandatory: Boolean,
    @Json(name = "titel") override val title: String,
    @Json(name = "view") override val view: OptionView = OptionView.DEFAULT,
    @Json(name = "icon") override val icon: String?
) : ProductOption<Address>(id, "Station", changeRequiresReload, isReadonly, isMandatory, title, view, icon, station), Serializable
