/*
 * Converts OptionNotification objects to and from JSON objects whose keys are German names.
 * fromJson matches each key against a fixed name list and decodes its value with a type-specific
 * adapter. It then builds the object through a reflected constructor that also takes a bitmask, so
 * that an absent "view" gets its default. The constructor is looked up once and kept in a shared
 * volatile field. toJson writes all nine keys back in the same fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OptionNotificationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OptionNotification>() {

    /**
     * selectName returns a position in this list, so the order here must match the when branches 0
     * to 8 in fromJson; reordering one without the other would store values in the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "wert", "auswahl", "id", "reload", "readonly", "pflicht", "titel", "view", "icon"
        )

    /**
     * One String adapter is shared by wert, id and titel; fromJson turns a JSON null from it into
     * an unexpectedNull error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "value")
    private val listOfNotificationItemAdapter: JsonAdapter<List<NotificationItem>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            NotificationItem::class.java
        ), emptySet(), "notifications"
    )
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "changeRequiresReload")
    private val optionViewAdapter: JsonAdapter<OptionView> = moshi.adapter(OptionView::class.java, emptySet(), "view")
    /**
     * icon gets its own nullable adapter, so a JSON null for icon is stored as null instead of
     * raising an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "icon")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("OptionNotification").append(')')
    }

    @Suppress("UNCHECKED_CAST")
    @Volatile
    private var constructorRef: Constructor<OptionNotification>? = null

    override fun fromJson(reader: JsonReader): OptionNotification {
        var value: String? = null
        var notifications: List<NotificationItem>? = null
        var id: String? = null
        var changeRequiresReload: Boolean? = null
        var isReadonly: Boolean? = null
        var isMandatory: Boolean? = null
        var title: String? = null
        var view: OptionView? = null
        var icon: String? = null

        // All bits set means every parameter with a default uses that default unless its bit is
        // cleared below.
        var mask = -1

        reader.beginObject()

        while (reader.hasNext()) {
            // Unknown keys yield -1, which the last branch handles.
            when (reader.selectName(this.options)) {

                0 -> value = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "value_",
                    "wert",
                    reader
                )

                1 -> notifications =
                    listOfNotificationItemAdapter.fromJson(
                        reader
                    )
                        ?: throw Util.unexpectedNull(
                            "notifications",
                            "auswahl",
                            reader
                        )

                2 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                3 -> changeRequiresReload =
                    booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "changeRequiresReload",
                            "reload",
                            reader
                        )

                4 -> isReadonly =
                    booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isReadonly",
                        "readonly",
                        reader
                    )

                5 -> isMandatory =
                    booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isMandatory",
                        "pflicht",
                        reader
                    )

                6 -> title =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "title",
                            "titel",
                            reader
                        )

                // Clearing bit 7 (value 128) turns -1 into 0xFFFFFF7F; view is the eighth
                // constructor parameter, index 7.
                7 -> {
                    view =
                        optionViewAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "view",
                                "view",
                                reader
                            )
                    // "view" was present, so its default must not be applied
                    mask = 0xFFFFFF7F.toInt() and mask
                }

                // A missing or null icon both leave icon null, with no error.
                8 -> icon = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Both the name and its value must be skipped so the reader lands on the next
                    // key, including when the value is a nested object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Nine property types followed by the Int mask and the marker type select the constructor
        // that accepts default flags; the lookup runs only while constructorRef is still null.
        constructorRef = constructorRef ?: OptionNotification::class.java.getDeclaredConstructor(
            String::class.java,
            List::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType!!,
            Boolean::class.javaPrimitiveType!!,
            Boolean::class.javaPrimitiveType!!,
            String::class.java,
            OptionView::class.java,
            String::class.java,
            Int::class.javaPrimitiveType!!,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }

        // Required fields are checked only here, after the whole object is read, so a missing
        // "wert" is reported only once the object has been read to its end. If "view" was absent
        // it is passed as null with bit 7 still set, and the constructor applies the default
        // instead. The trailing null fills the marker parameter.
        return constructorRef!!.newInstance(
            value ?: throw Util.missingProperty(
                "value_",
                "wert",
                reader
            ),
            notifications ?: throw Util.missingProperty(
                "notifications",
                "auswahl",
                reader
            ),
            id ?: throw Util.missingProperty("id", "id", reader),
            changeRequiresReload
                ?: throw Util.missingProperty(
                    "changeRequiresReload",
                    "reload",
                    reader
                ),
            isReadonly ?: throw Util.missingProperty(
                "isReadonly",
                "readonly",
                reader
            ),
            isMandatory ?: throw Util.missingProperty(
                "isMandatory",
                "pflicht",
                reader
            ),
            title ?: throw Util.missingProperty(
                "title",
                "titel",
                reader
            ), view ?: null, icon, mask, null
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: OptionNotification?
    ) {
        // Only non-null values are written; callers that need to write null must use the nullSafe
        // wrapper.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // The keys are written in the same order as the options list. Each value goes through the
        // adapter that fromJson uses for it, so the output can be read back by fromJson.
        writer.beginObject()
        writer.name("wert")
        stringAdapter.toJson(writer, value.value)

        writer.name("auswahl")
        listOfNotificationItemAdapter.toJson(writer, value.notifications)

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

        // view is always written, so reading this output back clears bit 7 and keeps the stored
        // view rather than the default.
        writer.name("view")
        optionViewAdapter.toJson(writer, value.view)

        writer.name("icon")
        nullableStringAdapter.toJson(writer, value.icon)

        writer.endObject()
    }
}
