/*
 * Converts CriteriaRating to and from JSON with the keys kriterium_id, bewertung, negativgrund_id
 * and negativgrund_text. fromJson requires the id and rating, reads the two reason fields as
 * nullable, and records in an int mask which of those two appeared. It then calls the data class's
 * defaults-aware constructor, found by reflection and cached in constructorRef, so absent reasons
 * take their declared defaults. toJson writes all four keys on every call, handing null reasons to
 * the writer.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CriteriaRatingJsonAdapter(moshi: Moshi) : JsonAdapter<CriteriaRating>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("kriterium_id", "bewertung", "negativgrund_id", "negativgrund_text")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "rating")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "reasonId")

    /**
     * Volatile so a constructor cached by one thread is seen by others; concurrent first calls may
     * each look it up and store an equal result.
     */
    @Volatile
    private var constructorRef: Constructor<CriteriaRating>? = null

    override fun fromJson(reader: JsonReader): CriteriaRating {
        // Cleared bits tell the defaults constructor which optional parameters were present
        var mask = -1
        var id: String? = null
        var rating: Int? = null
        var reasonId: String? = null
        var reasonDescription: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "kriterium_id", reader)
                1 -> rating = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rating", "bewertung", reader)
                2 -> {
                    // An explicit JSON null is accepted here and still counts as present for the
                    // mask.
                    reasonId = nullableStringAdapter.fromJson(reader)
                    // Clears bit 2, matching the third parameter; with only negativgrund_id
                    // present the mask ends as 0xFFFFFFFB, and bit 3 still being set keeps
                    // reasonDescription at its default.
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    reasonDescription = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The parameter list is the four properties, then the mask and the marker type, which the
        // defaults constructor takes after the regular arguments.
        val localConstructor = constructorRef ?: CriteriaRating::class.java.getDeclaredConstructor(
            String::class.java,
            Int::class.java,
            String::class.java,
            String::class.java,
            Int::class.java,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "kriterium_id", reader),
            rating ?: throw Util.missingProperty("rating", "bewertung", reader),
            reasonId,
            reasonDescription,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, rating: CriteriaRating?) {
        if (rating == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("kriterium_id")
        stringAdapter.toJson(writer, rating.id)
        writer.name("bewertung")
        intAdapter.toJson(writer, rating.rating)
        writer.name("negativgrund_id")
        nullableStringAdapter.toJson(writer, rating.reasonId)
        writer.name("negativgrund_text")
        nullableStringAdapter.toJson(writer, rating.reasonDescription)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(36) {
            append("GeneratedJsonAdapter(")
            append("CriteriaRating")
            append(')')
        }
    }
}
