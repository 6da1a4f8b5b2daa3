// Stand-in of the taxi backend, for the tests and the start command; not part of the app.
// This file: payment methods, payment settings and payment processes.
package eu.syrelio.stubs.backend;

import static eu.syrelio.stubs.backend.StubBackend.list;
import static eu.syrelio.stubs.backend.StubBackend.map;
import static eu.syrelio.stubs.backend.StubBackend.number;
import static eu.syrelio.stubs.backend.StubBackend.required;
import static eu.syrelio.stubs.backend.StubBackend.round2;
import static eu.syrelio.stubs.backend.StubBackend.string;

import eu.syrelio.stubs.backend.Accounts.Account;
import eu.syrelio.stubs.backend.Orders.Order;
import eu.syrelio.stubs.backend.StubBackend.Call;
import eu.syrelio.stubs.backend.StubBackend.Failure;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Payment methods (cash, cards added after the provider's page, vouchers by code), the
 * payment settings, and the payment process of an order: the taxi's terminal finds the trip by
 * a pairing code, the payment runs, and each status poll moves it on until it is done.
 */
final class Payments {

    private static final List<Object> SETTLEMENT_TYPES = Arrays.asList(
            Json.object("id", "PRIVAT", "titel", "Private"),
            Json.object("id", "GESCHAEFTLICH", "titel", "Business"));
    private static final List<Object> TIPS = Arrays.asList(0L, 5L, 10L, 15L);
    private static final Map<String, Object> STATE_TEXTS = Json.object(
            "SUCHE_ZAHLUNG", "The taxi's terminal is looking for your trip",
            "ZAHLUNG_GEFUNDEN", "Your trip was found",
            "ZAHLUNG_TRANSAKTION", "The payment is in progress",
            "ZAHLUNG_DURCHGEFUEHRT", "Paid, thank you",
            "ZAHLUNG_ABGEBROCHEN", "The payment was cancelled");

    /** Voucher codes the backend has issued, with their value; each can be redeemed once. */
    private final Map<String, Double> vouchers = new LinkedHashMap<>();
    private final Set<String> redeemed = new HashSet<>();
    private final Map<String, Process> processes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final StubBackend backend;
    private int nextId = 1;

    private static final class Process {
        final String id;
        final Order order;
        final String code;
        String state = "SUCHE_ZAHLUNG";
        final List<Object> transactions = new ArrayList<>();

        Process(String id, Order order, String code) {
            this.id = id;
            this.order = order;
            this.code = code;
        }
    }

    Payments(StubBackend backend) {
        this.backend = backend;
        vouchers.put("WELCOME10", 10.0);
        vouchers.put("TAXI5", 5.0);
        backend.on("GET", "zahlungsmittel", call -> Json.object("zahlungsmittel", methods(call.user(), false),
                "abrechnungsart_auswahl", SETTLEMENT_TYPES, "anzeige", "Your payment methods", "gutscheine", methods(call.user(), true)));
        backend.on("POST", "zahlungsmittel", this::add);
        backend.on("DELETE", "zahlungsmittel/{paymentMethodId}", this::delete);
        backend.on("PUT", "zahlungsmittel/{paymentMethodId}/abrechnungsart", this::settlement);
        backend.on("GET", "zahlungsmittelarten", call -> Json.object("titel", "Add a payment method", "text", null, "bild", null,
                "zahlungsmittelartliste", types(), "abrechnungsart_auswahl", SETTLEMENT_TYPES));
        backend.on("GET", "zahlungseinstellungen", call -> call.user().paymentSettings);
        backend.on("PUT", "zahlungseinstellungen", this::updateSettings);
        backend.on("POST", "auftraege/{orderId}/zahlungsvorgang", this::startProcess);
        backend.on("GET", "zahlungsvorgaenge/{processId}", call -> processJson(own(call)));
        backend.on("GET", "zahlungsvorgaenge/{processId}/zahlungsmittel", call -> Json.object(
                "zahlungsmittel", activeMethods(call.user(), false), "gutscheine", activeMethods(call.user(), true)));
        backend.on("POST", "zahlungsvorgaenge/{processId}/code", this::pair);
        backend.on("POST", "zahlungsvorgaenge/{processId}/zahlung", this::pay);
        backend.on("GET", "zahlungsvorgaenge/{processId}/status", this::state);
        backend.on("DELETE", "zahlungsvorgaenge/{processId}", this::cancel);
    }

    /** A new account pays cash until it adds another method. */
    void setUp(Account account) {
        account.paymentMethods.put("BAR", method("BAR", "BAR", "Cash", "Pay the driver", 0, false));
        account.paymentSettings.putAll(Json.object("zahlungsmittel_id", "BAR", "aufrunden", false,
                "trinkgeldprozent", 0L, "trinkgeldprozentliste", TIPS));
    }

    String defaultMethod(Account account) {
        return account == null ? "BAR" : (String) account.paymentSettings.get("zahlungsmittel_id");
    }

    boolean hasMethod(Account account, String id) {
        Map<String, Object> method = account.paymentMethods.get(id);
        return method != null && Boolean.TRUE.equals(method.get("aktiv"));
    }

    /** The user's methods (cash only while signed out), or the vouchers; the default is selected. */
    List<Object> methods(Account account, boolean vouchers) {
        List<Object> methods = new ArrayList<>();
        if (account == null) {
            methods.add(method("BAR", "BAR", "Cash", "Pay the driver", 0, false));
            return vouchers ? new ArrayList<>() : methods;
        }
        for (Map<String, Object> method : account.paymentMethods.values()) {
            if (vouchers == method.get("typ").equals("GUTSCHEIN")) {
                Map<String, Object> copy = new LinkedHashMap<>(method);
                copy.put("ausgewaehlt", method.get("id").equals(defaultMethod(account)));
                methods.add(copy);
            }
        }
        return methods;
    }

    private List<Object> activeMethods(Account account, boolean vouchers) {
        List<Object> active = new ArrayList<>();
        for (Object method : methods(account, vouchers)) {
            if (Boolean.TRUE.equals(map(method, "method").get("aktiv"))) {
                active.add(method);
            }
        }
        return active;
    }

    private static Map<String, Object> method(String id, String type, String title, String text, double amount, boolean settlement) {
        return Json.object("id", id, "aktiv", true, "icon", "icon-" + type.toLowerCase(), "titel", title, "text", text,
                "abrechnungsart", settlement ? "PRIVAT" : null, "typ", type, "fixbetrag", amount, "waehrung", "EUR",
                "eingabe", null, "abrechnungsart_anzeigen", settlement, "inaktiv_begruendung", null);
    }

    /** Records how an order was paid. */
    void paid(Order order, List<Object> instruments, Map<String, Object> voucher) {
        order.paid = true;
        order.paidWith = instruments;
        order.voucher = voucher;
    }

    private static List<Object> types() {
        Map<String, Object> codeField = Json.object("id", "code", "typ", "A", "function", null, "min", 4, "max", 20,
                "pflicht", true, "readonly", false, "size", 20, "titel", "Voucher code", "wert", null,
                "beschreibung", "The code on your voucher", "anzeige", null, "auswahl", null);
        return Arrays.asList(
                Json.object("id", "KARTE", "icon", "icon-karte", "merchant", null, "eingabe", null,
                        "abrechnungsart_anzeigen", true, "titel", "Credit card", "typ", "KREDITKARTE"),
                Json.object("id", "GUTSCHEIN", "icon", "icon-gutschein", "merchant", null,
                        "eingabe", Json.object("anzeigetext", "Enter the code of your voucher", "feldliste", Arrays.asList(codeField)),
                        "abrechnungsart_anzeigen", false, "titel", "Voucher", "typ", "GUTSCHEIN"));
    }

    private Object add(Call call) {
        Account account = call.user();
        Map<String, Object> request = call.body();
        String type = required(request, "paymentmethodtype_id");
        String settlement = string(request, "abrechnungsart");
        Map<String, Object> method;
        String message;
        String id = "ZM" + nextId;
        if (type.equals("KARTE")) {
            String key = required(request, "authorizationkey");
            method = method(id, "KARTE", "Card •••• " + key.substring(Math.max(0, key.length() - 4)), null, 0, true);
            if (settlement != null) {
                method.put("abrechnungsart", knownSettlement(settlement));
            }
            message = "Your card was added.";
        } else if (type.equals("GUTSCHEIN")) {
            String code = null;
            for (Object field : list(map(request.get("eingabe"), "eingabe").get("feldliste"), "feldliste")) {
                if ("code".equals(map(field, "feldliste").get("id"))) {
                    code = string(map(field, "feldliste"), "wert");
                }
            }
            code = code == null ? null : code.toUpperCase();
            if (code == null || !vouchers.containsKey(code)) {
                throw new Failure(404, 31, "This voucher code is unknown.");
            }
            if (!redeemed.add(code)) {
                throw new Failure(409, 32, "This voucher was already redeemed.");
            }
            double value = vouchers.get(code);
            method = method(id, "GUTSCHEIN", "Voucher " + code, String.format("%.2f EUR left", value), value, false);
            message = String.format("A voucher of %.2f EUR was added.", value);
        } else {
            throw new Failure(400, 30, "Unknown payment method type: " + type);
        }
        nextId++;
        account.paymentMethods.put(id, method);
        return Json.object("anzeigetext", message, "zahlungsmittel", method);
    }

    private String knownSettlement(String id) {
        for (Object type : SETTLEMENT_TYPES) {
            if (map(type, "type").get("id").equals(id)) {
                return id;
            }
        }
        throw new Failure(400, 33, "Unknown settlement type: " + id);
    }

    private Map<String, Object> ownMethod(Call call) {
        Map<String, Object> method = call.user().paymentMethods.get(call.path("paymentMethodId"));
        if (method == null) {
            throw new Failure(404, 35, "Unknown payment method: " + call.path("paymentMethodId"));
        }
        return method;
    }

    private Object delete(Call call) {
        Map<String, Object> method = ownMethod(call);
        if (method.get("id").equals("BAR")) {
            throw new Failure(409, 34, "Cash can't be removed.");
        }
        Account account = call.user();
        account.paymentMethods.remove(method.get("id"));
        if (method.get("id").equals(defaultMethod(account))) {
            account.paymentSettings.put("zahlungsmittel_id", "BAR");
        }
        return null;
    }

    private Object settlement(Call call) {
        Map<String, Object> method = ownMethod(call);
        if (!Boolean.TRUE.equals(method.get("abrechnungsart_anzeigen"))) {
            throw new Failure(409, 36, "This payment method has no settlement type.");
        }
        method.put("abrechnungsart", knownSettlement(required(call.body(), "id")));
        return null;
    }

    private Object updateSettings(Call call) {
        Account account = call.user();
        Map<String, Object> settings = call.body();
        String methodId = required(settings, "zahlungsmittel_id");
        if (!hasMethod(account, methodId)) {
            throw new Failure(409, 43, "Unknown payment method: " + methodId);
        }
        long tip = Math.round(number(settings, "trinkgeldprozent"));
        if (!TIPS.contains(tip)) {
            throw new Failure(400, 37, "A tip of " + tip + " % is not offered.");
        }
        account.paymentSettings.put("zahlungsmittel_id", methodId);
        account.paymentSettings.put("aufrunden", Boolean.TRUE.equals(settings.get("aufrunden")));
        account.paymentSettings.put("trinkgeldprozent", tip);
        return account.paymentSettings;
    }

    private Object startProcess(Call call) {
        Order order = backend.orders.own(call);
        if (!order.status.equals("UNTERWEGS") && !order.status.equals("ERLEDIGT")) {
            throw new Failure(409, 38, "The trip can be paid once it is under way.");
        }
        if (order.paid) {
            throw new Failure(409, 39, "The order is paid.");
        }
        Process process = new Process("ZV" + nextId++, order, String.format("%04d", random.nextInt(10000)));
        processes.put(process.id, process);
        backend.log("Terminal of " + (order.car == null ? "the taxi" : order.car.plate) + " shows pairing code " + process.code);
        return Json.object("id", process.id, "anzeige", "Payment of order " + order.id);
    }

    /** The code the taxi's terminal shows for a process (what the driver would tell). */
    String pairingCode(String processId) {
        return processes.get(processId).code;
    }

    private Process own(Call call) {
        Process process = processes.get(call.path("processId"));
        if (process == null || process.order.account != call.user()) {
            throw new Failure(404, 59, "Unknown payment process: " + call.path("processId"));
        }
        return process;
    }

    private Map<String, Object> processJson(Process process) {
        Map<String, Object> settings = process.order.account.paymentSettings;
        return Json.object("waehrung", "EUR", "gesamtbetrag", process.order.price, "order_id", process.order.id,
                "produktbeschreibung", String.format("%s, %.1f km", process.order.product.title, process.order.km),
                "settings", Json.object("zahlungsmittel_id", settings.get("zahlungsmittel_id"), "aufrunden", settings.get("aufrunden"),
                        "trinkgeldprozent", settings.get("trinkgeldprozent"), "trinkgeldprozentliste", settings.get("trinkgeldprozentliste")),
                "trinkgeld_moeglich", true, "text", "The total of your trip", "titel", "Payment");
    }

    private Object pair(Call call) {
        Process process = own(call);
        if (!process.code.equals(string(call.body(), "code"))) {
            throw new Failure(400, 62, "The code is wrong.");
        }
        if (process.state.equals("SUCHE_ZAHLUNG")) {
            process.state = "ZAHLUNG_GEFUNDEN";
        }
        return processJson(process);
    }

    /** Checks the amounts, takes them from the methods and leaves the rest to pay to the driver. */
    private Object pay(Call call) {
        Process process = own(call);
        if (!process.state.equals("SUCHE_ZAHLUNG") && !process.state.equals("ZAHLUNG_GEFUNDEN")) {
            throw new Failure(409, 63, "This payment can't be changed any more: " + STATE_TEXTS.get(process.state) + ".");
        }
        Map<String, Object> request = call.body();
        Account account = call.user();
        double tip = request.get("trinkgeld_betrag") == null ? 0 : Math.max(0, number(request, "trinkgeld_betrag"));
        double total = round2(process.order.price + tip);
        double sum = 0;
        List<Map<String, Object>> parts = new ArrayList<>();
        for (Object item : list(request.get("zahlungsmittelliste"), "zahlungsmittelliste")) {
            Map<String, Object> part = map(item, "zahlungsmittelliste");
            String id = required(part, "id");
            if (!hasMethod(account, id)) {
                throw new Failure(404, 35, "Unknown payment method: " + id);
            }
            Map<String, Object> method = account.paymentMethods.get(id);
            if (method.get("typ").equals("GUTSCHEIN") && number(part, "betrag") > number(method, "fixbetrag") + 0.005) {
                throw new Failure(409, 64, "The voucher has only " + method.get("fixbetrag") + " EUR left.");
            }
            sum += number(part, "betrag");
            parts.add(part);
        }
        if (sum > total + 0.005) {
            throw new Failure(409, 65, "The amounts are more than the total of " + total + " EUR.");
        }
        List<Object> instruments = new ArrayList<>();
        Map<String, Object> voucher = null;
        for (Map<String, Object> part : parts) {
            Map<String, Object> method = account.paymentMethods.get(part.get("id"));
            double amount = number(part, "betrag");
            if (method.get("typ").equals("GUTSCHEIN")) {
                double left = round2(number(method, "fixbetrag") - amount);
                method.put("fixbetrag", left);
                method.put("text", String.format("%.2f EUR left", left));
                method.put("aktiv", left > 0);
                method.put("inaktiv_begruendung", left > 0 ? null : "Used up");
                voucher = Json.object("betrag", amount, "titel", method.get("titel"), "icon", method.get("icon"));
            }
            instruments.add(Json.object("betrag", amount, "titel", method.get("titel"), "icon", method.get("icon")));
            process.transactions.add(Json.object("status", "IN_BEARBEITUNG",
                    "text", String.format("%s: %.2f EUR", method.get("titel"), amount)));
        }
        double rest = round2(total - sum);
        process.state = "ZAHLUNG_TRANSAKTION";
        paid(process.order, instruments, voucher);
        Order order = process.order;
        return Json.object("waehrung", "EUR", "abrechnungsfirma", Catalogue.OPERATOR, "gesamtbetrag", total,
                "id", "ZA" + process.id.substring(2), "order_id", order.id,
                "produktbeschreibung", String.format("%s, %.1f km", order.product.title, order.km),
                "restbetrag", rest <= 0 ? null : Json.object("betrag", rest, "titel", "Left to pay",
                        "text", String.format("Please pay %.2f EUR to the driver.", rest)),
                "terminal", order.car == null ? null : order.car.plate,
                "zeitpunkt", LocalDateTime.now().format(Catalogue.SECONDS));
    }

    private Object state(Call call) {
        Process process = own(call);
        if (process.state.equals("ZAHLUNG_TRANSAKTION")) {
            process.state = "ZAHLUNG_DURCHGEFUEHRT";
            for (Object transaction : process.transactions) {
                map(transaction, "transaction").put("status", "ABGESCHLOSSEN");
            }
        }
        return Json.object("action", null, "bild", null, "refresh_intervall", 2, "status", process.state,
                "text", STATE_TEXTS.get(process.state), "titel", "Payment", "transaktions_details", process.transactions);
    }

    private Object cancel(Call call) {
        Process process = own(call);
        if (process.state.equals("ZAHLUNG_TRANSAKTION") || process.state.equals("ZAHLUNG_DURCHGEFUEHRT")) {
            throw new Failure(409, 63, "This payment can't be changed any more: " + STATE_TEXTS.get(process.state) + ".");
        }
        process.state = "ZAHLUNG_ABGEBROCHEN";
        return null;
    }

    /** Stores a card that the card page (CardPage) took as the account's payment method. */
    void addCard(Account account, String number) {
        String id = "ZM" + nextId++;
        account.paymentMethods.put(id, method(id, "KARTE", "Card •••• " + number.substring(number.length() - 4), null, 0, true));
    }
}
