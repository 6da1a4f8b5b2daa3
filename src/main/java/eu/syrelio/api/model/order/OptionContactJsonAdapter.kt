/*
 * Reads and writes OptionContact as a JSON object with Moshi, mapping each German key (such as
 * telefon_fahrer or pflicht) to one constructor property. fromJson collects the twelve values into
 * locals, throws on explicit nulls for non-null properties, and only after endObject checks that
 * every required key appeared. It then builds the object through a reflected constructor that
 * takes an extra Int bit mask, so an absent view key lets OptionContact apply its own default.
 * toJson writes the same twelve keys back in a fixed order. The reflected constructor is looked up
 * once and cached across calls.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OptionContactJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OptionContact>() {
    /**
     * Each when branch in fromJson matches a position in this list, so reordering or inserting
     * keys here needs the branch numbers changed to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("telefon_fahrer",
            "telefon_zentrale", "nachricht", "vordefinierte_nachrichten", "freitext_eingabe",
            "id", "reload", "readonly", "pflicht", "titel", "view", "icon")

    /**
     * One adapter serves every non-null String property, even though the lookup is labelled with
     * the first of them.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "phoneDriver")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "isMessageAvailable")

    private val listOfContactMessageAdapter: JsonAdapter<List<ContactMessage>> =
            moshi.adapter<List<ContactMessage>>(Types.newParameterizedType(List::class.java,
            ContactMessage::class.java), emptySet(), "messageSuggestions")

    /**
     * Uses the boxed Boolean type so that a JSON null can be read as a Kotlin null rather than
     * failing.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "hasFreeText")

    private val optionViewAdapter: JsonAdapter<OptionView> =
            moshi.adapter<OptionView>(OptionView::class.java, emptySet(), "view")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "icon")

    /**
     * Filled lazily by the first fromJson call; concurrent first calls may each do the lookup, and
     * both results describe the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<OptionContact>? = null

    /**
     * The capacity of 35 is exactly the length of "GeneratedJsonAdapter(OptionContact)": 21 + 13 +
     * 1 characters.
     */
    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("OptionContact").append(')') }

    override fun fromJson(reader: JsonReader): OptionContact {
        var phoneDriver: String? = null
        var phoneHeadquarter: String? = null
        var isMessageAvailable: Boolean? = null
        var messageSuggestions: List<ContactMessage>? = null
        var hasFreeText: Boolean? = null
        var id: String? = null
        var changeRequiresReload: Boolean? = null
        var isReadonly: Boolean? = null
        var isMandatory: Boolean? = null
        var title: String? = null
        var view: OptionView? = null
        var icon: String? = null
        // Starts with all 32 bits set; a set bit tells the default-aware constructor to ignore the
        // passed value and use that parameter's default. Only bit 10, for view, is ever cleared.
        var `mask0` = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the key's index in options, or -1 for any other key. A repeated key simply
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails here at once, while a missing key is only reported
                // after the whole object has been read.
                0 -> {
                    phoneDriver = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phoneDriver",
                            "telefon_fahrer", reader)
                }
                1 -> {
                    phoneHeadquarter = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phoneHeadquarter",
                            "telefon_zentrale", reader)
                }
                2 -> {
                    isMessageAvailable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isMessageAvailable",
                            "nachricht", reader)
                }
                3 -> {
                    messageSuggestions = listOfContactMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageSuggestions",
                            "vordefinierte_nachrichten", reader)
                }
                4 -> {
                    // An explicit null and an absent key both leave this as null; neither case
                    // throws.
                    hasFreeText = nullableBooleanAdapter.fromJson(reader)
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
                // A present view key with a non-null value clears bit 10: -1 and 0xfffffbff gives
                // -1025, so the parsed view is used. If the key is absent, the bit stays set and
                // view is passed as null for the default to replace.
                10 -> {
                    view = optionViewAdapter.fromJson(reader) ?: throw Util.unexpectedNull("view",
                            "view", reader)
                    // $mask = $mask and (1 shl 10).inv()
                    `mask0` = `mask0` and 0xfffffbff.toInt()
                }
                11 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // Looks up the constructor whose parameters are the twelve properties followed by the Int
        // mask and the marker type; getDeclaredConstructor throws if OptionContact has no such
        // constructor.
        var localConstructor: Constructor<OptionContact>? = constructorRef
        if (localConstructor == null) {
            localConstructor = OptionContact::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Boolean::class.java, List::class.java,
                    Boolean::class.javaObjectType, String::class.java, Boolean::class.java,
                    Boolean::class.java, Boolean::class.java, String::class.java,
                    OptionView::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        // Each required property still null here was never present in the JSON, so missingProperty
        // names both the Kotlin property and its JSON key. The trailing null fills the marker
        // parameter.
        val result = localConstructor!!.newInstance(
                phoneDriver ?: throw Util.missingProperty("phoneDriver", "telefon_fahrer", reader),
                phoneHeadquarter ?: throw Util.missingProperty("phoneHeadquarter", "telefon_zentrale", reader),
                isMessageAvailable ?: throw Util.missingProperty("isMessageAvailable", "nachricht", reader),
                messageSuggestions ?: throw Util.missingProperty("messageSuggestions", "vordefinierte_nachrichten", reader),
                hasFreeText,
                id ?: throw Util.missingProperty("id", "id", reader),
                changeRequiresReload ?: throw Util.missingProperty("changeRequiresReload", "reload", reader),
                isReadonly ?: throw Util.missingProperty("isReadonly", "readonly", reader),
                isMandatory ?: throw Util.missingProperty("isMandatory", "pflicht", reader),
                title ?: throw Util.missingProperty("title", "titel", reader),
                view,
                icon,
                `mask0`,
                null
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: OptionContact?) {
        // Rejects null instead of writing a JSON null, so callers needing that must wrap this
        // adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written on each call, including the nullable freitext_eingabe and icon,
        // which go through the nullable adapters.
        writer.beginObject()
        writer.name("telefon_fahrer")
        stringAdapter.toJson(writer, value.phoneDriver)
        writer.name("telefon_zentrale")
        stringAdapter.toJson(writer, value.phoneHeadquarter)
        writer.name("nachricht")
        booleanAdapter.toJson(writer, value.isMessageAvailable)
        writer.name("vordefinierte_nachrichten")
        listOfContactMessageAdapter.toJson(writer, value.messageSuggestions)
        writer.name("freitext_eingabe")
        nullableBooleanAdapter.toJson(writer, value.hasFreeText)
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
