/*
 * Converts OptionCostCenter to and from a JSON object with fixed field names, using Moshi delegate
 * adapters created once in the constructor for strings, booleans, the view and the cost-center
 * selection. fromJson collects each field into a nullable local and rejects explicit nulls for
 * required fields. It then builds the instance through a reflected constructor that also takes a
 * default bitmask, so an absent "view" falls back to the class's own default. toJson writes every
 * field in a fixed order. The cached constructor is the only mutable state.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import eu.syrelio.api.model.business.CostCenterSelection
import java.lang.reflect.Constructor

@SuppressWarnings("all")
class OptionCostCenterJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OptionCostCenter>() {
    @Volatile
    private var constructorRef: Constructor<OptionCostCenter>? = null

    /**
     * Positions in this list are the indices that selectName returns and the when branches in
     * fromJson match on: "id" is 0 and "icon" is 7.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "reload",
        "readonly",
        "pflicht",
        "titel",
        "view",
        "wert",
        "icon")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    /**
     * This one adapter serves the "reload", "readonly" and "pflicht" fields.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "changeRequiresReload")

    private val optionViewAdapter: JsonAdapter<OptionView> = moshi.adapter(OptionView::class.java,
        emptySet(), "view")

    private val nullableCostCenterSelectionAdapter: JsonAdapter<CostCenterSelection?> =
        moshi.adapter(CostCenterSelection::class.java, emptySet(), "value")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "icon")

    override fun fromJson(reader: JsonReader): OptionCostCenter {
        var id: String? = null
        var changeRequiresReload: Boolean? = null
        var isReadonly: Boolean? = null
        var isMandatory: Boolean? = null
        var title: String? = null
        var view: OptionView? = null
        var value: CostCenterSelection? = null
        var icon: String? = null
        // Cleared bits mark parameters read from JSON; set bits let the constructor apply defaults.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A name not in the options list yields -1, and its value is skipped too, so
                    // extra fields do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // For a required field, an explicit JSON null throws at once, and the error
                    // names both the Kotlin property and the JSON key.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                }
                1 -> {
                    changeRequiresReload = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "changeRequiresReload", "reload", reader)
                }
                2 -> {
                    isReadonly = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isReadonly", "readonly", reader)
                }
                3 -> {
                    isMandatory = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isMandatory", "pflicht", reader)
                }
                4 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "titel", reader)
                }
                5 -> {
                    view = optionViewAdapter.fromJson(reader) ?: throw Util.unexpectedNull("view",
                        "view", reader)
                    // view is the sixth constructor parameter, so clearing bit 5 (0x20) marks it
                    // as supplied: -1 becomes -33. If "view" never appears, the bit stays set and
                    // the constructor uses its default.
                    mask = mask and (0x00000020).inv()
                }
                6 -> {
                    // value and icon may be null or absent, and either way they reach the
                    // constructor as null.
                    value = nullableCostCenterSelectionAdapter.fromJson(reader)
                }
                7 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // The parameter types must match the declared constructor exactly: the eight properties,
        // then the Int mask and the marker type. Any mismatch makes getDeclaredConstructor fail.
        val localConstructor: Constructor<OptionCostCenter> = this.constructorRef
            ?: OptionCostCenter::class.java.getDeclaredConstructor(String::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                OptionView::class.java,
                CostCenterSelection::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Required fields still null after the loop were absent from the JSON and throw
        // missingProperty. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            changeRequiresReload ?: throw Util.missingProperty("changeRequiresReload", "reload", reader),
            isReadonly ?: throw Util.missingProperty("isReadonly", "readonly", reader),
            isMandatory ?: throw Util.missingProperty("isMandatory", "pflicht", reader),
            title ?: throw Util.missingProperty("title", "titel", reader),
            view,
            value,
            icon,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: OptionCostCenter?) {
        // This adapter does not accept a null instance, so callers must wrap it with nullSafe() to
        // write one.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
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
        writer.name("wert")
        nullableCostCenterSelectionAdapter.toJson(writer, value.value)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value.icon)
        writer.endObject()
    }

    override fun toString(): String {
        // Produces "GeneratedJsonAdapter(OptionCostCenter)" for debugging output.
        val sb = StringBuilder(38)
        sb.append("GeneratedJsonAdapter(").append("OptionCostCenter").append(')')
        return sb.toString()
    }
}
