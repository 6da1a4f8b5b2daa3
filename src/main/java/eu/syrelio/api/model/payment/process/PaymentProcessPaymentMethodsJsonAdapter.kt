/*
 * Converts PaymentProcessPaymentMethods to and from a JSON object, using one list adapter from
 * Moshi for both keys. fromJson collects the values of the known keys and records in a bit mask
 * which of them appeared. It then calls the class's Kotlin default-argument constructor through
 * reflection, so absent keys take their declared defaults. toJson writes both keys in a fixed
 * order.
 */
package eu.syrelio.api.model.payment.process

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import eu.syrelio.api.model.order.PaymentMethod
import java.lang.reflect.Constructor

class PaymentProcessPaymentMethodsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PaymentProcessPaymentMethods>() {
  private val options: JsonReader.Options = JsonReader.Options.of("zahlungsmittel", "gutscheine")

  private val nullableListOfPaymentMethodAdapter: JsonAdapter<List<PaymentMethod>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PaymentMethod::class.java),
      emptySet(), "paymentMethods")

  @Volatile
  private var constructorRef:
      Constructor<PaymentProcessPaymentMethods>? = null

  override fun fromJson(reader: JsonReader): PaymentProcessPaymentMethods {
    var paymentMethods: List<PaymentMethod>? = null
    var coupons: List<PaymentMethod>? = null
    // A set bit means "use the default" for the parameter at that position, and reading a key
    // clears its bit. Example: with only gutscheine present the mask becomes 0xfffffffd, so bit 0
    // stays set and paymentMethods gets its default null.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // zahlungsmittel
          paymentMethods = nullableListOfPaymentMethodAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          // gutscheine
          coupons = nullableListOfPaymentMethodAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<PaymentProcessPaymentMethods> =
        this.constructorRef ?: PaymentProcessPaymentMethods::class.java.getDeclaredConstructor(
            List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    return localConstructor.newInstance(
        paymentMethods,
        coupons,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: PaymentProcessPaymentMethods?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("zahlungsmittel")
    nullableListOfPaymentMethodAdapter.toJson(writer, value.paymentMethods)
    writer.name("gutscheine")
    nullableListOfPaymentMethodAdapter.toJson(writer, value.coupons)
    writer.endObject()
  }

  override fun toString(): String = buildString(50) {
    append("GeneratedJsonAdapter(").append("PaymentProcessPaymentMethods").append(')')
  }
}
