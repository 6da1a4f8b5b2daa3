/*
 * Converts Order values to and from JSON objects with snake_case keys, using Moshi. fromJson
 * matches each key against a fixed name table and passes its value to one of the per-type adapters
 * built when this class is constructed. Each value is held in a local until the object ends, and
 * the Order is then built through a constructor found by reflection that also takes
 * default-argument bit masks. toJson writes the same keys in table order from the Order's
 * properties. The name table, the when branches, the constructor signature and the newInstance
 * arguments all follow one parameter order, and changing one without the others misroutes or
 * rejects fields.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import eu.syrelio.api.model.HexColor
import java.lang.reflect.Constructor
import org.threeten.bp.LocalDateTime

@Suppress("DEPRECATION", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN", "REDUNDANT_PROJECTION")
internal class OrderJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Order>() {
  /**
   * Lists the JSON keys in the order selectName reports them: "id" is 0, "optionen" is 18 and
   * "use_device_position" is 46, and the when in fromJson branches on those indices. Inserting a
   * key anywhere but the end shifts every later index, so each branch after it must be renumbered.
   * Keys not in this list come back as -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "abfahrt_adresse",
      "ziel_adresse", "abgeschlossen", "anzeigetext", "auftragsart_name", "fahrtkunde_name",
      "termin", "ausstieg_geplant", "terminart", "support_id", "fahrtdauer",
      "gefahrene_kilometer", "zentrale_name", "telefon_kundenservice", "produkt_farbe",
      "produkt_textfarbe", "fahrtstrecke", "optionen", "route_einblenden", "status_animation",
      "produkt_icon", "auftrag_icon", "status_nummer", "status", "status_beschreibung",
      "zeige_checkout", "zeige_bewerten", "intervall", "intervall_restfahrzeit", "anfahrtszeit",
      "dialog_id", "fahrzeug_status", "fahrer_name", "fahrer_bild", "kennzeichen", "fahrzeug_bild",
      "marketype", "farbe", "gesamtbetrag", "waehrung", "rechnungspositionliste",
      "mehrwertsteuerliste", "zahlungsmittelliste", "gutschein", "map_icon", "use_device_position")

  /**
   * One non-null String adapter serves every required string key. What makes those keys required
   * is the null check in fromJson, which throws when this adapter yields null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val addressAdapter: JsonAdapter<Address> = moshi.adapter(Address::class.java, emptySet(),
      "startAddress")

  /**
   * Same Address type as addressAdapter. This separate field only carries a nullable Kotlin type,
   * so a JSON null for "ziel_adresse" is stored instead of rejected.
   */
  private val nullableAddressAdapter: JsonAdapter<Address?> = moshi.adapter(Address::class.java,
      emptySet(), "destinationAddress")

  private val nullableLocalDateTimeAdapter: JsonAdapter<LocalDateTime?> =
      moshi.adapter(LocalDateTime::class.java, emptySet(), "orderCompletedAt")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "displayText")

  private val appointmentTypeAdapter: JsonAdapter<AppointmentType> =
      moshi.adapter(AppointmentType::class.java, emptySet(), "appointmentType")

  /**
   * Built on the primitive int type, matching the primitive int slots in the constructor lookup.
   * Nullable numbers use the boxed types instead, as nullableDoubleAdapter does.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "journeyTimeMinutes")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "journeyDistanceKm")

  // The qualifier is read back from this field via reflection
  @field:HexColor
  private val nullableIntAtHexColorAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType,
      Types.getFieldJsonQualifierAnnotations(OrderJsonAdapter::class.java,
      "nullableIntAtHexColorAdapter"), "productColor")

  /**
   * MutableList::class.java resolves to java.util.List, so this asks Moshi for a List<Coordinate>
   * adapter. A JSON null for "fahrtstrecke" leaves route null.
   */
  private val nullableListOfCoordinateAdapter: JsonAdapter<List<Coordinate>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      Coordinate::class.java), emptySet(), "route")

  /**
   * Types.subtypeOf(Any) builds the wildcard "? extends Object", so the requested type is
   * List<ProductOption<?>>, the Java view of List<ProductOption<*>>.
   */
  private val listOfProductOptionOfNullableAnyAdapter: JsonAdapter<List<ProductOption<*>>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      Types.newParameterizedType(ProductOption::class.java, Types.subtypeOf(Any::class.java))),
      emptySet(), "options")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "showRoute")

  private val orderStatusAdapter: JsonAdapter<OrderStatus> = moshi.adapter(OrderStatus::class.java,
      emptySet(), "orderStatus")

  private val nullablePositionAdapter: JsonAdapter<Position?> = moshi.adapter(Position::class.java,
      emptySet(), "carPosition")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "priceTotal")

  private val nullableListOfInvoiceLineAdapter: JsonAdapter<List<InvoiceLine>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      InvoiceLine::class.java), emptySet(), "invoices")

  private val nullableListOfTaxLineAdapter: JsonAdapter<List<TaxLine>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, TaxLine::class.java), emptySet(),
      "mehrwertsteuerliste")

  private val nullableListOfPaymentInstrumentAdapter: JsonAdapter<List<PaymentInstrument>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      PaymentInstrument::class.java), emptySet(), "zahlungsmittelliste")

  private val nullablePaymentInstrumentAdapter: JsonAdapter<PaymentInstrument?> =
      moshi.adapter(PaymentInstrument::class.java, emptySet(), "gutschein")

  private val mapIconsAdapter: JsonAdapter<MapIcons> = moshi.adapter(MapIcons::class.java,
      emptySet(), "mapIcons")

  /**
   * Capacity 27 is exactly the length of "GeneratedJsonAdapter(Order)": 21 characters for the
   * prefix, 5 for the name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(27) {
    append("GeneratedJsonAdapter(").append("Order").append(')')
  }

  @Volatile
  private var constructorRef: Constructor<Order>? = null

  /**
   * Reads in two phases: the loop only stores each recognised value in a local, and the checks for
   * required keys and the construction run after endObject. A repeated key overwrites the earlier
   * value, so the last occurrence wins. An explicit JSON null on a required key fails at once with
   * unexpectedNull, while a missing required key fails later with missingProperty.
   */
  public override fun fromJson(reader: JsonReader): Order? {
    // Moshi's beginObject throws a JsonDataException when the next token is not an object, so
    // arrays or primitives never reach the loop.
    reader.beginObject()
    var id: String? = null
    var startAddress: Address? = null
    var destinationAddress: Address? = null
    var orderCompletedAt: LocalDateTime? = null
    var displayText: String? = null
    var orderName: String? = null
    var customerName: String? = null
    var appointmentTime: LocalDateTime? = null
    var timeOfArrival: LocalDateTime? = null
    var appointmentType: AppointmentType? = null
    var supportId: String? = null
    var journeyTimeMinutes: Int? = null
    var journeyDistanceKm: Double? = null
    var opCenterName: String? = null
    var customerSupportNumber: String? = null
    var productColor: Int? = null
    var productTextColor: Int? = null
    var route: List<Coordinate>? = null
    // The trailing underscore keeps this local from shadowing the options field, which
    // selectName(options) in the loop still needs.
    var options_: List<ProductOption<*>>? = null
    var showRoute: Boolean? = null
    var animationStyle: String? = null
    var productIcon: String? = null
    var orderIcon: String? = null
    var orderStatus: OrderStatus? = null
    var status: String? = null
    var statusDescription: String? = null
    var showCheckout: Boolean? = null
    var showRating: Boolean? = null
    var pollIntervalSeconds: Int? = null
    var pollIntervalJourneyTimeSeconds: String? = null
    var timeToArrivalMinutes: Int? = null
    var dialogId: String? = null
    var carPosition: Position? = null
    var driverName: String? = null
    var driverImage: String? = null
    var licensePlate: String? = null
    var carImage: String? = null
    var makeModel: String? = null
    var carColor: String? = null
    var priceTotal: Double? = null
    var currency: String? = null
    var invoices: List<InvoiceLine>? = null
    var mehrwertsteuerliste: List<TaxLine>? = null
    var zahlungsmittelliste: List<PaymentInstrument>? = null
    var gutschein: PaymentInstrument? = null
    var mapIcons: MapIcons? = null
    var useDevicePosition: Boolean? = null
    // Default-argument mask for constructor parameters 0 to 31. A set bit tells Kotlin's synthetic
    // constructor to compute that parameter's declared default instead of using the passed
    // argument. Starting at -1 sets all 32 bits, so for parameters with defaults a parsed value
    // goes through only where the loop clears the bit.
    var mask0 = -1
    while (reader.hasNext()) {
      // selectName consumes the name and returns its index in options when it matches. On any
      // other key it returns -1 and leaves the name unconsumed.
      when (reader.selectName(options)) {
        0 -> {
          // Util.unexpectedNull builds an exception naming the Kotlin property, the JSON key and
          // the reader's path. It is raised here when the key is present but its value is null.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          startAddress = addressAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startAddress",
              "abfahrt_adresse", reader)
        }
        2 -> {
          // Nullable keys store whatever the adapter returns, so an explicit null and a missing
          // key both leave the local null.
          destinationAddress = nullableAddressAdapter.fromJson(reader)
        }
        3 -> {
          orderCompletedAt = nullableLocalDateTimeAdapter.fromJson(reader)
        }
        4 -> {
          displayText = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
          orderName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderName",
              "auftragsart_name", reader)
        }
        6 -> {
          customerName = nullableStringAdapter.fromJson(reader)
        }
        7 -> {
          appointmentTime = nullableLocalDateTimeAdapter.fromJson(reader)
        }
        8 -> {
          timeOfArrival = nullableLocalDateTimeAdapter.fromJson(reader)
        }
        9 -> {
          // appointmentType is required: a null here or a missing "terminart" key stops the parse.
          appointmentType = appointmentTypeAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("appointmentType", "terminart", reader)
        }
        10 -> {
          supportId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("supportId",
              "support_id", reader)
        }
        11 -> {
          journeyTimeMinutes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "journeyTimeMinutes", "fahrtdauer", reader)
        }
        12 -> {
          journeyDistanceKm = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "journeyDistanceKm", "gefahrene_kilometer", reader)
        }
        13 -> {
          opCenterName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("opCenterName",
              "zentrale_name", reader)
        }
        14 -> {
          customerSupportNumber = nullableStringAdapter.fromJson(reader)
        }
        15 -> {
          // Both color keys go through the HexColor-qualified adapter, so the Int comes from
          // whatever adapter Moshi has registered for that qualifier and not from the plain
          // intAdapter.
          productColor = nullableIntAtHexColorAdapter.fromJson(reader)
        }
        16 -> {
          productTextColor = nullableIntAtHexColorAdapter.fromJson(reader)
        }
        17 -> {
          route = nullableListOfCoordinateAdapter.fromJson(reader)
        }
        18 -> {
          // The list itself is required, so "optionen": null fails here even though its elements
          // may have any type argument.
          options_ = listOfProductOptionOfNullableAnyAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("options_", "optionen", reader)
        }
        19 -> {
          showRoute = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showRoute",
              "route_einblenden", reader)
        }
        20 -> {
          animationStyle = nullableStringAdapter.fromJson(reader)
          // animationStyle is constructor parameter 20 (counting from zero), and 0xffefffff
          // differs from -1 only in bit 20 (0x00100000). Clearing that bit whenever
          // "status_animation" appears makes the constructor take the parsed value, even an
          // explicit null. When the key is missing, the bit stays set and the parameter's default
          // applies.
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          productIcon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productIcon",
              "produkt_icon", reader)
        }
        22 -> {
          orderIcon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderIcon",
              "auftrag_icon", reader)
        }
        23 -> {
          // The numeric-looking key "status_nummer" fills orderStatus, while the separate "status"
          // key below fills the String property status.
          orderStatus = orderStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "orderStatus", "status_nummer", reader)
        }
        24 -> {
          status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
        }
        25 -> {
          statusDescription = nullableStringAdapter.fromJson(reader)
        }
        26 -> {
          showCheckout = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showCheckout",
              "zeige_checkout", reader)
        }
        27 -> {
          showRating = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showRating",
              "zeige_bewerten", reader)
        }
        28 -> {
          pollIntervalSeconds = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "pollIntervalSeconds", "intervall", reader)
        }
        29 -> {
          // Read as a required String, which matches the String slot for this parameter in the
          // constructor signature.
          pollIntervalJourneyTimeSeconds = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("pollIntervalJourneyTimeSeconds", "intervall_restfahrzeit",
              reader)
        }
        30 -> {
          timeToArrivalMinutes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "timeToArrivalMinutes", "anfahrtszeit", reader)
        }
        31 -> {
          dialogId = nullableStringAdapter.fromJson(reader)
        }
        32 -> {
          carPosition = nullablePositionAdapter.fromJson(reader)
        }
        33 -> {
          driverName = nullableStringAdapter.fromJson(reader)
        }
        34 -> {
          driverImage = nullableStringAdapter.fromJson(reader)
        }
        35 -> {
          licensePlate = nullableStringAdapter.fromJson(reader)
        }
        36 -> {
          carImage = nullableStringAdapter.fromJson(reader)
        }
        37 -> {
          makeModel = nullableStringAdapter.fromJson(reader)
        }
        38 -> {
          carColor = nullableStringAdapter.fromJson(reader)
        }
        39 -> {
          // Uses the boxed Double adapter, so a JSON null or a missing "gesamtbetrag" both give a
          // null priceTotal.
          priceTotal = nullableDoubleAdapter.fromJson(reader)
        }
        40 -> {
          currency = nullableStringAdapter.fromJson(reader)
        }
        41 -> {
          invoices = nullableListOfInvoiceLineAdapter.fromJson(reader)
        }
        42 -> {
          mehrwertsteuerliste = nullableListOfTaxLineAdapter.fromJson(reader)
        }
        43 -> {
          zahlungsmittelliste = nullableListOfPaymentInstrumentAdapter.fromJson(reader)
        }
        44 -> {
          gutschein = nullablePaymentInstrumentAdapter.fromJson(reader)
        }
        45 -> {
          mapIcons = mapIconsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mapIcons",
              "map_icon", reader)
        }
        46 -> {
          // Required Boolean: a missing key fails after the loop, a JSON null fails here.
          useDevicePosition = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("useDevicePosition", "use_device_position", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName drops the unmatched key that selectName left unconsumed, and skipValue then
          // discards its value, including any nested object or array.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace. Required-key checks run only after this point, once no later
    // occurrence of a key can still arrive.
    reader.endObject()
    // The parameter types must match Order's constructor in order. Required Int, Double and
    // Boolean use the primitive classes, nullable ones use the boxed classes, and the List
    // parameters are erased to List. The 47 property parameters are followed by two Int masks and
    // the DEFAULT_CONSTRUCTOR_MARKER class, which together select Kotlin's synthetic
    // default-arguments constructor. A mismatch makes getDeclaredConstructor throw
    // NoSuchMethodException on the first parse.
    val localConstructor: Constructor<Order> = constructorRef ?:
        Order::class.java.getDeclaredConstructor(String::class.java, Address::class.java, Address::class.java,
        LocalDateTime::class.java, String::class.java, String::class.java, String::class.java,
        LocalDateTime::class.java, LocalDateTime::class.java, AppointmentType::class.java,
        String::class.java, Int::class.javaPrimitiveType, Double::class.javaPrimitiveType,
        String::class.java, String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
        List::class.java, List::class.java, Boolean::class.javaPrimitiveType, String::class.java,
        String::class.java, String::class.java, OrderStatus::class.java, String::class.java,
        String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
        String::class.java, Position::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        Double::class.javaObjectType, String::class.java, List::class.java, List::class.java,
        List::class.java, PaymentInstrument::class.java, MapIcons::class.java,
        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Stores the constructor just found so later calls take the cached branch.
        constructorRef = it }
    // Arguments follow the constructor's parameter order, and required locals are unwrapped in
    // that order, so the first absent one decides the error. For example, a body lacking only
    // "zentrale_name" fails with missingProperty naming opCenterName and zentrale_name. After the
    // properties come mask0, a second mask of -1 covering parameters 32 to 46, and null in the
    // marker slot. An exception thrown inside Order's constructor reaches the caller wrapped in
    // InvocationTargetException.
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        startAddress ?: throw Util.missingProperty("startAddress", "abfahrt_adresse", reader),
        destinationAddress,
        orderCompletedAt,
        displayText,
        orderName ?: throw Util.missingProperty("orderName", "auftragsart_name", reader),
        customerName,
        appointmentTime,
        timeOfArrival,
        appointmentType ?: throw Util.missingProperty("appointmentType", "terminart", reader),
        supportId ?: throw Util.missingProperty("supportId", "support_id", reader),
        journeyTimeMinutes ?: throw Util.missingProperty("journeyTimeMinutes", "fahrtdauer", reader),
        journeyDistanceKm ?: throw Util.missingProperty("journeyDistanceKm", "gefahrene_kilometer",
            reader),
        opCenterName ?: throw Util.missingProperty("opCenterName", "zentrale_name", reader),
        customerSupportNumber,
        productColor,
        productTextColor,
        route,
        options_ ?: throw Util.missingProperty("options_", "optionen", reader),
        showRoute ?: throw Util.missingProperty("showRoute", "route_einblenden", reader),
        animationStyle,
        productIcon ?: throw Util.missingProperty("productIcon", "produkt_icon", reader),
        orderIcon ?: throw Util.missingProperty("orderIcon", "auftrag_icon", reader),
        orderStatus ?: throw Util.missingProperty("orderStatus", "status_nummer", reader),
        status ?: throw Util.missingProperty("status", "status", reader),
        statusDescription,
        showCheckout ?: throw Util.missingProperty("showCheckout", "zeige_checkout", reader),
        showRating ?: throw Util.missingProperty("showRating", "zeige_bewerten", reader),
        pollIntervalSeconds ?: throw Util.missingProperty("pollIntervalSeconds", "intervall",
            reader),
        pollIntervalJourneyTimeSeconds ?: throw
            Util.missingProperty("pollIntervalJourneyTimeSeconds", "intervall_restfahrzeit", reader),
        timeToArrivalMinutes ?: throw Util.missingProperty("timeToArrivalMinutes", "anfahrtszeit",
            reader),
        dialogId,
        carPosition,
        driverName,
        driverImage,
        licensePlate,
        carImage,
        makeModel,
        carColor,
        priceTotal,
        currency,
        invoices,
        mehrwertsteuerliste,
        zahlungsmittelliste,
        gutschein,
        mapIcons ?: throw Util.missingProperty("mapIcons", "map_icon", reader),
        useDevicePosition ?: throw Util.missingProperty("useDevicePosition",
            "use_device_position", reader),
        mask0,
        -1,
        null
    )
  }

  /**
   * Writes all 47 keys in the same order and with the same names as options, so the output can be
   * read back by fromJson. Null properties go through the nullable adapters, and whether their
   * keys then appear depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value: Order?) {
    // A null Order is rejected instead of written as JSON null. Wrapping this adapter with
    // nullSafe() handles null before this method is reached.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("abfahrt_adresse")
    addressAdapter.toJson(writer, value.startAddress)
    writer.name("ziel_adresse")
    nullableAddressAdapter.toJson(writer, value.destinationAddress)
    writer.name("abgeschlossen")
    nullableLocalDateTimeAdapter.toJson(writer, value.orderCompletedAt)
    writer.name("anzeigetext")
    nullableStringAdapter.toJson(writer, value.displayText)
    writer.name("auftragsart_name")
    stringAdapter.toJson(writer, value.orderName)
    writer.name("fahrtkunde_name")
    nullableStringAdapter.toJson(writer, value.customerName)
    writer.name("termin")
    nullableLocalDateTimeAdapter.toJson(writer, value.appointmentTime)
    writer.name("ausstieg_geplant")
    nullableLocalDateTimeAdapter.toJson(writer, value.timeOfArrival)
    writer.name("terminart")
    appointmentTypeAdapter.toJson(writer, value.appointmentType)
    writer.name("support_id")
    stringAdapter.toJson(writer, value.supportId)
    writer.name("fahrtdauer")
    intAdapter.toJson(writer, value.journeyTimeMinutes)
    writer.name("gefahrene_kilometer")
    doubleAdapter.toJson(writer, value.journeyDistanceKm)
    writer.name("zentrale_name")
    stringAdapter.toJson(writer, value.opCenterName)
    writer.name("telefon_kundenservice")
    nullableStringAdapter.toJson(writer, value.customerSupportNumber)
    writer.name("produkt_farbe")
    // Colors are written back through the same qualified adapter that read them, so the output
    // takes that qualifier's form and not a plain number.
    nullableIntAtHexColorAdapter.toJson(writer, value.productColor)
    writer.name("produkt_textfarbe")
    nullableIntAtHexColorAdapter.toJson(writer, value.productTextColor)
    writer.name("fahrtstrecke")
    nullableListOfCoordinateAdapter.toJson(writer, value.route)
    writer.name("optionen")
    // The property is options, without the underscore, which exists only on the fromJson local.
    listOfProductOptionOfNullableAnyAdapter.toJson(writer, value.options)
    writer.name("route_einblenden")
    booleanAdapter.toJson(writer, value.showRoute)
    writer.name("status_animation")
    nullableStringAdapter.toJson(writer, value.animationStyle)
    writer.name("produkt_icon")
    stringAdapter.toJson(writer, value.productIcon)
    writer.name("auftrag_icon")
    stringAdapter.toJson(writer, value.orderIcon)
    writer.name("status_nummer")
    orderStatusAdapter.toJson(writer, value.orderStatus)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.name("status_beschreibung")
    nullableStringAdapter.toJson(writer, value.statusDescription)
    writer.name("zeige_checkout")
    booleanAdapter.toJson(writer, value.showCheckout)
    writer.name("zeige_bewerten")
    booleanAdapter.toJson(writer, value.showRating)
    writer.name("intervall")
    intAdapter.toJson(writer, value.pollIntervalSeconds)
    writer.name("intervall_restfahrzeit")
    stringAdapter.toJson(writer, value.pollIntervalJourneyTimeSeconds)
    writer.name("anfahrtszeit")
    intAdapter.toJson(writer, value.timeToArrivalMinutes)
    writer.name("dialog_id")
    nullableStringAdapter.toJson(writer, value.dialogId)
    writer.name("fahrzeug_status")
    nullablePositionAdapter.toJson(writer, value.carPosition)
    writer.name("fahrer_name")
    nullableStringAdapter.toJson(writer, value.driverName)
    writer.name("fahrer_bild")
    nullableStringAdapter.toJson(writer, value.driverImage)
    writer.name("kennzeichen")
    nullableStringAdapter.toJson(writer, value.licensePlate)
    writer.name("fahrzeug_bild")
    nullableStringAdapter.toJson(writer, value.carImage)
    writer.name("marketype")
    nullableStringAdapter.toJson(writer, value.makeModel)
    writer.name("farbe")
    nullableStringAdapter.toJson(writer, value.carColor)
    writer.name("gesamtbetrag")
    nullableDoubleAdapter.toJson(writer, value.priceTotal)
    writer.name("waehrung")
    nullableStringAdapter.toJson(writer, value.currency)
    writer.name("rechnungspositionliste")
    nullableListOfInvoiceLineAdapter.toJson(writer, value.invoices)
    writer.name("mehrwertsteuerliste")
    nullableListOfTaxLineAdapter.toJson(writer, value.mehrwertsteuerliste)
    writer.name("zahlungsmittelliste")
    nullableListOfPaymentInstrumentAdapter.toJson(writer, value.zahlungsmittelliste)
    writer.name("gutschein")
    nullablePaymentInstrumentAdapter.toJson(writer, value.gutschein)
    writer.name("map_icon")
    // mapIcons goes through the non-null adapter, matching its required read under "map_icon" in
    // fromJson.
    mapIconsAdapter.toJson(writer, value.mapIcons)
    writer.name("use_device_position")
    booleanAdapter.toJson(writer, value.useDevicePosition)
    writer.endObject()
  }
}
