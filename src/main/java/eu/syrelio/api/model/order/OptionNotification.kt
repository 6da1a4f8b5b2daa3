/*
 * Declares a notification option whose value is a string and that also carries a list of
 * notification items, read from JSON with German keys.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The fixed kind "Benachrichtigung" and value are passed to ProductOption, while notifications
 * stays only in this class. A missing "view" key yields OptionView.DEFAULT.
 */
@JsonClass(generateAdapter = true)
data class OptionNotification(
    @Json(name = "wert")
    override val value: String,
    @Json(name = "auswahl")
    val notifications: List<NotificationItem>,
    @Json(name = "id")
    override val id: String,
    @Json(name = "reload")
    override val changeRequiresReload: Boolean,
    @Json(name = "readonly")
    override val isReadonly: Boolean,
    @Json(name = "pflicht")
    override val isMandatory: Boolean,
    @Json(name = "titel")
    override val title: String,
    @Json(name = "view")
    override val view: OptionView = OptionView.DEFAULT,
    @Json(name = "icon")
    override val icon: String?
) : ProductOption<String>(
    id, "Benachrichtigung", changeRequiresReload, isReadonly, isMandatory, title, view, icon, value
)
