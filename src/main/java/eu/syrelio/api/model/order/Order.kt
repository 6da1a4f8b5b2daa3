/*
 * Holds one order as received from the API, read by a Moshi adapter that maps each JSON key to the
 * property beside it. The order's start and destination addresses, timing, status, vehicle and
 * driver details, pricing and option list arrive in one object. After parsing, allOptions gives a
 * flat view of the options, so callers never unpack OptionMore entries themselves.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import eu.syrelio.api.model.HexColor
import org.threeten.bp.LocalDateTime

/**
 * The generated adapter throws when a non-null property without a default, such as
 * journeyTimeMinutes or mapIcons, is missing or null in the JSON. A missing status_animation falls
 * back to the default, while an explicit null stays null. Because allOptions sits in the class
 * body, equals, hashCode, copy and toString ignore it.
 */
@JsonClass(generateAdapter = true)
data class Order(
        @Json(name = "id") val id: String,
        @Json(name = "abfahrt_adresse") val startAddress: Address,
        @Json(name = "ziel_adresse") val destinationAddress: Address?,
        @Json(name = "abgeschlossen") val orderCompletedAt: LocalDateTime?,
        @Json(name = "anzeigetext") val displayText: String?,
        @Json(name = "auftragsart_name") val orderName: String,
        @Json(name = "fahrtkunde_name") val customerName: String?,
        @Json(name = "termin") val appointmentTime: LocalDateTime?,
        @Json(name = "ausstieg_geplant") val timeOfArrival: LocalDateTime?,
        @Json(name = "terminart") val appointmentType: AppointmentType,
        @Json(name = "support_id") val supportId: String,
        @Json(name = "fahrtdauer") val journeyTimeMinutes: Int,
        @Json(name = "gefahrene_kilometer") val journeyDistanceKm: Double,
        @Json(name = "zentrale_name") val opCenterName: String,
        @Json(name = "telefon_kundenservice") val customerSupportNumber: String?,
        @HexColor @Json(name = "produkt_farbe") val productColor: Int?,
        @HexColor @Json(name = "produkt_textfarbe") val productTextColor: Int?,
        @Json(name = "fahrtstrecke") val route: List<Coordinate>?,
        @Json(name = "optionen") val options: List<ProductOption<*>>,
        @Json(name = "route_einblenden") val showRoute: Boolean,
        @Json(name = "status_animation") val animationStyle: String? = "herbst",
        @Json(name = "produkt_icon") val productIcon: String,
        @Json(name = "auftrag_icon") val orderIcon: String,
        @Json(name = "status_nummer") val orderStatus: OrderStatus,
        @Json(name = "status") val status: String,
        @Json(name = "status_beschreibung") val statusDescription: String?,
        @Json(name = "zeige_checkout") val showCheckout: Boolean,
        @Json(name = "zeige_bewerten") val showRating: Boolean,
        @Json(name = "intervall") val pollIntervalSeconds: Int,
        @Json(name = "intervall_restfahrzeit") val pollIntervalJourneyTimeSeconds: String,
        @Json(name = "anfahrtszeit") val timeToArrivalMinutes: Int,
        @Json(name = "dialog_id") val dialogId: String?,
        @Json(name = "fahrzeug_status") val carPosition: Position?,
        @Json(name = "fahrer_name") val driverName: String?,
        @Json(name = "fahrer_bild") val driverImage: String?,
        @Json(name = "kennzeichen") val licensePlate: String?,
        @Json(name = "fahrzeug_bild") val carImage: String?,
        @Json(name = "marketype") val makeModel: String?,
        @Json(name = "farbe") val carColor: String?,
        @Json(name = "gesamtbetrag") val priceTotal : Double?,
        @Json(name = "waehrung") val currency : String?,
        @Json(name = "rechnungspositionliste") val invoices : List<InvoiceLine>?,
        @Json(name = "mehrwertsteuerliste") val mehrwertsteuerliste : List<TaxLine>?,
        @Json(name = "zahlungsmittelliste") val zahlungsmittelliste : List<PaymentInstrument>?,
        @Json(name = "gutschein") val gutschein : PaymentInstrument?,
        @Json(name = "map_icon") val mapIcons: MapIcons,
        @Json(name = "use_device_position") val useDevicePosition: Boolean) {

    // Options with nested "more" options flattened into a single sequence
    val allOptions: Sequence<ProductOption<*>> = options.asSequence().flatMap {
        // Each OptionMore is replaced in place by its moreOptions, and every other option is kept
        // as it is. For example, [A, More(B, C), D] yields A, B, C, D. Only one level is unpacked,
        // so an OptionMore inside moreOptions is passed through unchanged. The sequence is lazy
        // and walks options again on each iteration.
        when (it) {
            is OptionMore -> it.moreOptions.asSequence()
            else -> sequenceOf(it)
        }
    }

}
