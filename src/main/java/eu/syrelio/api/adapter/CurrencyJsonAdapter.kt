/*
 * Moshi adapter that maps ISO currency codes to java.util.Currency when reading and back to the
 * code when writing.
 */
package eu.syrelio.api.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Currency

class CurrencyJsonAdapter {

    @FromJson
    fun fromJson(currencyIso: String): Currency = try {
        Currency.getInstance(currencyIso)
    } catch (exception: IllegalArgumentException) {
        // An unknown or malformed code falls back to euro, so parsing continues.
        defaultCurrency
    }

    @ToJson
    fun toJson(currency: Currency): String = currency.currencyCode

    companion object {
        private val defaultCurrency: Currency

        init {
            defaultCurrency = Currency.getInstance("EUR")
        }
    }
}
