/*
 * Converts between JSON objects and OptionFavoriteDriver values with Moshi's streaming reader and
 * writer. Reading matches each key against a fixed name table and hands its value to an adapter
 * for that type; these adapters are fetched once from the Moshi instance at construction. The
 * results sit in local nullable slots until the object closes, and then the constructor call
 * rejects any required slot that is still empty. Writing emits the same eight keys in table order,
 * so output from toJson parses back with fromJson. The key "wert" carries the favoriteDriver
 * property.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class OptionFavoriteDriverJsonAdapter(moshi: Moshi) :
        JsonAdapter<OptionFavoriteDriver>() {
    /**
     * Each name's position is the branch number selectName returns in fromJson, so reordering or
     * inserting a name means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("wert", "id", "reload",
            "readonly", "pflicht", "titel", "view", "icon")

    private val favoriteDriverDataAdapter: JsonAdapter<FavoriteDriverData> =
            moshi.adapter(FavoriteDriverData::class.java, emptySet(), "favoriteDriver")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    /**
     * One Boolean adapter serves the reload, readonly and pflicht keys alike.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "changeRequiresReload")

    private val optionViewAdapter: JsonAdapter<OptionView> =
            moshi.adapter(OptionView::class.java, emptySet(), "view")

    /**
     * Kept apart from stringAdapter because icon is the only key in this adapter that accepts a
     * JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "icon")

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun fromJson(reader: JsonReader): OptionFavoriteDriver {
        // A null slot means the key has not been read yet; if a key appears twice, the later value
        // overwrites the earlier one.
        var favoriteDriver: FavoriteDriverData? = null
        var id: String? = null
        var changeRequiresReload: Boolean? = null
        var isReadonly: Boolean? = null
        var isMandatory: Boolean? = null
        var title: String? = null
        var view: OptionView? = null
        var icon: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name not in options. Skipping both the name and its
            // whole value leaves the reader at the next name.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a required key fails here with unexpectedNull, and
                    // an absent key fails later with missingProperty, so the two errors separate
                    // "sent as null" from "not sent".
                    favoriteDriver = favoriteDriverDataAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("favoriteDriver", "wert", reader)
                }
                1 -> {
                    id = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("id", "id", reader)
                }
                2 -> {
                    changeRequiresReload = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("changeRequiresReload", "reload", reader)
                }
                3 -> {
                    isReadonly = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("isReadonly", "readonly", reader)
                }
                4 -> {
                    isMandatory = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("isMandatory", "pflicht", reader)
                }
                5 -> {
                    title = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("title", "titel", reader)
                }
                6 -> {
                    // A present view must not be null: {"view": null} throws, but omitting the key
                    // falls back to OptionView.DEFAULT below.
                    view = optionViewAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("view", "view", reader)
                }
                7 -> {
                    // Null and absence are treated alike here; both leave icon null.
                    icon = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // Named arguments are evaluated in written order, so an object holding only "id" and
        // "titel" throws missingProperty for favoriteDriver (key "wert") before any other slot is
        // checked.
        return OptionFavoriteDriver(
                favoriteDriver = favoriteDriver ?: throw Util.missingProperty("favoriteDriver",
                        "wert", reader),
                id = id ?: throw Util.missingProperty("id", "id", reader),
                changeRequiresReload = changeRequiresReload ?: throw Util.missingProperty(
                        "changeRequiresReload", "reload", reader),
                isReadonly = isReadonly ?: throw Util.missingProperty("isReadonly", "readonly",
                        reader),
                isMandatory = isMandatory ?: throw Util.missingProperty("isMandatory", "pflicht",
                        reader),
                title = title ?: throw Util.missingProperty("title", "titel", reader),
                view = view ?: OptionView.DEFAULT,
                icon = icon
        )
    }

    override fun toJson(writer: JsonWriter, value: OptionFavoriteDriver?) {
        // A null value cannot be written directly; callers with a possibly-null value need the
        // nullSafe() wrapper named in the message.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("wert")
        favoriteDriverDataAdapter.toJson(writer, value.favoriteDriver)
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
        // The icon name is written even when its value is null, and the nullable adapter passes
        // that null to the writer.
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value.icon)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the adapted class; 42 is only the builder's starting capacity,
     * not a length limit.
     */
    override fun toString(): String {
        return StringBuilder(42).append("GeneratedJsonAdapter(").append("OptionFavoriteDriver").append(')').toString()
    }
}
