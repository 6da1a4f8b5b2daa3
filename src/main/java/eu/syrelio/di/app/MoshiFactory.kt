/*
 * Builds the single Moshi instance the app serialises with. Moshi asks its factories in the order
 * they were added and takes the first adapter that is not null. The model adapters and converters
 * therefore come first, then the polymorphic option factory and the two write-only factories.
 * KotlinJsonAdapterFactory is last, so it only covers Kotlin classes that nothing earlier claimed.
 * AddressAdapter gets a provider of UserRepository rather than the repository itself, so the
 * repository is only fetched when the adapter calls get().
 */
package eu.syrelio.di.app

import at.norvatix.moshi.converter.envelope.EnvelopeJsonAdapterFactory
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import eu.syrelio.api.adapter.AddressAdapter
import eu.syrelio.api.adapter.CurrencyJsonAdapter
import eu.syrelio.api.adapter.DateTimeAdapter
import eu.syrelio.api.adapter.HexColorAdapter
import eu.syrelio.api.model.order.*
import eu.syrelio.api.model.order.OptionItemsFactory.*
import eu.syrelio.data.user.UserRepository
import eu.syrelio.maps.api.PolylineAdapter
import java.lang.reflect.Type
import javax.inject.Provider

/**
 * The app's one Moshi: the models' own adapters, their qualifiers and the polymorphic option types.
 */
object MoshiFactory {

    /**
     * Each call builds a new Moshi from new factory instances, so the caller decides how many
     * instances exist. Because of the order, a type that both a custom adapter and
     * KotlinJsonAdapterFactory could handle, such as one with a Polyline or colour field, uses the
     * custom adapter.
     */
    @JvmStatic
    fun create(userRepository: Provider<UserRepository>): Moshi = Moshi.Builder()
        .add(EnvelopeJsonAdapterFactory())
        .add(PolylineAdapter())
        .add(HexColorAdapter())
        .add(DateTimeAdapter())
        .add(CurrencyJsonAdapter())
        .add(PipedStringToArrayConverter())
        .add(ScheduleConverter())
        .add(AddressAdapter(userRepository))
        .add(productOptions())
        .add(WrittenByRuntimeClass(OptionValue::class.java))
        .add(WrittenByRuntimeClass(MessageToDriver::class.java))
        .add(KotlinJsonAdapterFactory())
        .build()

    /** Options are told apart by "typ"; an option of an unknown type reads as null. */
    private fun productOptions(): JsonAdapter.Factory =
        PolymorphicJsonAdapterFactory.of(ProductOption::class.java, "typ")
            .withSubtype(OptionCheckbox::class.java, TYPE_CHECKBOX)
            .withSubtype(OptionDate::class.java, TYPE_DATE)
            .withSubtype(OptionList::class.java, TYPE_LIST)
            .withSubtype(OptionTextField::class.java, TYPE_TEXTFIELD)
            .withSubtype(OptionPriceInfo::class.java, TYPE_PRICEINFO)
            .withSubtype(OptionPayment::class.java, TYPE_PAYMENT)
            .withSubtype(OptionRating::class.java, TYPE_RATING)
            .withSubtype(OptionAppRating::class.java, TYPE_APP_RATING)
            .withSubtype(OptionAddress::class.java, TYPE_ADDRESS)
            .withSubtype(OptionStationSchedule::class.java, TYPE_STATION_SCHEDULE)
            .withSubtype(OptionContact::class.java, TYPE_CONTACT)
            .withSubtype(OptionStorno::class.java, TYPE_STORNO)
            .withSubtype(OptionBill::class.java, TYPE_BILL)
            .withSubtype(OptionShare::class.java, TYPE_SHARE)
            .withSubtype(OptionHelp::class.java, TYPE_HELP)
            .withSubtype(OptionFavoriteDriver::class.java, TYPE_FAVORITE_DRIVER)
            .withSubtype(OptionMore::class.java, TYPE_MORE_OPTIONS)
            .withSubtype(OptionNotification::class.java, TYPE_NOTIFICATION)
            .withSubtype(OptionInfoBox::class.java, TYPE_INFOBOX)
            .withSubtype(OptionStation::class.java, TYPE_STATION)
            .withSubtype(OptionCostCenter::class.java, TYPE_COST_CENTER)
            .withDefaultValue(null)

    /**
     * Values the app only sends: each is written with the adapter of its own class (so that
     * ScheduleConverter applies), and an object without fields is written as null.
     */
    private class WrittenByRuntimeClass(private val base: Class<*>) : JsonAdapter.Factory {
        // Requests for a qualified type, one that has any annotation, fall through to the later
        // factories.
        override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
            // Only an exact match on the raw type is claimed. A request for a subclass of base
            // goes to the other factories.
            if (Types.getRawType(type) != base || annotations.isNotEmpty()) return null
            return object : JsonAdapter<Any>() {
                override fun fromJson(reader: JsonReader): Any =
                    throw JsonDataException("${base.simpleName} is not read at ${reader.path}")

                override fun toJson(writer: JsonWriter, value: Any?) {
                    // A Kotlin object declaration, where objectInstance is not null, carries no
                    // fields and is written as JSON null. For example, a singleton OptionValue
                    // case becomes null, while a data class value is handed to the adapter Moshi
                    // has for its runtime class.
                    if (value == null || value.javaClass.kotlin.objectInstance != null) writer.nullValue()
                    else moshi.adapter(value.javaClass).toJson(writer, value)
                }
            }
        }
    }
}
