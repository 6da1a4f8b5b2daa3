/*
 * Converts OptionList to and from a JSON object with German key names, handing each property to a
 * Moshi adapter for its type. fromJson reads keys in any order into local variables and fails on
 * null or missing required values. It then builds the object through OptionList's
 * default-arguments constructor, which is found by reflection and cached in constructorRef. toJson
 * writes all eleven keys in a fixed order. The options table, the when branches and the
 * constructor's parameter list all follow the same property order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OptionListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OptionList>() {
    /**
     * selectName returns the index of a matched key in this list, so the list must stay in the
     * same order as the when branches in fromJson; for example, "reload" yields 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("darstellung",
        "auswahl", "wert", "mehrfach_auswahl", "id", "reload", "readonly", "pflicht", "titel",
        "view", "icon")

    /**
     * One adapter serves every non-null String property (displayType, id, title); the last
     * argument only names the property in error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "displayType")

    private val listOfListChoiceAdapter: JsonAdapter<List<ListChoice>> =
            moshi.adapter<List<ListChoice>>(Types.newParameterizedType(List::class.java,
            ListChoice::class.java), emptySet(), "choiceList")

    /**
     * The qualifier is read back from this field by name through reflection, so renaming the field
     * without changing that string breaks the lookup; the field: target puts the annotation on the
     * backing field, which is where the lookup searches.
     */
    @field:SplitByPipes
    private val listOfStringAtSplitByPipesAdapter: JsonAdapter<List<String>> =
            moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java,
            String::class.java), Types.getFieldJsonQualifierAnnotations(OptionListJsonAdapter::class.java,
                "listOfStringAtSplitByPipesAdapter"), "value")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "multiChoiceMode")

    private val optionViewAdapter: JsonAdapter<OptionView> = moshi.adapter<OptionView>(OptionView::class.java,
            emptySet(), "view")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "icon")

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("OptionList").append(')') }

    @Volatile
    private var constructorRef: Constructor<OptionList>? = null

    override fun fromJson(reader: JsonReader): OptionList {
        var displayType: String? = null
        var choiceList: List<ListChoice>? = null
        var value: List<String>? = null
        var multiChoiceMode: Boolean? = null
        var id: String? = null
        var changeRequiresReload: Boolean? = null
        var isReadonly: Boolean? = null
        var isMandatory: Boolean? = null
        var title: String? = null
        var view: OptionView? = null
        var icon: String? = null
        // A set bit makes the synthetic constructor use that parameter's default value
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is read twice, and the later value wins.
            when (reader.selectName(options)) {
                // A JSON null for a non-null property fails at once, naming both the Kotlin
                // property and the JSON key.
                0 ->
                    displayType = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("displayType", "darstellung", reader)
                1 ->
                    choiceList = listOfListChoiceAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("choiceList", "auswahl", reader)
                2 ->
                    value = listOfStringAtSplitByPipesAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("value_", "wert", reader)
                3 ->
                    multiChoiceMode = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("multiChoiceMode", "mehrfach_auswahl", reader)
                4 ->
                    id = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("id", "id", reader)
                5 ->
                    changeRequiresReload = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("changeRequiresReload", "reload", reader)
                6 -> {
                    isReadonly = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("isReadonly", "readonly", reader)
                }
                7 ->
                    isMandatory = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("isMandatory", "pflicht", reader)
                8 ->
                    title = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("title", "titel", reader)
                9 -> {
                    view = optionViewAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("view", "view", reader)
                    // Clearing bit 9 (0x200), the position of view, makes the constructor use the
                    // parsed view; -1 and 0xFFFFFDFF leaves every other bit set, so without a
                    // "view" key OptionList's default applies.
                    mask0 = mask0 and 0xFFFFFDFF.toInt()
                }
                10 -> {
                    // icon accepts JSON null and stays null when the key is absent.
                    icon = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The parameter types must match OptionList's synthetic constructor: the eleven
        // properties, then the Int mask, then the DefaultConstructorMarker; adding or reordering a
        // property means changing this list.
        val localConstructor: Constructor<OptionList> = this.constructorRef ?:
                OptionList::class.java.getDeclaredConstructor(String::class.java,
                        List::class.java, List::class.java, Boolean::class.java, String::class.java,
                        Boolean::class.java, Boolean::class.java, Boolean::class.java,
                        String::class.java, OptionView::class.java, String::class.java,
                        Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Required values that are still null here never appeared in the object, so they are
        // reported only after the whole object has been read; view and icon are passed even when
        // null.
        return localConstructor.newInstance(
            displayType ?: throw Util.missingProperty("displayType", "darstellung", reader),
            choiceList ?: throw Util.missingProperty("choiceList", "auswahl", reader),
            value ?: throw Util.missingProperty("value_", "wert", reader),
            multiChoiceMode ?: throw Util.missingProperty("multiChoiceMode", "mehrfach_auswahl", reader),
            id ?: throw Util.missingProperty("id", "id", reader),
            changeRequiresReload ?: throw Util.missingProperty("changeRequiresReload", "reload", reader),
            isReadonly ?: throw Util.missingProperty("isReadonly", "readonly", reader),
            isMandatory ?: throw Util.missingProperty("isMandatory", "pflicht", reader),
            title ?: throw Util.missingProperty("title", "titel", reader),
            view,
            icon,
            mask0,
            /* DefaultConstructorMarker */ null)
    }

    override fun toJson(writer: JsonWriter, value: OptionList?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are always written in this order, whatever order they were read in.
        writer.beginObject()
        writer.name("darstellung")
        stringAdapter.toJson(writer, value.displayType)
        writer.name("auswahl")
        listOfListChoiceAdapter.toJson(writer, value.choiceList)
        writer.name("wert")
        listOfStringAtSplitByPipesAdapter.toJson(writer, value.value)
        writer.name("mehrfach_auswahl")
        booleanAdapter.toJson(writer, value.isMultiChoiceMode)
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
