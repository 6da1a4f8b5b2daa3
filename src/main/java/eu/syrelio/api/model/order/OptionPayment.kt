package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Ermöglicht die Angabe einer Art der Bezahlung für eine Fahrt.
 */
@JsonClass(generateAdapter = true)
data class OptionPayment(
    @Json(name = "text")
    val text: String?,

    @Json(name = "zahlungsmittel")
    val paymentMethodList: List<PaymentMethod>,

    @Json(name = "wert")
    override val value: OptionPaymentValue,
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
) : ProductOption<OptionPaymentValue>(
    id = id,
    type = "Payment",
    changeRequiresReload = changeRequiresReload,
    isReadonly = isReadonly,
    isMandatory = isMandatory,
    title = title,
    view = view,
    icon = icon,
    value = value
)
