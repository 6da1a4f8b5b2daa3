/*
 * Converts PaymentRequestPaymentMethod to and from a JSON object with the keys id, betrag,
 * authorization_key, feldliste and device_data. fromJson gathers each known key into a local and
 * records in a bit mask which optional keys appeared. It then builds the object through a
 * reflected constructor that is cached in constructorRef. toJson writes all five keys in a fixed
 * order. A missing id or betrag, or a JSON null for either, throws.
 */
package eu.syrelio.api.model.payment.process

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import eu.syrelio.api.model.InputFieldValue
import java.lang.reflect.Constructor

internal class PaymentRequestPaymentMethodJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PaymentRequestPaymentMethod>() {
  /**
   * Each name's position here is the index that selectName returns in fromJson, so reordering this
   * list changes which branch handles which key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "betrag",
      "authorization_key", "feldliste", "device_data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "amount")

  /**
   * This adapter serves both authorization_key and device_data, for reading and for writing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "authorizationKey")

  private val nullableListOfInputFieldValueAdapter:
      JsonAdapter<List<InputFieldValue>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      InputFieldValue::class.java), emptySet(), "inputFieldValues")

  /**
   * Filled on the first fromJson call; concurrent first calls may each do the lookup, and the last
   * write is kept.
   */
  @Volatile
  private var constructorRef: Constructor<PaymentRequestPaymentMethod>? = null

  override fun fromJson(reader: JsonReader): PaymentRequestPaymentMethod {
    reader.beginObject()
    // Each set bit tells the default-args constructor to use that parameter's default, and reading
    // a key clears its bit (2, 3 or 4). Example: with only authorization_key present, -1 and
    // 0xfffffffb gives 0xfffffffb, so feldliste and device_data keep their defaults.
    var mask0: Int = -1
    var result0: String? = null
    var result1: Double? = null
    var result2: String? = null
    var result3: List<InputFieldValue>? = null
    var result4: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> result0 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
            reader)
        1 -> result1 = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount",
            "betrag", reader)
        2 -> {
          result2 = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value is JSON null, so an explicit null replaces the
          // default instead of counting as absent.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          result3 = nullableListOfInputFieldValueAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          result4 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Always goes through the synthetic default-args constructor so unset optional fields keep their defaults
    val localConstructor: Constructor<PaymentRequestPaymentMethod> =
        this.constructorRef ?:
        PaymentRequestPaymentMethod::class.java.getDeclaredConstructor(String::class.java,
        Double::class.javaPrimitiveType, String::class.java, List::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The trailing null fills the constructor-marker slot; the required-field checks run here,
    // after the whole object has been consumed.
    return localConstructor.newInstance(
      result0 ?: throw Util.missingProperty("id", "id", reader),
      result1 ?: throw Util.missingProperty("amount", "betrag", reader),
      result2,
      result3,
      result4,
      mask0,
      null
    )
  }

  /**
   * Keys are written in the same order as options; a null optional value goes out as JSON null
   * only if the writer serializes nulls, otherwise Moshi drops the name with it.
   */
  override fun toJson(writer: JsonWriter, value: PaymentRequestPaymentMethod?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("betrag")
    doubleAdapter.toJson(writer, value.amount)
    writer.name("authorization_key")
    nullableStringAdapter.toJson(writer, value.authorizationKey)
    writer.name("feldliste")
    nullableListOfInputFieldValueAdapter.toJson(writer, value.inputFieldValues)
    writer.name("device_data")
    nullableStringAdapter.toJson(writer, value.deviceData)
    writer.endObject()
  }

  /**
   * 49 is the exact length of the result: 21 characters of prefix, 27 of type name and 1 closing
   * parenthesis.
   */
  override fun toString(): String = buildString(49){
      append("GeneratedJsonAdapter(").append("PaymentRequestPaymentMethod").append(')') }
}
