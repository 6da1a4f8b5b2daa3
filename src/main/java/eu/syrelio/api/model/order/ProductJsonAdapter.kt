/*
 * Reads and writes a Product as one flat JSON object through Moshi. The constructor resolves one
 * delegate adapter for each field type from the given Moshi and builds the key table. fromJson
 * matches each incoming key to its position in that table, decodes the value with the matching
 * delegate into a local variable, and builds the Product once the object closes. toJson writes all
 * 26 keys in table order through the same delegates, so a value that is read and then written
 * keeps its format. The index of each key in the table must stay in step with the branch numbers
 * in fromJson.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import eu.syrelio.api.model.HexColor

@Suppress("unused", "SpellCheckingInspection")
class ProductJsonAdapter(moshi: Moshi) : JsonAdapter<Product>() {
    /**
     * selectName returns a key's position in this list, so the order here is the numbering of the
     * branches in fromJson: "titel" is 3, so it fills title. Inserting or moving a name silently
     * shifts every later branch.
     */
    private val options: JsonReader.Options

    /**
     * Shared by every string field that must not be null; the null check is done by the caller
     * with ?: throw, not by this adapter.
     */
    private val stringAdapter: JsonAdapter<String>
    private val orderModeAdapter: JsonAdapter<OrderMode>
    private val mapIconsAdapter: JsonAdapter<MapIcons>
    /**
     * The field: target puts HexColor on the backing field, which is where
     * Types.getFieldJsonQualifierAnnotations looks it up by the name "intAtHexColorAdapter".
     * Renaming this property or dropping the target makes that lookup fail while the adapter is
     * being constructed.
     */
    @field:HexColor
    private val intAtHexColorAdapter: JsonAdapter<Int>
    private val booleanAdapter: JsonAdapter<Boolean>
    private val listOfProductInfoAdapter: JsonAdapter<List<ProductInfo>>
    /**
     * Same type as stringAdapter, but used only for the fields that may be absent or null:
     * haltestelle_pflicht, persons and produkt_backgroundimage. Their results are kept without a
     * null check.
     */
    private val nullableStringAdapter: JsonAdapter<String?>
    private val nullableLongAdapter: JsonAdapter<Long?>
    private val listOfPhoneDataAdapter: JsonAdapter<List<PhoneData>>
    private val buttonCaptionsAdapter: JsonAdapter<ButtonCaptions>
    /**
     * One adapter serves both option lists, optionen_startseite and optionen_weitere.
     */
    private val listOfProductOptionOfNullableAnyAdapter: JsonAdapter<List<ProductOption<*>>>
    private val productConditionAdapter: JsonAdapter<ProductCondition>

    /**
     * Every delegate is resolved once here. If Moshi has no adapter for one of these types, the
     * error is raised when this adapter is created, not on the first parse.
     */
    init {
        this.options = JsonReader.Options.of(
            "id",
            "modus",
            "support_id",
            "titel",
            "titel_slider",
            "map_icon",
            "produkt_icon",
            "produkt_icon_slider",
            "produkt_farbe",
            "product_description",
            "show_product_description",
            "produkt_info",
            "haltestelle_pflicht",
            "preisauskunft_moeglich",
            "radar_moeglich",
            "anfahrtszeit",
            "oneclick_moeglich",
            "optionen_weitere_beschriftung",
            "servicetelefonnummer",
            "persons",
            "telefonliste",
            "button_beschriftung",
            "optionen_startseite",
            "optionen_weitere",
            "bedingungen",
            "produkt_backgroundimage"
        )

        this.stringAdapter = moshi.adapter(String::class.java, emptySet(), "id")

        this.orderModeAdapter = moshi.adapter(OrderMode::class.java, emptySet(), "mode")

        this.mapIconsAdapter = moshi.adapter(MapIcons::class.java, emptySet(), "mapIcons")

        // If HexColor is a JsonQualifier, Moshi picks an Int adapter registered for that
        // qualifier, so the colour is read and written in that adapter's format rather than as a
        // plain JSON number.
        this.intAtHexColorAdapter = moshi.adapter(
            Int::class.java,
            Types.getFieldJsonQualifierAnnotations(
                ProductJsonAdapter::class.java,
                "intAtHexColorAdapter"
            ), "productColor"
        )

        // Boolean::class.java is the primitive boolean, whose built-in Moshi adapter rejects a
        // JSON null by itself. The ?: throw checks in fromJson are a second guard.
        this.booleanAdapter = moshi.adapter(Boolean::class.java, emptySet(), "hasDescription")

        this.listOfProductInfoAdapter = moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                ProductInfo::class.java
            ), emptySet(), "additionalInfo"
        )

        this.nullableStringAdapter = moshi.adapter(
            String::class.java,
            emptySet(),
            "stationRequired"
        )

        // javaObjectType asks for the boxed java.lang.Long, whose built-in Moshi adapter accepts a
        // JSON null and returns null. The primitive long adapter would throw on null instead.
        this.nullableLongAdapter = moshi.adapter(Long::class.javaObjectType, emptySet(), "minPickupTimeMinutes")

        this.listOfPhoneDataAdapter = moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                PhoneData::class.java
            ), emptySet(), "phoneData")

        this.buttonCaptionsAdapter = moshi.adapter(ButtonCaptions::class.java, emptySet(), "buttonCaptions")

        // Types.subtypeOf(Any) builds the wildcard type ProductOption<? extends Object>. That
        // wildcard type is the key Moshi uses to find the adapter for the sealed ProductOption
        // hierarchy.
        this.listOfProductOptionOfNullableAnyAdapter =
                moshi.adapter(Types.newParameterizedType(
                    List::class.java,
                    Types.newParameterizedType(
                        ProductOption::class.java, Types.subtypeOf(
                            Any::class.java
                        )
                    )
                ), emptySet(), "options")

        this.productConditionAdapter = moshi.adapter(ProductCondition::class.java, emptySet(), "conditions")

    }

    /**
     * Each field is held in a nullable local, so absent and not yet seen can be told apart from a
     * value. If a key is repeated, the later value overwrites the earlier one. For the 22 required
     * keys, an explicit JSON null throws right away through unexpectedNull, while a key that never
     * appears throws only after the object is closed, through missingProperty.
     */
    override fun fromJson(reader: JsonReader): Product {
        var id: String? = null
        var mode: OrderMode? = null
        var supportId: String? = null
        var title: String? = null
        var sliderTitle: String? = null
        var mapIcons: MapIcons? = null
        var icon: String? = null
        var sliderIcon: String? = null
        var productColor: Int? = null
        var hasDescription: Boolean? = null
        var shouldShowDescription: Boolean? = null
        var additionalInfo: List<ProductInfo>? = null
        var stationRequired: String? = null
        var priceEstimateAvailable: Boolean? = null
        var canShowVehicles: Boolean? = null
        var minPickupTimeMinutes: Long? = null
        var oneClickOrderAvailable: Boolean? = null
        var moreOptionsCaption: String? = null
        var servicePhoneNumber: String? = null
        var personInfo: String? = null
        var phoneData: List<PhoneData>? = null
        var buttonCaptions: ButtonCaptions? = null
        var productOptions: List<ProductOption<*>>? = null
        var advancedOptions: List<ProductOption<*>>? = null
        var conditions: ProductCondition? = null
        var backgroundImage: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 both for a key not in the table and for one whose spelling
            // differs in any way, for example "Titel", so such keys are skipped rather than
            // rejected.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> mode = orderModeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode", "modus", reader)
                2 -> supportId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("supportId", "support_id", reader)
                3 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "titel", reader)
                4 -> sliderTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sliderTitle", "titel_slider", reader)
                5 -> mapIcons = mapIconsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mapIcons", "map_icon", reader)
                6 -> icon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icon", "produkt_icon", reader)
                7 -> sliderIcon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sliderIcon", "produkt_icon_slider", reader)
                8 -> productColor = intAtHexColorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productColor", "produkt_farbe", reader)
                9 -> hasDescription = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasDescription", "product_description", reader)
                10 -> shouldShowDescription = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shouldShowDescription", "show_product_description", reader)
                11 -> additionalInfo = listOfProductInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("additionalInfo", "produkt_info", reader)
                // A null and an absent haltestelle_pflicht both end up as null, and the two cases
                // can't be told apart afterwards.
                12 -> stationRequired = nullableStringAdapter.fromJson(reader)
                13 -> priceEstimateAvailable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("priceEstimateAvailable", "preisauskunft_moeglich", reader)
                14 -> canShowVehicles = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("canShowVehicles", "radar_moeglich", reader)
                15 -> minPickupTimeMinutes = nullableLongAdapter.fromJson(reader)
                16 -> oneClickOrderAvailable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("oneClickOrderAvailable", "oneclick_moeglich", reader)
                17 -> moreOptionsCaption = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moreOptionsCaption", "optionen_weitere_beschriftung", reader)
                18 -> servicePhoneNumber = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("servicePhoneNumber", "servicetelefonnummer", reader)
                19 -> personInfo = nullableStringAdapter.fromJson(reader)
                20 -> phoneData = listOfPhoneDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phoneData", "telefonliste", reader)
                21 -> buttonCaptions = buttonCaptionsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("buttonCaptions", "button_beschriftung", reader)
                // The label "options_" appears only in the error message; the value is passed to
                // the constructor parameter named options.
                22 -> productOptions = listOfProductOptionOfNullableAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "options_",
                    "optionen_startseite", reader
                )
                23 -> advancedOptions = listOfProductOptionOfNullableAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "advancedOptions",
                    "optionen_weitere", reader
                )
                24 -> conditions = productConditionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("conditions", "bedingungen", reader)
                25 -> backgroundImage = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName has already consumed the key. skipValue drops its value, including
                    // a whole nested object or array, so the next hasNext sees the following key.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before any required field is checked. Missing-field errors
        // therefore report a reader position past the end of the whole object.
        reader.endObject()
        // Named arguments are evaluated in the order written, so the first missing required key in
        // this list is the one reported. For example, an object lacking both titel and modus fails
        // on modus.
        return Product(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            mode = mode ?: throw Util.missingProperty("mode", "modus", reader),
            supportId = supportId ?: throw Util.missingProperty("supportId", "support_id", reader),
            title = title ?: throw Util.missingProperty("title", "titel", reader),
            sliderTitle = sliderTitle ?: throw Util.missingProperty("sliderTitle", "titel_slider", reader),
            mapIcons = mapIcons ?: throw Util.missingProperty("mapIcons", "map_icon", reader),
            icon = icon ?: throw Util.missingProperty("icon", "produkt_icon", reader),
            sliderIcon = sliderIcon ?: throw Util.missingProperty("sliderIcon", "produkt_icon_slider", reader),
            productColor = productColor ?: throw Util.missingProperty("productColor", "produkt_farbe", reader),
            hasDescription = hasDescription ?: throw Util.missingProperty(
                "hasDescription",
                "product_description", reader
            ),
            shouldShowDescription = shouldShowDescription ?: throw Util.missingProperty(
                "shouldShowDescription",
                "show_product_description", reader
            ),
            additionalInfo = additionalInfo ?: throw Util.missingProperty("additionalInfo", "produkt_info", reader),
            stationRequired = stationRequired,
            priceEstimateAvailable = priceEstimateAvailable ?: throw Util.missingProperty(
                "priceEstimateAvailable",
                "preisauskunft_moeglich", reader
            ),
            canShowVehicles = canShowVehicles ?: throw Util.missingProperty(
                "canShowVehicles",
                "radar_moeglich", reader
            ),
            minPickupTimeMinutes = minPickupTimeMinutes,
            oneClickOrderAvailable = oneClickOrderAvailable ?: throw Util.missingProperty(
                "oneClickOrderAvailable",
                "oneclick_moeglich", reader
            ),
            moreOptionsCaption = moreOptionsCaption ?: throw Util.missingProperty(
                "moreOptionsCaption",
                "optionen_weitere_beschriftung", reader
            ),
            servicePhoneNumber = servicePhoneNumber ?: throw Util.missingProperty(
                "servicePhoneNumber",
                "servicetelefonnummer", reader
            ),
            personInfo = personInfo,
            phoneData = phoneData ?: throw Util.missingProperty("phoneData", "telefonliste", reader),
            buttonCaptions = buttonCaptions ?: throw Util.missingProperty(
                "buttonCaptions",
                "button_beschriftung", reader
            ),
            options = productOptions ?: throw Util.missingProperty(
                "options_",
                "optionen_startseite", reader
            ),
            advancedOptions = advancedOptions ?: throw Util.missingProperty(
                "advancedOptions",
                "optionen_weitere", reader
            ),
            conditions = conditions ?: throw Util.missingProperty("conditions", "bedingungen", reader),
            backgroundImage = backgroundImage
        )
    }

    /**
     * Writes exactly the 26 keys from the options table in the same order. Non-null properties go
     * through the same delegates that fromJson checks, so a Product written here can be read back.
     */
    override fun toJson(writer: JsonWriter, value: Product?) {
        if (value == null) {
            // A null Product is refused instead of written as JSON null; wrapping this adapter
            // with nullSafe() handles null before this method is reached.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("modus")
        orderModeAdapter.toJson(writer, value.mode)
        writer.name("support_id")
        stringAdapter.toJson(writer, value.supportId)
        writer.name("titel")
        stringAdapter.toJson(writer, value.title)
        writer.name("titel_slider")
        stringAdapter.toJson(writer, value.sliderTitle)
        writer.name("map_icon")
        mapIconsAdapter.toJson(writer, value.mapIcons)
        writer.name("produkt_icon")
        stringAdapter.toJson(writer, value.icon)
        writer.name("produkt_icon_slider")
        stringAdapter.toJson(writer, value.sliderIcon)
        writer.name("produkt_farbe")
        // Written through the same qualified adapter used in fromJson, so the colour keeps the
        // representation it was read in.
        intAtHexColorAdapter.toJson(writer, value.productColor)
        writer.name("product_description")
        booleanAdapter.toJson(writer, value.hasDescription)
        writer.name("show_product_description")
        booleanAdapter.toJson(writer, value.shouldShowDescription)
        writer.name("produkt_info")
        listOfProductInfoAdapter.toJson(writer, value.additionalInfo)
        writer.name("haltestelle_pflicht")
        // A null value is passed to the nullable delegate, which writes JSON null. With Moshi's
        // writer default of serializeNulls off, the key is left out of the output entirely.
        nullableStringAdapter.toJson(writer, value.stationRequired)
        writer.name("preisauskunft_moeglich")
        booleanAdapter.toJson(writer, value.priceEstimateAvailable)
        writer.name("radar_moeglich")
        booleanAdapter.toJson(writer, value.canShowVehicles)
        writer.name("anfahrtszeit")
        // The same null rule as haltestelle_pflicht applies: a null value writes JSON null, or
        // drops the key when serializeNulls is off.
        nullableLongAdapter.toJson(writer, value.minPickupTimeMinutes)
        writer.name("oneclick_moeglich")
        booleanAdapter.toJson(writer, value.oneClickOrderAvailable)
        writer.name("optionen_weitere_beschriftung")
        stringAdapter.toJson(writer, value.moreOptionsCaption)
        writer.name("servicetelefonnummer")
        stringAdapter.toJson(writer, value.servicePhoneNumber)
        writer.name("persons")
        nullableStringAdapter.toJson(writer, value.personInfo)
        writer.name("telefonliste")
        listOfPhoneDataAdapter.toJson(writer, value.phoneData)
        writer.name("button_beschriftung")
        buttonCaptionsAdapter.toJson(writer, value.buttonCaptions)
        writer.name("optionen_startseite")
        listOfProductOptionOfNullableAnyAdapter.toJson(writer, value.options)
        writer.name("optionen_weitere")
        listOfProductOptionOfNullableAnyAdapter.toJson(writer, value.advancedOptions)
        writer.name("bedingungen")
        productConditionAdapter.toJson(writer, value.conditions)
        writer.name("produkt_backgroundimage")
        nullableStringAdapter.toJson(writer, value.backgroundImage)
        writer.endObject()
    }

    override fun toString(): String {
        // 29 is the exact length of the finished text, 20 + 1 + 7 + 1 characters, so the builder
        // never has to grow.
        return buildString(29) {
            append("GeneratedJsonAdapter(").append("Product").append(')')
        }
    }
}
