/*
 * Holds the price, distance and trip duration of a trip, mapped from JSON with German key names by
 * DistanceInfoJsonAdapter. A price is either one amount or, when priceType is RANGE, a min-max
 * pair. toString picks between the two.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Currency

/**
 * Price, distance and duration information for a trip.
 *
 * @property amount the price in [currency]
 * @property info a textual hint
 */
@JsonClass(generateAdapter = true)
data class DistanceInfo(
    @Json(name = "preis_betrag") val amount: Double,
    @Json(name = "preis_min_betrag") val amountRangeMin: Double?,
    @Json(name = "preis_max_betrag") val amountRangeMax: Double?,
    @Json(name = "preis_typ") val priceType: PriceType?,
    @Json(name = "hinweistext") val info: String?,
    @Json(name = "preis_waehrung") val currency: Currency,
    @Json(name = "fahrtstrecke") val distanceKm: Double,
    @Json(name = "fahrzeit") val durationMinutes: Int
) {
    /**
     * empty has every number at zero, no price type and no hint, and its currency is euros.
     */
    companion object {
        @JvmStatic
        val empty = DistanceInfo(0.0, 0.0, 0.0, null, null, Currency.getInstance("EUR"),0.0, 0)
    }

    override fun toString(): String {
        // For RANGE it shows the bounds, for example 12.0-18.5. Any other type, including null,
        // shows amount.
        val price = if (priceType == PriceType.RANGE)
            "$amountRangeMin-$amountRangeMax"
        else
            "$amount"
        return "$currency $price $priceType, ${durationMinutes}m, ${distanceKm}km, $info"
    }
}
