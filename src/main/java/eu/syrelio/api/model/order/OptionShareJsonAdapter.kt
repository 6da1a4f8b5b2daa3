/*
 * Converts OptionShare objects to and from JSON objects keyed by the server's names, such as
 * "bild" for image and "pflicht" for isMandatory. fromJson reads keys in any order into local
 * variables. It fails on a JSON null for a non-null property or on an absent required key, then
 * builds the object through a reflectively found constructor that also takes a default mask, so an
 * absent "view" gets the class's default. That constructor is looked up once and kept in
 * constructorRef. toJson writes all ten keys in a fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

/**
 * JSON adapter for the definition of [OptionShare].
 * @param moshi An instance of Moshi to configure the type coercion where needed.
 */
class OptionShareJsonAdapter(moshi: Moshi) : JsonAdapter<OptionShare>() {

    /**
     * List of JSON property keys as used by the server interface.
     */
    private val options = JsonReader.Options.of(
        "bild", "link", "text", "id", "reload", "readonly", "pflicht", "titel", "view", "icon"
    )

    /**
     * Adapter used to de/serialize any [String] property.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "image")

    /**
     * Adapter used to de/serialize any [Boolean] property.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "changeRequiresReload")

    /**
     * Adapter used to de/serialize an [OptionView] instance.
     */
    private val optionViewAdapter: JsonAdapter<OptionView> =
        moshi.adapter(OptionView::class.java, emptySet(), "view")

    /**
     * Adapter used to de/serialize a [String] instance as "optional".
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "icon")

    @Volatile
    private var constructorRef: Constructor<OptionShare>? = null

    /**
     * Each index in the when below is the position of its key in options, e.g. "reload" is 4.
     */
    override fun fromJson(reader: JsonReader): OptionShare {
        with(reader) {
            beginObject()
            var image: String? = null
            var link: String? = null
            var text: String? = null
            var id: String? = null
            var changeReloadRequired: Boolean? = null
            var isReadonly: Boolean? = null
            var isMandatory: Boolean? = null
            var title: String? = null
            var view: OptionView? = null
            var icon: String? = null
            // One bit per constructor parameter, where a set bit tells the constructor to use that
            // parameter's default; -1 sets every bit, and only the bit for view (index 8, value
            // 0x100) is ever cleared, so a JSON object without "view" leaves mask at -1.
            var mask = -1
            // If a key occurs twice, the later value overwrites the earlier one.
            while (hasNext()) {
                when (selectName(options)) {
                    0 -> {
                        // A JSON null here throws a JsonDataException naming both the property and
                        // the JSON key with the reader's path; an absent key is only caught after
                        // the loop.
                        image = stringAdapter.fromJson(this) ?: throw unexpectedNull(
                            "image",
                            "bild",
                            this
                        )
                    }
                    1 -> {
                        link = stringAdapter.fromJson(this) ?: throw unexpectedNull(
                            "link",
                            "link",
                            this
                        )
                    }
                    2 -> {
                        text = stringAdapter.fromJson(this) ?: throw unexpectedNull(
                            "text",
                            "text",
                            this
                        )
                    }
                    3 -> {
                        id = stringAdapter.fromJson(this) ?: throw unexpectedNull(
                            "id",
                            "id",
                            this
                        )
                    }
                    4 -> {
                        changeReloadRequired = (booleanAdapter.fromJson(this) ?: throw unexpectedNull(
                            "changeRequiresReload",
                            "reload",
                            this
                        ))
                    }
                    5 -> {
                        isReadonly = booleanAdapter.fromJson(this)
                            ?: throw unexpectedNull("isReadonly", "readonly", this)
                    }
                    6 -> {
                        isMandatory = booleanAdapter.fromJson(this)
                            ?: throw unexpectedNull("isMandatory", "pflicht", this)
                    }
                    7 -> {
                        title = stringAdapter.fromJson(this)
                            ?: throw unexpectedNull("title", "titel", this)
                    }
                    8 -> {
                        view = optionViewAdapter.fromJson(this)
                            ?: throw unexpectedNull("view", "view", this)
                        // Clear the default bit of the "view" parameter.
                        mask = mask and 0xfffffeff.toInt()
                    }
                    9 -> {
                        // Unlike the other keys, a JSON null is accepted and leaves icon null, and
                        // an absent key also passes null to the constructor.
                        icon = nullableStringAdapter.fromJson(this)
                    }
                    -1 -> {
                        // Unknown name, skip it.
                        skipName()
                        // The value, including any nested object or array, is skipped as well;
                        // selectName returned -1 without consuming the name, which is why skipName
                        // runs first.
                        skipValue()
                    }
                }
            }
            // The missing-property checks run only after the whole object has been read.
            endObject()
            val localConstructor: Constructor<OptionShare>? = this@OptionShareJsonAdapter.constructorRef
            // Arguments are evaluated in order, so the first absent required key, checked from
            // image onward, raises the error; view is passed even when null because its mask bit
            // then selects the default, and the trailing null fills the marker slot.
            return if (localConstructor == null) {
                // The parameter types must match a declared constructor of OptionShare exactly:
                // the ten properties in order, then the Int mask and Moshi's marker type;
                // otherwise getDeclaredConstructor throws NoSuchMethodException.
                val localConstructor2 = OptionShare::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    OptionView::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
                this@OptionShareJsonAdapter.constructorRef = localConstructor2
                localConstructor2
            } else {
                localConstructor
            }.newInstance(
                image ?: throw missingProperty("image", "bild", this),
                link ?: throw missingProperty("link", "link", this),
                text ?: throw missingProperty("text", "text", this),
                id ?: throw missingProperty("id", "id", this),
                changeReloadRequired
                    ?: throw missingProperty("changeRequiresReload", "reload", this),
                isReadonly ?: throw missingProperty("isReadonly", "readonly", this),
                isMandatory ?: throw missingProperty("isMandatory", "pflicht", this),
                title ?: throw missingProperty("title", "titel", this),
                view,
                icon,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: OptionShare?) {
        // Null is rejected rather than written; callers with nullable values wrap the adapter with
        // nullSafe(), as the message says.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        val nonNullValue = value
        writer.beginObject()
        writer.name("bild")
        stringAdapter.toJson(writer, nonNullValue.image)
        writer.name("link")
        stringAdapter.toJson(writer, nonNullValue.link)
        writer.name("text")
        stringAdapter.toJson(writer, nonNullValue.text)
        writer.name("id")
        stringAdapter.toJson(writer, nonNullValue.id)
        writer.name("reload")
        // Property and key names differ here, e.g. changeRequiresReload goes out as "reload", the
        // same key fromJson reads.
        booleanAdapter.toJson(writer, nonNullValue.changeRequiresReload)
        writer.name("readonly")
        booleanAdapter.toJson(writer, nonNullValue.isReadonly)
        writer.name("pflicht")
        booleanAdapter.toJson(writer, nonNullValue.isMandatory)
        writer.name("titel")
        stringAdapter.toJson(writer, nonNullValue.title)
        writer.name("view")
        optionViewAdapter.toJson(writer, nonNullValue.view)
        writer.name("icon")
        // Whether a null icon appears as "icon": null or is left out depends on the writer's
        // serializeNulls setting.
        nullableStringAdapter.toJson(writer, nonNullValue.icon)
        writer.endObject()
    }

    /**
     * Gives the adapter a readable name, here GeneratedJsonAdapter(OptionShare).
     */
    override fun toString(): String = "GeneratedJsonAdapter(${OptionShare::class.simpleName})"
}
