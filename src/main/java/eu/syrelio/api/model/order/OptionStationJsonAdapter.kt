/*
 * Converts OptionStation objects to and from JSON objects whose keys differ from the property
 * names, for example "haltestellen" for stations and "wert" for the station address. Reading
 * matches each key to a slot in the options list and fills one local variable per field. It then
 * builds the object through a cached reflective constructor that also takes a bit mask of
 * parameters to default. Writing emits every field in a fixed key order through the same per-type
 * adapters used for reading.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OptionStationJsonAdapter(moshi: Moshi) : JsonAdapter<OptionStation>() {
    /**
     * selectName returns the position of the matched key in this list, so this order must match
     * the branch numbers in fromJson; moving a key would route its value into the wrong variable.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("adress_art",
                    "placeholder",
                    "haltestellen",
                    "freieadresseingabe",
                    "wert",
                    "id",
                    "reload",
                    "readonly",
                    "pflicht",
                    "titel",
                    "view",
                    "icon")
    /**
     * Each adapter is resolved once from the Moshi instance when this adapter is created and
     * reused on every call.
     */
    private val addressTypeAdapter: JsonAdapter<AddressType> =
            moshi.adapter(AddressType::class.java, emptySet(), "mAddressType")
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java, String::class.java),
                    emptySet(), "placeholders")
    private val listOfStationAdapter: JsonAdapter<List<Station>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java, Station::class.java),
                    emptySet(), "stations")
    private val stationAddressInputOptionsAdapter: JsonAdapter<StationAddressInputOptions> =
            moshi.adapter(StationAddressInputOptions::class.java, emptySet(), "addressInputOptions")
    private val nullableAddressAdapter: JsonAdapter<Address> =
            moshi.adapter(Address::class.java, emptySet(), "station")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * Shared by the "reload", "readonly" and "pflicht" fields; a JSON null for any of them is
     * rejected in fromJson instead of becoming false.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "changeRequiresReload")
    private val optionViewAdapter: JsonAdapter<OptionView> = moshi.adapter(OptionView::class.java, emptySet(), "view")
    /**
     * Same lookup as stringAdapter but declared nullable, so a JSON null under "icon" is kept as
     * null instead of being rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "icon")

    @Volatile
    private var constructorRef: Constructor<OptionStation>? = null

    override fun toString(): String = "GeneratedJsonAdapter(OptionStation)"

    /**
     * Absent keys leave their variable null; an explicit null for a required field throws at once,
     * while a required field that is still null is reported only after the whole object is
     * consumed, when the constructor arguments are built.
     */
    override fun fromJson(reader: JsonReader): OptionStation {
        var mAddressType: AddressType? = null
        var placeholders: List<String>? = null
        var stations: List<Station>? = null
        var addressInputOptions: StationAddressInputOptions? = null
        var station: Address? = null
        var id: String? = null
        var changeRequiresReload: Boolean? = null
        var isReadonly: Boolean? = null
        var isMandatory: Boolean? = null
        var title: String? = null
        var view: OptionView? = null
        var icon: String? = null
        // Every bit starts set, asking the constructor to apply defaults; only bit 10, matching
        // view as the eleventh parameter, is ever cleared. Example: with "view" present, -1 and
        // 0xfffffbff gives 0xfffffbff, so the read value is used; without it the mask stays -1 and
        // the null view argument is not used.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice simply overwrites the earlier value, since each branch only
            // assigns.
            when (reader.selectName(options)) {
                0 -> {
                    mAddressType = addressTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mAddressType", "adress_art", reader)
                }
                1 -> {
                    placeholders = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("placeholders",
                            "placeholder", reader)
                }
                2 -> {
                    stations = listOfStationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stations",
                            "haltestellen", reader)
                }
                3 -> {
                    addressInputOptions = stationAddressInputOptionsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("addressInputOptions",
                            "freieadresseingabe", reader)
                }
                4 -> {
                    // Optional: a JSON null and an absent "wert" both leave station null, and the
                    // constructor accepts that.
                    station = nullableAddressAdapter.fromJson(reader)
                }
                5 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                6 -> {
                    changeRequiresReload = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("changeRequiresReload",
                            "reload", reader)
                }
                7 -> {
                    isReadonly = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isReadonly",
                            "readonly", reader)
                }
                8 -> {
                    isMandatory = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isMandatory",
                            "pflicht", reader)
                }
                9 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                            "titel", reader)
                }
                10 -> {
                    view = optionViewAdapter.fromJson(reader) ?: throw Util.unexpectedNull("view", "view",
                            reader)
                    // Clear the default bit of "view" so its default value is not applied
                    mask = mask and 0xfffffbff.toInt()
                }
                11 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // An unmatched key yields -1; both the name and its entire value, nested or
                    // not, must be consumed before hasNext is checked again.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor.
        val localConstructor: Constructor<OptionStation> =
                this.constructorRef ?:
                        OptionStation::class.java.getDeclaredConstructor(
                                AddressType::class.java,
                                List::class.java,
                                List::class.java,
                                StationAddressInputOptions::class.java,
                                Address::class.java,
                                String::class.java,
                                Boolean::class.javaPrimitiveType,
                                Boolean::class.javaPrimitiveType,
                                Boolean::class.javaPrimitiveType,
                                String::class.java,
                                OptionView::class.java,
                                String::class.java,
                                Int::class.javaPrimitiveType,
                                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                            // Stored only after getDeclaredConstructor returns, so a failed lookup
                            // is retried on the next call.
                            this.constructorRef = it
                        }
        // Arguments follow the constructor's parameter order, so among several absent required
        // keys the first in this order is the one named in the exception. The trailing null fills
        // the marker parameter that tells this constructor apart from the primary one.
        return localConstructor.newInstance(
                mAddressType ?: throw Util.missingProperty("mAddressType", "adress_art",
                        reader),
                placeholders ?: throw Util.missingProperty("placeholders", "placeholder",
                        reader),
                stations ?: throw Util.missingProperty("stations", "haltestellen",
                        reader),
                addressInputOptions ?: throw Util.missingProperty("addressInputOptions",
                        "freieadresseingabe", reader),
                station,
                id ?: throw Util.missingProperty("id", "id", reader),
                changeRequiresReload ?: throw Util.missingProperty("changeRequiresReload",
                        "reload", reader),
                isReadonly ?: throw Util.missingProperty("isReadonly", "readonly", reader),
                isMandatory ?: throw Util.missingProperty("isMandatory", "pflicht", reader),
                title ?: throw Util.missingProperty("title", "titel", reader),
                view,
                icon,
                mask,
                /* DefaultConstructorMarker */null)
    }

    /**
     * Writes all twelve keys in the order of the options list, including "view" even when it holds
     * its default; for station and icon a null goes through the nullable adapters, and whether the
     * key then appears depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: OptionStation?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("adress_art")
        addressTypeAdapter.toJson(writer, value.mAddressType)
        writer.name("placeholder")
        listOfStringAdapter.toJson(writer, value.placeholders)
        writer.name("haltestellen")
        listOfStationAdapter.toJson(writer, value.stations)
        writer.name("freieadresseingabe")
        stationAddressInputOptionsAdapter.toJson(writer, value.addressInputOptions)
        writer.name("wert")
        // station goes out under "wert", the same key fromJson reads it from, so a written object
        // reads back into the same field.
        nullableAddressAdapter.toJson(writer, value.station)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("reload")
        booleanAdapter.toJson(writer, value.changeRequiresReload)
        writer.name("readonly")
        booleanAdapter.toJson(writer, value.isReadonly)
        writer.name("pflicht")
        booleanAdapter.toJson(writer, value.isMandatory)
        writer.name("titel")
        stringAdapter.toJson(writer, value.title)
        writer.name("view")
        optionViewAdapter.toJson(writer, value.view)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value.icon)
        writer.endObject()
    }
}
