// Stand-in of the taxi backend, for the tests and the start command; not part of the app.
// This file: orders and their statuses, options and history.
package eu.syrelio.stubs.backend;

import static eu.syrelio.stubs.backend.Catalogue.MINUTES;
import static eu.syrelio.stubs.backend.Catalogue.SECONDS;
import static eu.syrelio.stubs.backend.Catalogue.input;
import static eu.syrelio.stubs.backend.Catalogue.position;
import static eu.syrelio.stubs.backend.StubBackend.flag;
import static eu.syrelio.stubs.backend.StubBackend.list;
import static eu.syrelio.stubs.backend.StubBackend.map;
import static eu.syrelio.stubs.backend.StubBackend.number;
import static eu.syrelio.stubs.backend.StubBackend.required;
import static eu.syrelio.stubs.backend.StubBackend.round2;
import static eu.syrelio.stubs.backend.StubBackend.string;

import eu.syrelio.stubs.backend.Accounts.Account;
import eu.syrelio.stubs.backend.Catalogue.Car;
import eu.syrelio.stubs.backend.Catalogue.Product;
import eu.syrelio.stubs.backend.StubBackend.Call;
import eu.syrelio.stubs.backend.StubBackend.Failure;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders. Each poll of an order (GET auftraege/{id}) moves it one status on:
 * IN_BEARBEITUNG (the nearest free taxi is assigned), IN_ANFAHRT, BEI_ABFAHRTADRESSE, UNTERWEGS,
 * ERLEDIGT. A pre-order (VORGEMERKT) starts 30 minutes before its pick-up time. Its options
 * carry the values it was ordered with and what can be done now: cancel, contact the driver,
 * favourite driver, rating, receipt, help.
 */
final class Orders {

    private static final List<String> FLOW = Arrays.asList("IN_BEARBEITUNG", "IN_ANFAHRT", "BEI_ABFAHRTADRESSE", "UNTERWEGS", "ERLEDIGT");
    private static final Map<String, Object> TEXTS = Json.object(
            "VORGEMERKT", "Pre-ordered", "IN_BEARBEITUNG", "Looking for a taxi", "IN_ANFAHRT", "Your taxi is on the way",
            "BEI_ABFAHRTADRESSE", "Your taxi is waiting", "UNTERWEGS", "On the way to the destination",
            "ERLEDIGT", "Arrived", "STORNO", "Cancelled");
    private static final List<Object> CANCEL_REASONS = Arrays.asList(
            reason("LATE", "The taxi takes too long", false),
            reason("PLANS", "My plans changed", false),
            reason("OTHER", "Another reason", true));
    private static final List<Object> MESSAGES = Arrays.asList(
            Json.object("id", "SOON", "titel", "I'll be there in 2 minutes"),
            Json.object("id", "ENTRANCE", "titel", "I am at the entrance"));
    private static final List<Object> CRITERIA = Arrays.asList(
            Json.object("id", "FAHRER", "titel", "Driver", "icon", "icon-driver", "negativ_gruende", Arrays.asList(
                    reason("UNFRIENDLY", "Unfriendly", false), reason("DRIVING", "Driving style", false), reason("OTHER", "Other", true))),
            Json.object("id", "FAHRZEUG", "titel", "Vehicle", "icon", "icon-car", "negativ_gruende", Arrays.asList(
                    reason("DIRTY", "Not clean", false), reason("CONDITION", "Poor condition", false), reason("OTHER", "Other", true))));

    static final class Order {
        final String id;
        final Account account;
        final Product product;
        final Map<String, Object> start;
        final Map<String, Object> destination;
        final LocalDateTime created = LocalDateTime.now().withNano(0);
        final double km;
        final double price;
        final Map<String, Object> values = new LinkedHashMap<>();
        final Map<String, Object> ratings = new LinkedHashMap<>();
        final List<Object> messages = new ArrayList<>();
        LocalDateTime appointment;
        String status;
        Car car;
        double[] carPosition;
        Map<String, Object> cancelReason;
        LocalDateTime closedAt;
        boolean paid;
        List<Object> paidWith;
        Map<String, Object> voucher;
        String dialogId;
        boolean deleted;
        boolean taxiConnected = true;

        Order(String id, Account account, Product product, Map<String, Object> start, Map<String, Object> destination) {
            this.id = id;
            this.account = account;
            this.product = product;
            this.start = start;
            this.destination = destination;
            this.km = Catalogue.km(position(start), destination == null ? null : position(destination));
            this.price = product.price(km);
        }

        boolean isOpen() {
            return !status.equals("ERLEDIGT") && !status.equals("STORNO");
        }

        String paymentMethod() {
            Object value = values.get("ZAHLUNG");
            return value == null ? null : (String) map(value, "ZAHLUNG").get("paymentmethod_id");
        }
    }

    private final StubBackend backend;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextId = 5001;
    volatile boolean orderFailing;

    Orders(StubBackend backend) {
        this.backend = backend;
        backend.on("POST", "auftraege", this::create);
        backend.on("GET", "auftraege", this::openOrders);
        backend.on("GET", "auftraege/verlauf", this::history);
        backend.on("GET", "auftraege/{orderId}", call -> {
            if (orderFailing) {
                throw new Failure(500, 91, "The order can't be had just now.");
            }
            Order order = own(call);
            poll(order);
            return json(order);
        });
        backend.on("PUT", "auftraege/{orderId}", call -> update(call, null));
        backend.on("PUT", "auftraege/{orderId}/stammfahrer", call -> update(call, "Stammfahrer"));
        backend.on("PUT", "auftraege/{orderId}/storno", call -> update(call, "Storno"));
        backend.on("PUT", "auftraege/{orderId}/nachricht", call -> update(call, "Kontakt"));
        backend.on("PUT", "auftraege/{orderId}/bewertung", call -> update(call, "Bewerten"));
        backend.on("DELETE", "auftraege/{orderId}", this::delete);
        backend.on("POST", "auftraege/{orderId}/quittung", this::receipt);
    }

    private static Map<String, Object> reason(String id, String title, boolean freeText) {
        return Json.object("id", id, "titel", title, "freitext_eingabe", freeText);
    }

    /** The signed-in user's order of the path; 404 for another user's or a deleted one. */
    Order own(Call call) {
        Order order = orders.get(call.path("orderId"));
        if (order == null || order.deleted || order.account != call.user()) {
            throw new Failure(404, 54, "Unknown order: " + call.path("orderId"));
        }
        return order;
    }

    Order find(String id) {
        return orders.get(id);
    }

    private Object create(Call call) {
        Account account = call.user();
        Map<String, Object> body = call.body();
        Product product = Catalogue.product(required(body, "product_id"));
        if (!product.condition.equals("KEINER") && !account.phoneVerified) {
            throw new Failure(409, 44, "Please verify your phone number to order a " + product.title + ".");
        }
        Object start = input(body.get("eingaben"), "A-ADR");
        if (start == null) {
            throw new Failure(400, 41, "A pick-up address is needed.");
        }
        if (!Catalogue.inServiceArea(position(map(start, "A-ADR")))) {
            throw new Failure(409, 42, "There is no service at the pick-up address.");
        }
        Object destination = input(body.get("eingaben"), "Z-ADR");
        Order order = new Order("A" + nextId, account, product, map(start, "A-ADR"),
                destination == null ? null : map(destination, "Z-ADR"));
        order.status = "IN_BEARBEITUNG";
        for (Map<String, Object> option : backend.catalogue.options(account, product)) {
            if (option.get("wert") != null) {
                order.values.put((String) option.get("id"), option.get("wert"));
            }
            for (Object value : list(body.get("eingaben"), "eingaben")) {
                if (option.get("id").equals(map(value, "eingaben").get("id"))) {
                    setValue(order, option, map(value, "eingaben").get("wert"));
                }
            }
        }
        if (order.values.get("A-TERMIN") != null) {
            order.appointment = LocalDateTime.parse((String) order.values.get("A-TERMIN"), SECONDS);
            if (order.appointment.isBefore(LocalDateTime.now().plusMinutes(Catalogue.MIN_MINUTES_AHEAD - 1))) {
                throw new Failure(409, 45, "The pick-up time must be at least " + Catalogue.MIN_MINUTES_AHEAD + " minutes ahead.");
            }
            order.status = "VORGEMERKT";
        }
        nextId++;
        orders.put(order.id, order);
        backend.log("Order " + order.id + " for " + order.price + " EUR (" + order.km + " km)");
        return json(order);
    }

    /** Stores an option value the way the order shows it. */
    private void setValue(Order order, Map<String, Object> option, Object value) {
        String id = (String) option.get("id");
        String type = (String) option.get("typ");
        if (value == null) {
            if (flag(option, "pflicht", false)) {
                throw new Failure(400, 46, "A value is needed for " + id + ".");
            }
            order.values.remove(id);
        } else if (type.equals("Payment")) {
            if (!backend.payments.hasMethod(order.account, value.toString())) {
                throw new Failure(409, 43, "Unknown payment method: " + value);
            }
            order.values.put(id, Json.object("paymentmethod_id", value.toString()));
        } else if (type.equals("Date")) {
            try {
                String text = value.toString();
                LocalDateTime time = LocalDateTime.parse(text, text.length() > 16 ? SECONDS : MINUTES);
                if (order.appointment != null && id.equals("A-TERMIN")) {
                    reschedule(order, time);
                }
                order.values.put(id, time.format(SECONDS));
            } catch (DateTimeParseException e) {
                throw new Failure(400, 47, "A time must be given as yyyy-MM-dd HH:mm.");
            }
        } else {
            order.values.put(id, value);
        }
    }

    /** Applies option values ("eingaben") to the order; requiredType limits them to one kind of option. */
    private Object update(Call call, String requiredType) {
        Order order = own(call);
        List<Object> values = list(call.body().get("eingaben"), "eingaben");
        if (values.isEmpty()) {
            throw new Failure(400, 46, "No values were sent.");
        }
        for (Object item : values) {
            Map<String, Object> value = map(item, "eingaben");
            String id = required(value, "id");
            Map<String, Object> option = null;
            for (Object candidate : options(order)) {
                if (id.equals(map(candidate, "option").get("id"))) {
                    option = map(candidate, "option");
                }
            }
            if (option == null) {
                throw new Failure(409, 48, "The order offers no option " + id + " now.");
            }
            String type = (String) option.get("typ");
            if (requiredType != null && !requiredType.equals(type)) {
                throw new Failure(400, 48, "Option " + id + " is no " + requiredType + " option.");
            }
            Object data = value.get("wert");
            if (type.equals("Storno")) {
                cancel(order, map(data, "wert"));
            } else if (type.equals("Stammfahrer")) {
                backend.places.setFavoriteDriver(order.account, order.car, map(data, "wert"));
            } else if (type.equals("Kontakt")) {
                message(order, map(data, "wert"));
            } else if (type.equals("Bewerten")) {
                rate(order, map(data, "wert"));
            } else if (flag(option, "readonly", true)) {
                throw new Failure(409, 48, "Option " + id + " can't be changed now.");
            } else {
                setValue(order, option, data);
            }
        }
        return null;
    }

    private void cancel(Order order, Map<String, Object> reason) {
        String reasonId = required(reason, "stornogrund_id");
        for (Object known : CANCEL_REASONS) {
            if (reasonId.equals(map(known, "reason").get("id"))) {
                order.cancelReason = reason;
                close(order, "STORNO");
                return;
            }
        }
        throw new Failure(400, 50, "Unknown reason: " + reasonId);
    }

    private void message(Order order, Map<String, Object> message) {
        String text = string(message, "nachrichten_text");
        String id = string(message, "nachricht_id");
        for (Object known : MESSAGES) {
            if (map(known, "message").get("id").equals(id)) {
                text = (String) map(known, "message").get("titel");
            }
        }
        if (text == null) {
            throw new Failure(400, 51, "Unknown message: " + id);
        }
        order.messages.add(text);
        backend.log("Message to " + order.car.driver + ": " + text);
    }

    private void rate(Order order, Map<String, Object> rating) {
        String criterion = required(rating, "kriterium_id");
        double stars = number(rating, "bewertung");
        if (stars < 1 || stars > 5) {
            throw new Failure(400, 53, "A rating is 1 to 5 stars.");
        }
        for (Object known : CRITERIA) {
            if (criterion.equals(map(known, "criterion").get("id"))) {
                order.ratings.put(criterion, rating);
                return;
            }
        }
        throw new Failure(400, 52, "Unknown criterion: " + criterion);
    }

    /** One status on; see the class comment. */
    private void poll(Order order) {
        if (!order.isOpen()) {
            return;
        }
        if (order.status.equals("VORGEMERKT")) {
            if (!LocalDateTime.now().isBefore(order.appointment.minusMinutes(30))) {
                order.status = "IN_BEARBEITUNG";
            }
            return;
        }
        double[] start = position(order.start);
        double[] end = order.destination == null ? start : position(order.destination);
        String next = FLOW.get(FLOW.indexOf(order.status) + 1);
        if (next.equals("IN_ANFAHRT")) {
            Car car = backend.catalogue.nearestFreeCar(start, order.product.id);
            if (car == null) {
                return;
            }
            car.busy = true;
            order.car = car;
            order.carPosition = car.position;
        } else if (next.equals("BEI_ABFAHRTADRESSE")) {
            order.carPosition = start;
        } else if (next.equals("UNTERWEGS")) {
            order.carPosition = Google.point((start[0] + end[0]) / 2, (start[1] + end[1]) / 2);
        } else {
            order.carPosition = end;
        }
        order.car.position = order.carPosition;
        order.status = next;
        if (next.equals("ERLEDIGT")) {
            close(order, next);
        }
    }

    private void close(Order order, String status) {
        order.status = status;
        order.closedAt = LocalDateTime.now().withNano(0);
        if (order.car != null) {
            order.car.busy = false;
        }
        if (status.equals("ERLEDIGT")) {
            if ("BAR".equals(order.paymentMethod()) && !order.paid) {
                backend.payments.paid(order, Collections.singletonList(
                        Json.object("betrag", order.price, "titel", "Cash", "icon", "icon-cash")), null);
            }
            backend.places.offerFavoriteDriver(order);
        }
    }

    private List<Object> options(Order order) {
        List<Object> options = new ArrayList<>();
        for (Map<String, Object> option : backend.catalogue.options(order.account)) {
            String id = (String) option.get("id");
            if (order.values.containsKey(id)) {
                option.put("wert", order.values.get(id));
            }
            option.put("readonly", !order.isOpen() || order.paid || !(id.equals("ZAHLUNG") || id.equals("HINWEIS") || isReschedulable(order, id)));
            options.add(option);
        }
        boolean finished = order.status.equals("ERLEDIGT");
        if (order.isOpen() && !order.status.equals("UNTERWEGS")) {
            options.add(option("Storno", "STORNO", "Cancel the order", "storno_gruende", CANCEL_REASONS));
        }
        if (order.isOpen() && order.car != null) {
            options.add(option("Kontakt", "KONTAKT", "Contact the driver", "telefon_fahrer", order.car.phone,
                    "telefon_zentrale", Catalogue.OPERATOR_PHONE, "nachricht", true, "vordefinierte_nachrichten", MESSAGES,
                    "freitext_eingabe", true));
        }
        if (order.car != null) {
            Map<String, Object> favorite = order.account.favoriteDrivers.get(order.car.id);
            options.add(option("Stammfahrer", "STAMMFAHRER", "Favourite driver", "wert", Json.object(
                    "label", favorite == null ? order.car.driver : favorite.get("label"), "aktiv", favorite != null)));
        }
        if (finished) {
            List<Object> criteria = new ArrayList<>();
            for (Object known : CRITERIA) {
                Map<String, Object> criterion = new LinkedHashMap<>(map(known, "criterion"));
                Map<String, Object> rating = map(order.ratings.getOrDefault(criterion.get("id"), Json.object("bewertung", 0)), "rating");
                criterion.put("wert", rating.get("bewertung"));
                criterion.put("wert_negativ_grund", rating.get("negativgrund_id"));
                criteria.add(criterion);
            }
            options.add(option("Bewerten", "BEWERTEN", "Rate the trip", "text", "How was your trip?", "kriterien", criteria));
            options.add(option("QuittungAnfordern", "QUITTUNG", "Request a receipt"));
        }
        options.add(option("Hilfe", "HILFE", "Help", "filter", "AUFTRAG"));
        return options;
    }

    private static Map<String, Object> option(String type, String id, String title, Object... more) {
        Map<String, Object> option = Json.object("typ", type, "id", id, "reload", true, "readonly", false, "pflicht", false,
                "titel", title, "icon", "icon-" + type.toLowerCase());
        option.putAll(Json.object(more));
        return option;
    }

    Map<String, Object> json(Order order) {
        boolean finished = order.status.equals("ERLEDIGT");
        Car car = order.car;
        LocalDateTime pickUp = order.appointment != null ? order.appointment : order.created;
        int minutes = Catalogue.minutes(order.km);
        Integer eta = null;
        if (order.status.equals("IN_BEARBEITUNG")) {
            Car nearest = backend.catalogue.nearestFreeCar(position(order.start), order.product.id);
            eta = nearest == null ? null : Catalogue.minutes(Catalogue.km(nearest.position, position(order.start)));
        } else if (order.status.equals("IN_ANFAHRT")) {
            eta = Catalogue.minutes(Catalogue.km(order.carPosition, position(order.start)));
        }
        List<Object> route = new ArrayList<>();
        route.add(Json.object("y", order.start.get("y"), "x", order.start.get("x")));
        if (order.destination != null) {
            route.add(Json.object("y", order.destination.get("y"), "x", order.destination.get("x")));
        }
        double net = round2(order.price / 1.1);
        return Json.object(
                "id", order.id,
                "abfahrt_adresse", order.start,
                "ziel_adresse", order.destination,
                "abgeschlossen", order.closedAt == null ? null : order.closedAt.format(MINUTES),
                "anzeigetext", TEXTS.get(order.status),
                "auftragsart_name", order.product.title,
                "fahrtkunde_name", order.account.fullName(),
                "termin", pickUp.format(MINUTES),
                "ausstieg_geplant", pickUp.plusMinutes(minutes).format(MINUTES),
                "terminart", order.appointment != null ? "ABFAHRT_TERMIN" : "SOFORT_BESTELLUNG",
                "support_id", "S-" + order.id,
                "fahrtdauer", minutes,
                "gefahrene_kilometer", Math.round(order.km * 10) / 10.0,
                "zentrale_name", Catalogue.OPERATOR,
                "telefon_kundenservice", Catalogue.OPERATOR_PHONE,
                "produkt_farbe", order.product.colour,
                "fahrtstrecke", route,
                "optionen", options(order),
                "route_einblenden", order.destination != null,
                "produkt_icon", "icon-" + order.product.id.toLowerCase(),
                "auftrag_icon", "icon-order",
                "status_nummer", order.status,
                "status", TEXTS.get(order.status),
                "status_beschreibung", car == null ? null : car.colour + " " + car.make + ", " + car.plate,
                "zeige_checkout", finished && !order.paid,
                "zeige_bewerten", finished && order.ratings.isEmpty(),
                "intervall", 5,
                "intervall_restfahrzeit", "30",
                "anfahrtszeit", eta == null ? 0 : eta,
                "dialog_id", order.dialogId,
                "fahrzeug_status", car == null ? null : Json.object("y", order.carPosition[0], "x", order.carPosition[1],
                        "timestamp", LocalDateTime.now().format(SECONDS), "connection", order.taxiConnected),
                "fahrer_name", car == null ? null : car.driver,
                "kennzeichen", car == null ? null : car.plate,
                "marketype", car == null ? null : car.make,
                "farbe", car == null ? null : car.colour,
                "gesamtbetrag", order.price,
                "waehrung", "EUR",
                "rechnungspositionliste", !finished ? null : Collections.singletonList(
                        Json.object("titel", "Fare", "bruttobetrag", order.price, "nettobetrag", net, "mwst_satz", 10)),
                "mehrwertsteuerliste", !finished ? null : Collections.singletonList(
                        Json.object("mwst_satz", 10, "betrag", round2(order.price - net))),
                "zahlungsmittelliste", order.paidWith,
                "gutschein", order.voucher,
                "map_icon", Json.object("fahrzeug", "car"),
                "use_device_position", false);
    }

    private Object openOrders(Call call) {
        Account account = call.user();
        List<Object> open = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.account == account && order.isOpen()) {
                open.add(0, json(order));
            }
        }
        return open;
    }

    /** ERLEDIGT: finished and cancelled orders; VORBESTELLUNG: pre-orders; AKTUELL: the others; newest first. */
    private Object history(Call call) {
        Account account = call.user();
        String state = call.query("status");
        if (!Arrays.asList("ERLEDIGT", "VORBESTELLUNG", "AKTUELL").contains(state)) {
            throw new Failure(400, 55, "status must be ERLEDIGT, VORBESTELLUNG or AKTUELL.");
        }
        List<Order> matching = new ArrayList<>();
        for (Order order : orders.values()) {
            boolean matches = state.equals("ERLEDIGT") ? !order.isOpen()
                    : state.equals("VORBESTELLUNG") == order.status.equals("VORGEMERKT") && order.isOpen();
            if (order.account == account && !order.deleted && matches) {
                matching.add(0, order);
            }
        }
        int offset = Math.min(call.query("offset", 0), matching.size());
        int limit = call.query("limit", 20);
        List<Object> page = new ArrayList<>();
        for (Order order : matching.subList(offset, Math.min(matching.size(), offset + limit))) {
            page.add(json(order));
        }
        return page;
    }

    private Object delete(Call call) {
        Order order = own(call);
        if (order.isOpen()) {
            throw new Failure(409, 58, "An open order can't be deleted.");
        }
        order.deleted = true;
        return null;
    }

    private Object receipt(Call call) {
        Order order = own(call);
        if (!order.status.equals("ERLEDIGT")) {
            throw new Failure(409, 56, "A receipt is available once the trip is finished.");
        }
        if (order.account.email == null) {
            throw new Failure(409, 57, "Please enter your e-mail address first.");
        }
        backend.log("Mail to " + order.account.email + ": receipt for order " + order.id + ", " + order.price + " EUR");
        return null;
    }

    /** A pre-order's pick-up time can be changed until it starts. */
    private static boolean isReschedulable(Order order, String optionId) {
        return optionId.equals("A-TERMIN") && order.status.equals("VORGEMERKT");
    }

    /** Moves a pre-order to {@code time}, which must be as far ahead as a new one. */
    private void reschedule(Order order, LocalDateTime time) {
        if (time.isBefore(LocalDateTime.now().plusMinutes(Catalogue.MIN_MINUTES_AHEAD - 1))) {
            throw new Failure(409, 45, "The pick-up time must be at least " + Catalogue.MIN_MINUTES_AHEAD + " minutes ahead.");
        }
        order.appointment = time;
        backend.log("Order " + order.id + " moved to " + time.format(MINUTES));
    }
}
