package eu.syrelio.features.maps.order.product

import eu.syrelio.api.model.order.OptionInfoBox
import eu.syrelio.api.model.order.OptionPayment
import eu.syrelio.api.model.order.OptionValueString
import eu.syrelio.api.model.order.ProductInfo
import eu.syrelio.text.Text

/**
 * The head of a product's options: its [payment] option with the method chosen ([paymentDetails]),
 * its [infoBox], its info lines ([products]) and its [image].
 */
data class PaymentInfoData(
    val payment: OptionPayment?,
    val paymentDetails: OptionValueString?,
    val infoBox: OptionInfoBox?,
    val products: List<ProductInfo>?,
    val image: String?
) {
    companion object {
        @JvmStatic
        fun empty() = PaymentInfoData(null, null, null, null, null)
    }
}

/** The text, or [Text.Empty] for none. */
internal fun String?.toText(): Text = if (this.isNullOrEmpty()) Text.Empty else Text.Plain(this)
