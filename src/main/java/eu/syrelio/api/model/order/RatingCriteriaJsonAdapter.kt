/*
 * Converts RatingCriteria to and from JSON by hand, using the wire names titel, icon,
 * negativ_gruende, id, wert and wert_negativ_grund. fromJson matches each incoming name against
 * the options table and fills one local per property. It skips unknown keys and builds the object
 * only once the whole JSON object is read, so key order in the input does not matter. Delegate
 * adapters for String, Int, the CriteriaReason list and nullable String are fetched from the Moshi
 * instance once, at construction, and reused on every call. toJson writes all six keys in a fixed
 * order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RatingCriteriaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RatingCriteria>() {
    /**
     * Positions in this table are the when-branch numbers in fromJson, so reordering or inserting
     * a name here must be mirrored there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("titel",
        "icon", "negativ_gruende", "id", "wert", "wert_negativ_grund")

    /**
     * One non-null String adapter is shared by title, icon and id.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "title")

    private val listOfCriteriaReasonAdapter: JsonAdapter<List<CriteriaReason>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, CriteriaReason::class.java),
            emptySet(), "criteriaReasons")

    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.java, emptySet(), "value")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "reason")

    override fun fromJson(reader: JsonReader): RatingCriteria {
        reader.beginObject()
        // Each local stays null until its key is seen; a repeated key overwrites the earlier
        // value, so the last occurrence wins.
        var title: String? = null
        var icon: String? = null
        var criteriaReasons: List<CriteriaReason>? = null
        var id: String? = null
        var value_: Int? = null
        var reason: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a required key fails here, naming the property and
                    // the JSON key. An absent key is a separate case, caught only when the result
                    // is built.
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                    "titel", reader)
                }

                1 -> {
                    icon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icon",
                    "icon", reader)
                }

                2 -> {
                    criteriaReasons = listOfCriteriaReasonAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("criteriaReasons", "negativ_gruende", reader)
                }

                3 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                    reader)
                }

                4 -> {
                    value_ = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value_",
                    "wert", reader)
                }

                5 -> {
                    // reason accepts null, so an explicit null and an absent key both leave it
                    // null.
                    reason = nullableStringAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes a nested object or array whole, leaving the reader at the
                    // next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any required property never seen in the object throws missingProperty here; for example,
        // input lacking "wert" fails even when all other keys are present.
        return RatingCriteria(
            title = title ?: throw Util.missingProperty("title", "titel", reader),
            icon = icon ?: throw Util.missingProperty("icon", "icon", reader),
            criteriaReasons = criteriaReasons ?: throw Util.missingProperty("criteriaReasons",
            "negativ_gruende", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            value = value_ ?: throw Util.missingProperty("value_", "wert", reader),
            reason = reason
        )
    }

    override fun toJson(writer: JsonWriter, value: RatingCriteria?) {
        // Only non-null values are written; a caller needing to write a null RatingCriteria must
        // wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("titel")
        stringAdapter.toJson(writer, value.title)
        writer.name("icon")
        stringAdapter.toJson(writer, value.icon)
        writer.name("negativ_gruende")
        listOfCriteriaReasonAdapter.toJson(writer, value.criteriaReasons)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("wert")
        intAdapter.toJson(writer, value.value)
        // A null reason is written as a JSON null under its key, or dropped together with the key
        // when the writer is not set to serialize nulls.
        writer.name("wert_negativ_grund")
        nullableStringAdapter.toJson(writer, value.reason)
        writer.endObject()
    }

    /**
     * 36 is the exact length: 21 for "GeneratedJsonAdapter(", 14 for "RatingCriteria" and 1 for
     * ")".
     */
    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("RatingCriteria").append(')')
    }
}
