/*
 * Reads and writes OptionRating as a JSON object whose keys differ from its property names, such
 * as kriterien, pflicht and titel. fromJson matches each key against a prebuilt options table,
 * passes the value to one of five delegate adapters obtained from Moshi, and collects the results
 * in local nullable variables. Once the object closes, it checks the required values and calls
 * OptionRating's synthetic defaults constructor through reflection, with a bit mask marking which
 * parameters take their declared default. toJson writes all nine keys in a fixed order.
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

/** Moshi adapter for [OptionRating]. */
class OptionRatingJsonAdapter(moshi: Moshi) : JsonAdapter<OptionRating>() {
    /**
     * Positions in this table are the indices returned by selectName, so the branches in fromJson
     * depend on this order: text is 0, kriterien 1, up to icon 8.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "text",
        "kriterien", "id", "reload", "readonly", "pflicht", "titel", "view", "icon"
    )

    /**
     * Shared by text, id and titel; a JSON null comes back as null, which each caller turns into
     * an unexpectedNull error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "text"
    )

    private val listOfRatingCriteriaAdapter: JsonAdapter<List<RatingCriteria>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                RatingCriteria::class.java
            ),
            emptySet(), "ratingCriteriaList"
        )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(), "changeRequiresReload"
    )

    private val optionViewAdapter: JsonAdapter<OptionView> = moshi.adapter(
        OptionView::class.java,
        emptySet(), "view"
    )

    /**
     * Differs from stringAdapter only in its nullable type, because icon is the one field where a
     * JSON null is kept rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "icon"
    )

    /**
     * The reflective constructor lookup is cached here after the first parse; Volatile makes the
     * cached value visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<OptionRating>? = null

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): OptionRating {
        var text: String? = null
        var ratingCriteriaList: List<RatingCriteria>? = null
        var id: String? = null
        var changeRequiresReload: Boolean? = null
        var isReadonly: Boolean? = null
        var isMandatory: Boolean? = null
        var title: String? = null
        var view: OptionView? = null
        var icon: String? = null
        // Each set bit asks the synthetic constructor to use the declared default for the
        // parameter at that position; -1 sets every bit, and only parameters that declare a
        // default are affected.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice simply overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "text", "text", reader
                    )
                }
                1 -> {
                    ratingCriteriaList =
                        listOfRatingCriteriaAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "ratingCriteriaList", "kriterien", reader
                        )
                }
                2 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id", "id", reader
                    )
                }
                3 -> changeRequiresReload =
                    booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "changeRequiresReload", "reload", reader
                    )
                4 -> isReadonly = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "isReadonly", "readonly", reader
                )
                5 -> isMandatory = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "isMandatory", "pflicht", reader
                )
                6 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "title", "titel", reader
                )
                7 -> {
                    view = optionViewAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "view", "view", reader
                    )
                    // Clear the default bit for "view" since it was present
                    mask0 = mask0 and (0xffffff7f.toInt())
                }
                // No null check here, so a JSON null and an absent key both leave icon null.
                8 -> icon = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The parameter types must match the synthetic constructor exactly: the nine properties,
        // then the int mask and the marker type.
        val localConstructor: Constructor<OptionRating> = this.constructorRef
            ?: OptionRating::class.java.getDeclaredConstructor(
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
        // Required fields are checked only after the whole object is read, so an absent key
        // reports missingProperty, while an explicit null has already reported unexpectedNull. An
        // absent view stays null with its mask bit set, so the default is used. The final null
        // fills the marker slot.
        return localConstructor.newInstance(
            text ?: throw Util.missingProperty("text", "text", reader),
            ratingCriteriaList
                ?: throw Util.missingProperty("ratingCriteriaList", "kriterien", reader),
            id ?: throw Util.missingProperty("id", "id", reader),
            changeRequiresReload ?: throw Util.missingProperty(
                "changeRequiresReload", "reload", reader
            ),
            isReadonly ?: throw Util.missingProperty("isReadonly", "readonly", reader),
            isMandatory ?: throw Util.missingProperty("isMandatory", "pflicht", reader),
            title ?: throw Util.missingProperty("title", "titel", reader),
            view,
            icon,
            mask0,
            null
        )
    }

    /**
     * No default handling applies when writing: every property, including view, is written under
     * its JSON key.
     */
    override fun toJson(writer: JsonWriter, value: OptionRating?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("text")
        stringAdapter.toJson(writer, value.text)

        writer.name("kriterien")
        listOfRatingCriteriaAdapter.toJson(writer, value.ratingCriteriaList)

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
        // A null icon is written as a JSON null; whether the key then appears depends on the
        // writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.icon)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(OptionRating)"
    }
}
