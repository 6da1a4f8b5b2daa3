// Stand-in of the taxi backend, for the tests and the start command; not part of the app.
// This file: products, price estimates, taxis, stations and departures.
package eu.syrelio.stubs.backend;

import static eu.syrelio.stubs.backend.Google.meters;
import static eu.syrelio.stubs.backend.Google.point;
import static eu.syrelio.stubs.backend.StubBackend.list;
import static eu.syrelio.stubs.backend.StubBackend.map;
import static eu.syrelio.stubs.backend.StubBackend.number;
import static eu.syrelio.stubs.backend.StubBackend.required;
import static eu.syrelio.stubs.backend.StubBackend.round2;
import static eu.syrelio.stubs.backend.StubBackend.string;

import eu.syrelio.stubs.backend.Accounts.Account;
import eu.syrelio.stubs.backend.StubBackend.Call;
import eu.syrelio.stubs.backend.StubBackend.Failure;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The products and their tariffs, price estimates from the trip, the fleet of taxis and
 * the stations with their departures. The service area is 30 km around the centre of Vienna.
 */
final class Catalogue {

    static final String OPERATOR = "Taxi Centre Vienna";
    static final String OPERATOR_PHONE = "+43 1 555 0000";
    static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final double[] CENTRE = point(48.2082, 16.3738);
    private static final double SERVICE_RADIUS = 30000;
    private static final double VEHICLE_RADIUS = 5000;
    /** How far ahead a pick-up time must be. */
    static final int MIN_MINUTES_AHEAD = 30;

    static final class Product {
        final String id;
        final String title;
        final String colour;
        /** The colour of the product's button labels, one that reads on {@code colour}. */
        final String captionColour;
        final double baseFare;
        final double perKm;
        final String condition;
        final String seats;

        Product(String id, String title, String colour, String captionColour, double baseFare, double perKm, String condition, String seats) {
            this.id = id;
            this.title = title;
            this.colour = colour;
            this.captionColour = captionColour;
            this.baseFare = baseFare;
            this.perKm = perKm;
            this.condition = condition;
            this.seats = seats;
        }

        /** The fare to the next 10 cents. */
        double price(double km) {
            return Math.round((baseFare + perKm * km) * 10) / 10.0;
        }
    }

    static final List<Product> PRODUCTS = Arrays.asList(
            new Product("TAXI", "Taxi", "#FFC400", "#212121", 3.80, 1.90, "KEINER", "4 seats"),
            new Product("GROSSRAUM", "Taxi XL", "#212121", "#FFFFFF", 6.00, 2.40, "TELEFON_VERIFIZIERT", "7 seats"),
            new Product("KOMFORT", "Taxi Comfort", "#1565C0", "#FFFFFF", 5.00, 2.20, "KEINER", "4 seats"),
            new Product("SHUTTLE", "Airport Shuttle", "#2E7D32", "#FFFFFF", 9.00, 0.50, "KEINER", "8 seats"),
            new Product("LIMO", "Limousine", "#000000", "#FFFFFF", 40.00, 4.00, "KEINER", "3 seats"));

    /** A taxi of the fleet; busy while it serves an order. */
    static final class Car {
        final String id;
        final String driver;
        final String plate;
        final String make;
        final String colour;
        final String phone;
        final String productId;
        double[] position;
        boolean busy;

        Car(String id, String driver, String plate, String make, String colour, String productId, double[] position) {
            this.id = id;
            this.driver = driver;
            this.plate = plate;
            this.make = make;
            this.colour = colour;
            this.phone = "+43 1 555 0" + id.substring(1);
            this.productId = productId;
            this.position = position;
        }
    }

    final List<Car> fleet = Arrays.asList(
            new Car("W101", "Anna Berger", "W-1234 TX", "Toyota Prius", "white", "TAXI", point(48.2100, 16.3700)),
            new Car("W102", "Ben Huber", "W-2345 TX", "Skoda Octavia", "black", "TAXI", point(48.2000, 16.3800)),
            new Car("W103", "Clara Novak", "W-3456 TX", "VW Golf", "silver", "TAXI", point(48.1950, 16.3500)),
            new Car("W104", "David Gruber", "W-4567 TX", "Mercedes V-Class", "grey", "GROSSRAUM", point(48.2150, 16.3900)),
            new Car("W105", "Eva Wagner", "W-5678 TX", "Toyota Corolla", "white", "TAXI", point(48.1880, 16.3700)));

    private static final List<Object> STATIONS = Arrays.asList(
            station("S1", "Hauptbahnhof", 48.1852, 16.3766),
            station("S2", "Wien Mitte", 48.2066, 16.3845),
            station("S3", "Westbahnhof", 48.1967, 16.3384),
            station("S4", "Praterstern", 48.2185, 16.3920),
            station("S5", "Flughafen Wien", 48.1210, 16.5630));

    private final StubBackend backend;
    volatile boolean productsFailing;

    Catalogue(StubBackend backend) {
        this.backend = backend;
        backend.on("GET", "produkte", call -> {
            if (productsFailing) {
                throw new Failure(500, 90, "The products can't be had just now.");
            }
            return products(call.number("y"), call.number("x"), call.account);
        });
        backend.on("GET", "produkte/hash", this::productHash);
        backend.on("GET", "produkte/{productId}/beschreibung", this::description);
        backend.on("GET", "produkte/{productId}/haltestellen", call -> {
            product(call.path("productId"));
            return STATIONS;
        });
        backend.on("GET", "produkte/{productId}/haltestellenzeiten", this::schedules);
        backend.on("POST", "preisauskunft", this::priceEstimate);
        backend.on("GET", "fahrzeuge", this::vehicles);
    }

    private static Map<String, Object> station(String id, String name, double latitude, double longitude) {
        return Json.object("id", id, "name", name, "y", latitude, "x", longitude);
    }

    static Product product(String id) {
        for (Product product : PRODUCTS) {
            if (product.id.equals(id)) {
                return product;
            }
        }
        throw new Failure(404, 40, "Unknown product: " + id);
    }

    static boolean inServiceArea(double[] place) {
        return meters(CENTRE, place) <= SERVICE_RADIUS;
    }

    static double[] position(Map<String, Object> address) {
        return point(number(address, "y"), number(address, "x"));
    }

    /** The value of the input with this option id in a list of option values ("eingaben"). */
    static Object input(Object inputs, String id) {
        for (Object input : list(inputs, "eingaben")) {
            if (id.equals(map(input, "eingaben").get("id"))) {
                return map(input, "eingaben").get("wert");
            }
        }
        return null;
    }

    /** The road distance in km of the route from the start to the destination. */
    static double km(double[] start, double[] destination) {
        return destination == null ? 0 : Google.length(Google.route(Arrays.asList(start, destination))) / 1000;
    }

    static int minutes(double km) {
        return (int) Math.ceil(Google.seconds(km * 1000) / 60.0);
    }

    /** The nearest free car for the product (any product for null); null when there is none. */
    Car nearestFreeCar(double[] place, String productId) {
        Car nearest = null;
        for (Car car : fleet) {
            if (!car.busy && (productId == null || productId.equals(car.productId))
                    && (nearest == null || meters(place, car.position) < meters(place, nearest.position))) {
                nearest = car;
            }
        }
        return nearest;
    }

    private List<Object> products(double latitude, double longitude, Account account) {
        double[] place = point(latitude, longitude);
        List<Object> products = new ArrayList<>();
        for (Product product : PRODUCTS) {
            Car car = nearestFreeCar(place, product.id);
            Long eta = car == null ? null : (long) minutes(km(car.position, place));
            List<Map<String, Object>> options = options(account, product);
            products.add(Json.object(
                    "id", product.id,
                    "modus", inServiceArea(place) ? (product.id.equals("LIMO") ? "TELEFONBESTELLUNG" : "BESTELLBAR") : "NICHT_BESTELLBAR",
                    "support_id", "P-" + product.id,
                    "titel", product.title,
                    "titel_slider", product.title,
                    "map_icon", Json.object("fahrzeug", "car", "abholhaltestelle", "stop", "zielhaltestelle", "stop-destination"),
                    "produkt_icon", "icon-" + product.id.toLowerCase(),
                    "produkt_icon_slider", "icon-" + product.id.toLowerCase() + "-small",
                    "produkt_farbe", product.colour,
                    "product_description", true,
                    "show_product_description", false,
                    "produkt_info", Collections.singletonList(Json.object("icons", Collections.singletonList("icon-seat"), "titel", product.seats)),
                    "preisauskunft_moeglich", true,
                    "radar_moeglich", true,
                    "anfahrtszeit", eta,
                    "oneclick_moeglich", false,
                    "optionen_weitere_beschriftung", "More options",
                    "servicetelefonnummer", OPERATOR_PHONE,
                    "telefonliste", Collections.singletonList(Json.object("anzeige", OPERATOR, "nummer", OPERATOR_PHONE)),
                    "button_beschriftung", Json.object("startseite", "Order " + product.title, "weitere", "More", "farbe", product.captionColour),
                    "optionen_startseite", page(options, true),
                    "optionen_weitere", page(options, false),
                    "bedingungen", Json.object("text", product.condition.equals("KEINER") ? null : "Please verify your phone number.",
                            "registrierungs_status", product.condition)));
        }
        return products;
    }

    /** The options of each product, as new maps: four for the start page (the pick-up time there offers pre-orders), then one more. */
    List<Map<String, Object>> options(Account account) {
        return Arrays.asList(
                addressOption("A-ADR", "A", "From", true),
                addressOption("Z-ADR", "Z", "To", false),
                paymentOption(account),
                Json.object("typ", "Date", "id", "A-TERMIN", "adress_art", "A", "wert", null, "minuten_schritte", 5,
                        "min_minuten", MIN_MINUTES_AHEAD, "reload", false, "readonly", false, "pflicht", false,
                        "titel", "Pick-up time", "icon", "icon-clock"),
                Json.object("typ", "Textfeld", "id", "HINWEIS", "wert", "", "min", 0, "max", 200, "eingabe_typ", "A",
                        "platzhalter", "e.g. ring twice", "reload", false, "readonly", false, "pflicht", false,
                        "titel", "Note for the driver", "icon", "icon-note"));
    }

    private static Map<String, Object> addressOption(String id, String addressType, String title, boolean mandatory) {
        return Json.object("typ", "Address", "id", id, "adress_art", addressType, "placeholder", Collections.singletonList(title),
                "wert", null, "reload", true, "readonly", false, "pflicht", mandatory, "titel", title, "icon", "icon-address-" + addressType);
    }

    /** The payment option with the user's methods, set to the user's default method. */
    Map<String, Object> paymentOption(Account account) {
        return Json.object("typ", "Payment", "id", "ZAHLUNG", "text", null,
                "zahlungsmittel", backend.payments.methods(account, false),
                "wert", Json.object("paymentmethod_id", backend.payments.defaultMethod(account)),
                "reload", false, "readonly", false, "pflicht", true, "titel", "Payment", "icon", "icon-payment");
    }

    private Object productHash(Call call) {
        String products = Json.write(products(call.number("y"), call.number("x"), call.account));
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(products.getBytes(StandardCharsets.UTF_8));
            return Json.object("producthash", String.format("%040x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object description(Call call) {
        Product product = product(call.path("productId"));
        return Json.object("items", Arrays.asList(
                Json.object("type", "header", "title", product.title, "subtitle", product.seats, "height", 0),
                Json.object("type", "table", "height", 0, "table", Arrays.asList(
                        Arrays.asList("Base fare", String.format("%.2f EUR", product.baseFare)),
                        Arrays.asList("Per km", String.format("%.2f EUR", product.perKm)))),
                Json.object("type", "text", "height", 0,
                        "text", "The price is estimated from the trip and may differ with the traffic.")));
    }

    private Object priceEstimate(Call call) {
        Map<String, Object> order = call.body();
        Product product = product(required(order, "product_id"));
        Object start = input(order.get("eingaben"), "A-ADR");
        if (start == null) {
            throw new Failure(400, 41, "A pick-up address is needed.");
        }
        Object destination = input(order.get("eingaben"), "Z-ADR");
        double km = destination == null ? 0 : km(position(map(start, "A-ADR")), position(map(destination, "Z-ADR")));
        double price = product.price(km);
        return Json.object(
                "preis_betrag", price,
                "preis_min_betrag", destination == null ? null : round2(price * 0.9),
                "preis_max_betrag", destination == null ? null : round2(price * 1.1),
                "preis_typ", destination == null ? "MINDESTPREIS" : "PREISRANGE",
                "hinweistext", destination == null ? "Enter a destination for a price estimate."
                        : String.format("Estimated for %.1f km.", km),
                "preis_waehrung", "EUR",
                "fahrtstrecke", Math.round(km * 10) / 10.0,
                "fahrzeit", minutes(km));
    }

    private Object vehicles(Call call) {
        double[] place = point(call.number("y"), call.number("x"));
        String productId = call.query("produkt_id");
        List<Car> near = new ArrayList<>();
        for (Car car : fleet) {
            if (!car.busy && (productId == null || productId.equals(car.productId)) && meters(place, car.position) <= VEHICLE_RADIUS) {
                near.add(car);
            }
        }
        near.sort(Comparator.comparingDouble(car -> meters(place, car.position)));
        List<Object> symbols = new ArrayList<>();
        for (Car car : near) {
            symbols.add(Json.object("y", car.position[0], "x", car.position[1], "art", car.productId, "text", car.plate, "id", car.id));
        }
        return Json.object("anfahrtszeit", near.isEmpty() ? null : minutes(km(near.get(0).position, place)),
                "symbolliste", symbols);
    }

    /**
     * Departures every 30 minutes from 06:00 to 22:00 on the asked date, from the station of the
     * start (adresstyp A) or of the destination (Z), each with the arrival at the other station.
     */
    private Object schedules(Call call) {
        product(call.path("productId"));
        boolean fromDestination = "Z".equals(call.query("adresstyp"));
        Map<String, Object> start = stationOf(call.query("abfahrt"));
        Map<String, Object> destination = stationOf(call.query("ziel"));
        Map<String, Object> station = fromDestination ? destination : start;
        Map<String, Object> other = fromDestination ? start : destination;
        if (station == null) {
            throw new Failure(400, 60, "Please choose a station first.");
        }
        LocalDate date;
        try {
            date = LocalDate.parse(call.query("datum"));
        } catch (NullPointerException | DateTimeParseException e) {
            throw new Failure(400, 61, "The date must be given as yyyy-MM-dd.");
        }
        int travel = other == null ? 0 : minutes(km(position(station), position(other)));
        LocalDateTime earliest = LocalDateTime.now().plusMinutes(15);
        List<Object> departures = new ArrayList<>();
        for (LocalDateTime time = date.atTime(6, 0); !time.isAfter(date.atTime(22, 0)); time = time.plusMinutes(30)) {
            if (time.isAfter(earliest)) {
                departures.add(Json.object(
                        "id", station.get("id") + "-" + time.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")),
                        "name", time.format(DateTimeFormatter.ofPattern("HH:mm")) + " " + station.get("name"),
                        "datum", time.format(MINUTES),
                        "zusatz_info", other == null ? "" : "Arrives at " + other.get("name") + " about "
                                + time.plusMinutes(travel).format(DateTimeFormatter.ofPattern("HH:mm"))));
            }
        }
        return departures;
    }

    /** The station an address (as JSON text) names by its haltestellen_id; null for none. */
    private static Map<String, Object> stationOf(String addressJson) {
        if (addressJson == null) {
            return null;
        }
        String id;
        try {
            id = string(map(Json.parse(addressJson), "address"), "haltestellen_id");
        } catch (IllegalArgumentException e) {
            throw new Failure(400, 3, "An address must be given as JSON.");
        }
        for (Object station : STATIONS) {
            if (map(station, "station").get("id").equals(id)) {
                return map(station, "station");
            }
        }
        return null;
    }

    /**
     * The options of [product]: the common ones, then the product's own. A Taxi may bring a child
     * seat (checkbox). Taxi Comfort asks for a
     * pet (checkbox), the language (list), the name on the sign (text), the cost centre and the return
     * trip's time, each mandatory; the Airport Shuttle for the shuttle station and its departure, with
     * an optional cost centre and help on orders.
     */
    List<Map<String, Object>> options(Account account, Product product) {
        List<Map<String, Object>> options = new ArrayList<>(options(account));
        if (product.id.equals("TAXI")) {
            options.add(Json.object("typ", "Checkbox", "id", "A-KINDERSITZ", "wert", false, "reload", false, "readonly", false,
                    "pflicht", false, "titel", "Child seat", "icon", "icon-child-seat"));
        } else if (product.id.equals("KOMFORT")) {
            options.add(Json.object("typ", "Checkbox", "id", "K-TIER", "wert", false, "reload", false, "readonly", false,
                    "pflicht", true, "titel", "I travel with my pet", "icon", "icon-pet"));
            options.add(Json.object("typ", "Liste", "id", "K-SPRACHE", "darstellung", "Liste", "wert", "", "mehrfach_auswahl", false,
                    "auswahl", Arrays.asList(choice("DE", "German"), choice("EN", "English")),
                    "reload", false, "readonly", false, "pflicht", true, "titel", "Driver's language", "icon", "icon-language"));
            options.add(Json.object("typ", "Textfeld", "id", "K-SCHILD", "wert", "", "min", 2, "max", 40, "eingabe_typ", "A",
                    "platzhalter", "Name on the sign", "reload", false, "readonly", false, "pflicht", true,
                    "titel", "Name on the sign", "icon", "icon-sign"));
            options.add(costCentre(true));
            options.add(Json.object("typ", "Date", "id", "K-RUECKFAHRT", "adress_art", "Z", "wert", null, "minuten_schritte", 5,
                    "min_minuten", 0, "reload", false, "readonly", false, "pflicht", true, "titel", "Return trip", "icon", "icon-clock"));
        } else if (product.id.equals("SHUTTLE")) {
            options.add(Json.object("typ", "Station", "id", "Z-HST", "adress_art", "Z", "placeholder", Collections.singletonList("Shuttle station"),
                    "haltestellen", STATIONS, "freieadresseingabe", Json.object("moeglich", false, "text", null), "wert", null,
                    "reload", true, "readonly", false, "pflicht", true, "titel", "Shuttle station", "icon", "icon-station"));
            options.add(Json.object("typ", "StationSchedule", "id", "Z-FAHRPLAN", "min_datum", null, "max_datum", null,
                    "placeholder", Collections.singletonList("Departure"), "adress_art", "Z", "wert", null,
                    "reload", false, "readonly", false, "pflicht", true, "titel", "Departure", "icon", "icon-clock"));
            options.add(costCentre(false));
            options.add(Json.object("typ", "Hilfe", "id", "HILFE", "filter", "AUFTRAG", "reload", false, "readonly", false,
                    "pflicht", false, "titel", "Help with orders", "icon", "icon-help"));
        }
        return options;
    }

    private static Map<String, Object> choice(String id, String text) {
        return Json.object("id", id, "text", text, "kurztext", id, "icon", "icon-" + id.toLowerCase());
    }

    private static Map<String, Object> costCentre(boolean mandatory) {
        return Json.object("typ", "BusinessCostCenter", "id", "KOSTENSTELLE", "wert", null, "reload", false,
                "readonly", false, "pflicht", mandatory, "titel", "Cost centre", "icon", "icon-business");
    }

    /** The start page's options (the four common ones and any station, which the product step asks for) or the others. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> options, boolean startPage) {
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            if ((i < 4 || "Station".equals(options.get(i).get("typ"))) == startPage) {
                page.add(options.get(i));
            }
        }
        return page;
    }
}
