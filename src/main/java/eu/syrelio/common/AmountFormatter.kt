package eu.syrelio.common

import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Formats amounts of money in the device's locale. A missing or unknown currency code counts as
 * EUR, like the backend's default. Halves round up, as in a bill.
 */
object AmountFormatter {

    /** The amount with its currency symbol and the currency's decimals, e.g. "€12.50". */
    @JvmStatic
    fun format(currencyCode: String?, amount: Double): String = formatWithOptions(currencyCode, amount, true)

    /**
     * The amount with its currency symbol. Without [showDecimals] a whole amount leaves out the
     * decimals ("€12" instead of "€12.00").
     */
    @JvmStatic
    fun formatWithOptions(currencyCode: String?, amount: Double, showDecimals: Boolean): String =
            configure(NumberFormat.getCurrencyInstance(Locale.getDefault()), currencyCode, amount, showDecimals).format(amount)

    /** The amount without currency symbol, with the same rule for decimals. */
    @JvmStatic
    fun formatAmount(currencyCode: String?, amount: Double, showDecimals: Boolean): String =
            configure(NumberFormat.getNumberInstance(Locale.getDefault()), currencyCode, amount, showDecimals).format(amount)

    @JvmStatic
    fun getCurrencySymbol(currencyCode: String?): String = currency(currencyCode).getSymbol(Locale.getDefault())

    private fun configure(format: NumberFormat, currencyCode: String?, amount: Double, showDecimals: Boolean): NumberFormat {
        val currency = currency(currencyCode)
        format.currency = currency
        val digits = if (!showDecimals && amount % 1.0 == 0.0) 0 else currency.defaultFractionDigits.coerceAtLeast(0)
        format.minimumFractionDigits = digits
        format.maximumFractionDigits = digits
        format.roundingMode = RoundingMode.HALF_UP
        return format
    }

    private fun currency(code: String?): Currency = try {
        Currency.getInstance(code ?: DEFAULT_CURRENCY)
    } catch (unknown: IllegalArgumentException) {
        Currency.getInstance(DEFAULT_CURRENCY)
    }

    private const val DEFAULT_CURRENCY = "EUR"
}
