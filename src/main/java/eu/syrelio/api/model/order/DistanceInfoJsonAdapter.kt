/*
 * Reads and writes DistanceInfo as a JSON object keyed by German field names. fromJson walks the
 * object once, matching each key by index against options and keeping each value in a nullable
 * local. It builds the result only after endObject, so keys may arrive in any order and unknown
 * keys are skipped. toJson writes all eight keys in one fixed order. The per-type adapters are
 * fetched from Moshi once, when the adapter is constructed, and are reused for every call.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Currency

public class DistanceInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DistanceInfo>() {
  /**
   * The order here must match the when branches in fromJson, because selectName returns the
   * position of the matched name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "preis_betrag",
      "preis_min_betrag",
      "preis_max_betrag",
      "preis_typ",
      "hinweistext",
      "preis_waehrung",
      "fahrtstrecke",
      "fahrzeit")

  /**
   * Shared by amount and distanceKm. The last argument only names the field in error messages.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "amount")

  /**
   * Used for both range bounds, so a JSON null simply leaves the bound null.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.java,
      emptySet(), "amountRangeMin")

  private val nullablePriceTypeAdapter: JsonAdapter<PriceType?> = moshi.adapter(PriceType::class.java,
      emptySet(), "priceType")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "info")

  private val currencyAdapter: JsonAdapter<Currency> = moshi.adapter(Currency::class.java,
      emptySet(), "currency")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "durationMinutes")

  public override fun fromJson(reader: JsonReader): DistanceInfo {
    var amount: Double? = null
    var amountRangeMin: Double? = null
    var amountRangeMax: Double? = null
    var priceType: PriceType? = null
    var info: String? = null
    var currency: Currency? = null
    var distanceKm: Double? = null
    var durationMinutes: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives -1 for any key that is not in options.
      when (reader.selectName(options)) {
        // Required fields fail at once on an explicit JSON null, with both the Kotlin and the JSON
        // name in the error. Optional fields just keep the null.
        0 -> amount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount",
            "preis_betrag", reader)
        1 -> amountRangeMin = nullableDoubleAdapter.fromJson(reader)
        2 -> amountRangeMax = nullableDoubleAdapter.fromJson(reader)
        3 -> priceType = nullablePriceTypeAdapter.fromJson(reader)
        4 -> info = nullableStringAdapter.fromJson(reader)
        5 -> currency = currencyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currency",
            "preis_waehrung", reader)
        6 -> distanceKm = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("distanceKm",
            "fahrtstrecke", reader)
        7 -> durationMinutes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durationMinutes",
            "fahrzeit", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required keys that never appeared are reported here. For example, an object without fahrzeit
    // fails on durationMinutes even though every other field parsed.
    return DistanceInfo(
        amount = amount ?: throw Util.missingProperty("amount", "preis_betrag", reader),
        amountRangeMin = amountRangeMin,
        amountRangeMax = amountRangeMax,
        priceType = priceType,
        info = info,
        currency = currency ?: throw Util.missingProperty("currency", "preis_waehrung", reader),
        distanceKm = distanceKm ?: throw Util.missingProperty("distanceKm", "fahrtstrecke", reader),
        durationMinutes = durationMinutes ?: throw Util.missingProperty("durationMinutes", "fahrzeit",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: DistanceInfo?) {
    if (value_ == null) {
      // A null value is refused. Callers who need null output must wrap the adapter with nullSafe.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("preis_betrag")
    doubleAdapter.toJson(writer, value_.amount)
    writer.name("preis_min_betrag")
    nullableDoubleAdapter.toJson(writer, value_.amountRangeMin)
    writer.name("preis_max_betrag")
    nullableDoubleAdapter.toJson(writer, value_.amountRangeMax)
    writer.name("preis_typ")
    nullablePriceTypeAdapter.toJson(writer, value_.priceType)
    writer.name("hinweistext")
    nullableStringAdapter.toJson(writer, value_.info)
    writer.name("preis_waehrung")
    currencyAdapter.toJson(writer, value_.currency)
    writer.name("fahrtstrecke")
    doubleAdapter.toJson(writer, value_.distanceKm)
    writer.name("fahrzeit")
    intAdapter.toJson(writer, value_.durationMinutes)
    writer.endObject()
  }

  /**
   * The capacity 34 is the exact length of the fixed text: 21 for the prefix, 12 for the name and
   * 1 for the parenthesis.
   */
  public override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("DistanceInfo").append(')')
  }
}
