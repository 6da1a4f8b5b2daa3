/*
 * Describes one payment option read from JSON with German keys, which @Json maps onto English
 * property names. The type checks compare the type string against fixed codes, ignoring case, and
 * the deletion rules follow from those checks and from isActive.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * When a key is missing, isActive defaults to true, clientId and secret default to null, and
 * use3dSecure defaults to false.
 */
@JsonClass(generateAdapter = true)
data class PaymentMethod(
    @Json(name = "id")
    val id: String,
    @Json(name = "aktiv")
    val isActive: Boolean = true,
    @Json(name = "icon")
    var icon: String?,
    @Json(name = "titel")
    val title: String,
    @Json(name = "text")
    val text: String?,
    @Json(name = "abrechnungsart")
    val chargingMethod: String?,
    @Json(name = "typ")
    var type: String,
    @Json(name = "fixbetrag")
    val amount: Double,
    @Json(name = "waehrung")
    val currency: String?,
    @Json(name = "eingabe")
    val paymentInput: PaymentInput?,
    @Json(name = "abrechnungsart_anzeigen")
    val isShowSettlement: Boolean,
    @Json(name = "clientid")
    val clientId: String? = null,
    @Json(name = "secret")
    val secret: String? = null,
    @Json(name = "use_3d_secure")
    val use3dSecure: Boolean = false,
    @Json(name = "inaktiv_begruendung")
    val inactiveReasonText: String?,
    @Json(name = "ausgewaehlt")
    val isSelected: Boolean?
) : Serializable {
    /**
     * Case is ignored, so a type of "rechnung" also counts as billing.
     */
    val isBilling get() = TYPE_BILLING.equals(type, ignoreCase = true)
    val isCash get() = TYPE_CASH.equals(type, ignoreCase = true)
    /**
     * A type of "GUTSCHEIN" counts as a voucher, while "BAR" counts as cash and not as a voucher.
     */
    val isVoucher get() = type == null || TYPE_VOUCHER.equals(type, ignoreCase = true)

    /** Cash stays with every account: it can't be deleted. */
    val isPermanent get() = isCash

    /** An inactive method (see inactiveReasonText) can't be deleted by the user. */
    val isLocked get() = !isActive

    companion object {
        private const val TYPE_BILLING = "RECHNUNG"
        private const val TYPE_CASH = "BAR"
        private const val TYPE_VOUCHER = "Gutschein"
    }
}
