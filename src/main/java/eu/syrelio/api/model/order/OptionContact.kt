/*
 * Models a contact product option holding driver and headquarters phone numbers, a messaging flag,
 * suggested messages and an optional free-text flag. It passes the shared option fields to
 * ProductOption with a fixed Kontakt type tag and a null Unit value.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * hasFreeText and icon may be null or missing, and a missing view becomes OptionView.DEFAULT.
 */
@JsonClass(generateAdapter = true)
data class OptionContact(
    @Json(name = "telefon_fahrer") val phoneDriver: String,
    @Json(name = "telefon_zentrale") val phoneHeadquarter: String,
    @Json(name = "nachricht") val isMessageAvailable: Boolean,
    @Json(name = "vordefinierte_nachrichten") val messageSuggestions: List<ContactMessage>,
    @Json(name = "freitext_eingabe") val hasFreeText: Boolean?,
    @Json(name = "id") override val id: String,
    @Json(name = "reload") override val changeRequiresReload: Boolean,
    @Json(name = "readonly") override val isReadonly: Boolean,
    @Json(name = "pflicht") override val isMandatory: Boolean,
    @Json(name = "titel") override val title: String,
    @Json(name = "view") override val view: OptionView = OptionView.DEFAULT,
    @Json(name = "icon") override val icon: String?,
) : ProductOption<Unit>(id,
    type = "Kontakt",
    changeRequiresReload = changeRequiresReload,
    isReadonly = isReadonly,
    isMandatory = isMandatory,
    title = title,
    view = view,
    icon = icon,
    value = null)
