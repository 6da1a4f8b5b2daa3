/*
 * Reads and writes OptionStationSchedule as a JSON object with the fixed keys in options, mapping
 * each key to a property through a Moshi adapter for that type. fromJson collects each value into
 * a local and skips unknown keys. It then checks that every required property was seen and builds
 * the object through a reflective constructor that also takes a bitmask of defaulted parameters.
 * That constructor is looked up once and cached in constructorRef, and toJson writes all twelve
 * keys back in the same order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.threeten.bp.LocalDate

class OptionStationScheduleJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OptionStationSchedule>() {
    /**
     * Key order fixes the indices that selectName returns, so this list and the branches in
     * fromJson must change together; for example "wert" is index 4 and fills selectedDateTime.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "min_datum",
        "max_datum",
        "placeholder",
        "adress_art",
        "wert",
        "id",
        "reload",
        "readonly",
        "pflicht",
        "titel",
        "view",
        "icon"
    )

    /**
     * Shared by min_datum and max_datum; a JSON null here gives a null date rather than an error.
     */
    private val nullableLocalDateAdapter: JsonAdapter<LocalDate?> = moshi.adapter(LocalDate::class.java,
        emptySet(), "minDate")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter<List<String>?>(
        Types.newParameterizedType(
            List::class.java,
            String::class.java
        ), emptySet(), "placeholders")

    private val addressTypeAdapter: JsonAdapter<AddressType> = moshi.adapter(AddressType::class.java,
        emptySet(), "addressType")

    private val nullableStationScheduleDateTimeAdapter: JsonAdapter<StationScheduleDateTime?> = moshi.adapter(StationScheduleDateTime::class.java,
        emptySet(), "selectedDateTime")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "changeRequiresReload")

    private val optionViewAdapter: JsonAdapter<OptionView> = moshi.adapter(OptionView::class.java,
        emptySet(), "view")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "icon")

    /**
     * Volatile so that a constructor cached by one thread is seen by the others; if two threads
     * race at first use, each looks it up, which only repeats work.
     */
    @Volatile
    private var constructorRef: Constructor<OptionStationSchedule>? = null

    override fun toString(): String = "GeneratedJsonAdapter(OptionStationSchedule)"

    override fun fromJson(reader: JsonReader): OptionStationSchedule {
        var minDate: LocalDate? = null
        var maxDate: LocalDate? = null
        var placeholders: List<String>? = null
        var addressType: AddressType? = null
        var selectedDateTime: StationScheduleDateTime? = null
        var id: String? = null
        var changeRequiresReload: Boolean? = null
        var isReadonly: Boolean? = null
        var isMandatory: Boolean? = null
        var title: String? = null
        var view: OptionView? = null
        var icon: String? = null
        // All bits start set, which tells the defaults constructor to use the default for every
        // parameter. Only view has a default here, so when the view key appears, bit 10 (the
        // eleventh parameter) is cleared and the parsed value is used instead.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is dropped together with its whole value, so extra fields do
                    // not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> minDate = nullableLocalDateAdapter.fromJson(reader)
                1 -> maxDate = nullableLocalDateAdapter.fromJson(reader)
                2 -> placeholders = nullableListOfStringAdapter.fromJson(reader)
                // An explicit JSON null for a required key fails here with unexpectedNull, while a
                // key that is simply absent fails later with missingProperty.
                3 -> addressType = addressTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("addressType", "adress_art", reader)
                4 -> selectedDateTime = nullableStationScheduleDateTimeAdapter.fromJson(reader)
                5 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                6 -> changeRequiresReload = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("changeRequiresReload", "reload", reader)
                7 -> isReadonly = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isReadonly", "readonly", reader)
                8 -> isMandatory = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isMandatory", "pflicht", reader)
                9 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "titel", reader)
                10 -> {
                    view = optionViewAdapter.fromJson(reader) ?: throw Util.unexpectedNull("view",
                        "view", reader)
                    // Marks the defaulted view parameter as present
                    mask0 = mask0 and 0xFFFFFBFF.toInt()
                }
                11 -> icon = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Reads the cached field once into a local, so the null check and the later use see the
        // same reference.
        var localConstructor: Constructor<OptionStationSchedule>? = constructorRef
        if (localConstructor == null) {
            // The parameter list is the twelve properties in declaration order, then the Int mask
            // and the marker type, matching the arguments passed below.
            localConstructor = OptionStationSchedule::class.java.getDeclaredConstructor(
                LocalDate::class.java, LocalDate::class.java, List::class.java, AddressType::class.java,
                StationScheduleDateTime::class.java, String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, String::class.java, OptionView::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
                .also { constructorRef = it }
        }
        // Required values are checked here in argument order, so the first absent one is the one
        // reported. Nullable values pass through as null when absent, and view passes null while
        // its mask bit stays set, so its default applies. The trailing null fills the marker
        // parameter.
        return localConstructor!!.newInstance(minDate, maxDate, placeholders,
            addressType ?: throw Util.missingProperty("addressType", "adress_art", reader),
            selectedDateTime,
            id ?: throw Util.missingProperty("id", "id", reader),
            changeRequiresReload ?: throw Util.missingProperty("changeRequiresReload", "reload", reader),
            isReadonly ?: throw Util.missingProperty("isReadonly", "readonly", reader),
            isMandatory ?: throw Util.missingProperty("isMandatory", "pflicht", reader),
            title ?: throw Util.missingProperty("title", "titel", reader),
            view, icon, mask0, null)
    }

    /**
     * Names every key, nullable ones included, in the same order as options, so a value read by
     * fromJson is written back under the same names.
     */
    override fun toJson(writer: JsonWriter, schedule: OptionStationSchedule?) {
        if (schedule == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("min_datum")
        nullableLocalDateAdapter.toJson(writer, schedule.minDate)
        writer.name("max_datum")
        nullableLocalDateAdapter.toJson(writer, schedule.maxDate)
        writer.name("placeholder")
        nullableListOfStringAdapter.toJson(writer, schedule.placeholders)
        writer.name("adress_art")
        addressTypeAdapter.toJson(writer, schedule.addressType)
        writer.name("wert")
        nullableStationScheduleDateTimeAdapter.toJson(writer, schedule.selectedDateTime)
        writer.name("id")
        stringAdapter.toJson(writer, schedule.id)
        writer.name("reload")
        booleanAdapter.toJson(writer, schedule.changeRequiresReload)
        writer.name("readonly")
        booleanAdapter.toJson(writer, schedule.isReadonly)
        writer.name("pflicht")
        booleanAdapter.toJson(writer, schedule.isMandatory)
        writer.name("titel")
        stringAdapter.toJson(writer, schedule.title)
        writer.name("view")
        optionViewAdapter.toJson(writer, schedule.view)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, schedule.icon)
        writer.endObject()
    }
}
