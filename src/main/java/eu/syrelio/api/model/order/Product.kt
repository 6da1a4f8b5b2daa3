package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import eu.syrelio.api.model.HexColor

/**
 * Moshi's generated adapter rejects JSON that lacks a non-null field or sets it to null, so only
 * the nullable fields may be absent.
 */
@JsonClass(generateAdapter = true)
data class Product(
    @Json(name = "id")
    val id: String,                 // ID des Produkts
    @Json(name = "modus")
    val mode: OrderMode,            // Produktegruppe
    @Json(name = "support_id")
    val supportId: String,          // SupportID
    @Json(name = "titel")
    val title: String,              // Titel
    @Json(name = "titel_slider")
    val sliderTitle: String,        // Titel für Selector
    @Json(name = "map_icon")
    val mapIcons: MapIcons,         // Map Icons
    @Json(name = "produkt_icon")
    val icon: String,               // Produkt Icon
    @Json(name = "produkt_icon_slider")
    val sliderIcon: String,         // Produkt Icon für Slider
    @HexColor
    @Json(name = "produkt_farbe")
    val productColor: Int,          // Produktfarbe hexcode
    @Json(name = "product_description")
    val hasDescription: Boolean,    // Produktbeschreibung
    @Json(name = "show_product_description")
    val shouldShowDescription: Boolean, // beschreibung anzeigen
    @Json(name = "produkt_info")
    val additionalInfo: List<ProductInfo>,  // Liste mit Icons und Text
    @Json(name = "haltestelle_pflicht")
    val stationRequired: String?,   // stations-pflicht filter...
    @Json(name = "preisauskunft_moeglich")
    val priceEstimateAvailable: Boolean,    // Flag, ob die Preisauskunft erlaubt ist
    @Json(name = "radar_moeglich")
    val canShowVehicles: Boolean,   // Flag, ob Fahrzeuge angezeigt werden dürfen
    @Json(name = "anfahrtszeit")
    val minPickupTimeMinutes: Long?,// Vorgabe für Anfahrtzeit
    @Json(name = "oneclick_moeglich")
    val oneClickOrderAvailable: Boolean,    // Flag ob OneClick-Bestellungen erlaubt sind
    @Json(name = "optionen_weitere_beschriftung")
            /* Beschriftung für den "weitere Optionen"-Block */
    val moreOptionsCaption: String,
    @Json(name = "servicetelefonnummer")
    val servicePhoneNumber: String,
    @Json(name = "persons")
    val personInfo: String?,        // Informationstext für Personenanzahl
    @Json(name = "telefonliste")
    val phoneData: List<PhoneData>,
    @Json(name = "button_beschriftung")
    val buttonCaptions: ButtonCaptions, // Buttonbeschriftungen
    @Json(name = "optionen_startseite")
    val options: List<ProductOption<*>>,    // Produktoptionen auf der Startseite
    @Json(name = "optionen_weitere")
    val advancedOptions: List<ProductOption<*>>, // weitere Produktoptionen
    @Json(name = "bedingungen")
    val conditions: ProductCondition,   // Bedingungen zur Nutzung dieses Produkts
    @Json(name = "produkt_backgroundimage")
    val backgroundImage: String?    // Hintergrundbild
) {
    // Advanced options come before start-page options, and each OptionMore is replaced by its
    // moreOptions, one level deep. For example, advanced [A] and start [B, OptionMore(C, D)] give
    // A, B, C, D. The getter builds a new lazy sequence on every access.
    val allOptions: Sequence<ProductOption<*>> get() = (advancedOptions.asSequence() + options).flatMap {
        when (it) {
            is OptionMore -> it.moreOptions.asSequence()
            else -> sequenceOf(it)
        }
    }

    // Because this filters allOptions, mandatory options nested in an OptionMore count too, while
    // the OptionMore entry itself never does.
    val mandatoryOptions: Sequence<ProductOption<*>>
        get() = allOptions.filter(ProductOption<*>::isMandatory)
}
