/*
 * Converts PaymentRequest to and from a JSON object with five keys, each read by its own adapter
 * obtained from Moshi at construction. fromJson walks the object once, skips unknown keys, and
 * rejects an explicit null for the two amounts or the payment method list. It tracks which keys
 * were present in a bit mask and passes the mask to the class's default-argument constructor via
 * reflection, so absent keys fall back to the defaults declared in PaymentRequest. toJson writes
 * all five keys in a fixed order.
 */
package eu.syrelio.api.model.payment.process

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PaymentRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PaymentRequest>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("payment_process_id", "trinkgeld_betrag", "gesamt_betrag",
      "zahlungsmittelliste", "browser")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "processID")

  private val doubleAdapter: JsonAdapter<Double> =
      moshi.adapter(Double::class.java, emptySet(), "tipAmount")

  private val listOfPaymentRequestPaymentMethodAdapter:
      JsonAdapter<List<PaymentRequestPaymentMethod>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      PaymentRequestPaymentMethod::class.java), emptySet(), "paymentMethods")

  private val nullableBrowserInfoAdapter: JsonAdapter<BrowserInfo?> =
      moshi.adapter(BrowserInfo::class.java, emptySet(), "browserInfo")

  @Volatile
  private var constructorRef: Constructor<PaymentRequest>? = null

  override fun fromJson(reader: JsonReader): PaymentRequest {
    var processID: String? = null
    var tipAmount: Double = 0.00
    var fullAmount: Double = 0.00
    // Declared nullable so that an absent key can be passed as null; the mask then makes the
    // constructor substitute emptyList.
    var paymentMethods: List<PaymentRequestPaymentMethod>? = null
    var browserInfo: BrowserInfo? = null
    // Bit n belongs to the nth constructor parameter and stays set when its key is missing.
    // Example: {"gesamt_betrag": 12.5} clears only bit 2, giving 0xfffffffb, so processID becomes
    // null, tipAmount 0.0, paymentMethods an empty list and browserInfo null.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // payment_process_id
          processID = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          // trinkgeld_betrag
          tipAmount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tipAmount",
              "trinkgeld_betrag", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          // gesamt_betrag
          fullAmount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fullAmount",
              "gesamt_betrag", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          // zahlungsmittelliste
          paymentMethods = listOfPaymentRequestPaymentMethodAdapter.fromJson(reader)
                          ?: throw Util.unexpectedNull("paymentMethods", "zahlungsmittelliste",
              reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          // browser
          browserInfo = nullableBrowserInfoAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The parameter types must match the synthetic constructor exactly: the five properties, then
    // the Int mask, then the marker, for which null is passed.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<PaymentRequest> =
        this.constructorRef ?: PaymentRequest::class.java.getDeclaredConstructor(String::class.java,
        Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, List::class.java,
        BrowserInfo::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    return localConstructor.newInstance(
        processID,
        tipAmount,
        fullAmount,
        paymentMethods,
        browserInfo,
        mask,
        null
    )
  }

  /**
   * A null PaymentRequest is rejected here; callers that need null output must use the nullSafe
   * wrapper named in the message.
   */
  override fun toJson(writer: JsonWriter, value: PaymentRequest?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("payment_process_id")
    nullableStringAdapter.toJson(writer, value.processID)
    writer.name("trinkgeld_betrag")
    doubleAdapter.toJson(writer, value.tipAmount)
    writer.name("gesamt_betrag")
    doubleAdapter.toJson(writer, value.fullAmount)
    writer.name("zahlungsmittelliste")
    listOfPaymentRequestPaymentMethodAdapter.toJson(writer, value.paymentMethods)
    writer.name("browser")
    nullableBrowserInfoAdapter.toJson(writer, value.browserInfo)
    writer.endObject()
  }

  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("PaymentRequest").append(')')
  }
}
