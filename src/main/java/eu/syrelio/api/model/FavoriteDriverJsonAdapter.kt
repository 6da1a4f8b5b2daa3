/*
 * Moshi adapter that reads and writes FavoriteDriver under its JSON key names. Reading walks the
 * object once, storing each known key's string and clearing that key's bit in a mask. The mask
 * then goes to the class's defaults constructor, which is found by reflection once and cached, so
 * keys missing from the JSON take their declared defaults. Writing always emits all seven keys in
 * a fixed order.
 */
package eu.syrelio.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FavoriteDriverJsonAdapter(moshi: Moshi) : JsonAdapter<FavoriteDriver>() {
    /**
     * selectName returns indices in this order, from id at 0 to stadt at 6, and returns -1 for any
     * other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "fahrer_bild",
            "zentrale", "zentralen_bild", "label", "stadt")

    /**
     * One nullable string adapter serves all seven fields, and a JSON null gives a Kotlin null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "iD")

    /**
     * Volatile, so a constructor looked up on one thread is seen by others; if two threads race,
     * both look it up, which only repeats the reflection.
     */
    @Volatile
    private var constructorRef: Constructor<FavoriteDriver>? = null

    override fun fromJson(reader: JsonReader): FavoriteDriver {
        var id: String? = null
        var name: String? = null
        var image: String? = null
        var headquarter: String? = null
        var headquarterImage: String? = null
        var label: String? = null
        var city: String? = null
        // All 32 bits set means every parameter starts as "use the default". Each key that is
        // found clears its bit, such as bit 0 for id (0xfffffffe) and bit 6 for stadt
        // (0xffffffbf); after only those two keys, the mask is 0xffffffbe.
        var mask = 0xffffffff.toInt()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    // A key that is present clears its bit even when its value is JSON null; if a
                    // key repeats, the last value wins.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    image = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    headquarter = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    headquarterImage = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    label = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    city = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // The parameter types match the Kotlin defaults constructor: the seven fields, then the
        // Int mask, then the marker type.
        val localConstructor = constructorRef ?: FavoriteDriver::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // The trailing null fills the marker slot; fields whose bit is still set receive their
        // declared default.
        return localConstructor.newInstance(
                id,
                name,
                image,
                headquarter,
                headquarterImage,
                label,
                city,
                mask,
                null)
    }

    override fun toJson(writer: JsonWriter, value: FavoriteDriver?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options list. Null fields are still named, and
        // the writer's serializeNulls setting decides whether they appear in the output.
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value.iD)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("fahrer_bild")
        nullableStringAdapter.toJson(writer, value.image)
        writer.name("zentrale")
        nullableStringAdapter.toJson(writer, value.headquarter)
        writer.name("zentralen_bild")
        nullableStringAdapter.toJson(writer, value.headquarterImage)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value.label)
        writer.name("stadt")
        nullableStringAdapter.toJson(writer, value.city)
        writer.endObject()
    }

    /**
     * 36 is the exact length of the returned text: 21 + 14 + 1 characters.
     */
    override fun toString(): String = StringBuilder(36)
            .append("GeneratedJsonAdapter(").append("FavoriteDriver").append(')')
            .toString()
}
