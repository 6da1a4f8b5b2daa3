package eu.syrelio.features.pricing

import android.content.Context
import eu.syrelio.R
import eu.syrelio.api.model.order.DistanceInfo
import eu.syrelio.api.model.order.PriceType
import java.text.NumberFormat

/** The price estimate of a trip as the product carousel shows it. */
object PriceFormatter {

    /**
     * [amount] in the estimate's currency, or its range; "" when the product gives no estimate
     * ([info] null but an amount), null while it is not known yet.
     */
    @JvmStatic
    fun format(context: Context, info: DistanceInfo?, amount: Double?): String? {
        if (amount == null) return null
        if (info == null) return ""
        val format = NumberFormat.getCurrencyInstance().apply { currency = info.currency }
        val min = info.amountRangeMin
        val max = info.amountRangeMax
        return when {
            info.priceType == PriceType.RANGE && min != null && max != null -> context.getString(R.string.price_range, format.format(min), format.format(max))
            info.priceType == PriceType.MINIMUM -> context.getString(R.string.price_minimum, format.format(amount))
            else -> format.format(amount)
        }
    }
}
