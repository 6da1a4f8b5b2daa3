// Stand-in of the taxi backend, for the tests and the start command; not part of the app.
// This file: bookmarks, favourite drivers, cost centres, help and dialogs.
package eu.syrelio.stubs.backend;

import static eu.syrelio.stubs.backend.StubBackend.flag;
import static eu.syrelio.stubs.backend.StubBackend.map;
import static eu.syrelio.stubs.backend.StubBackend.number;
import static eu.syrelio.stubs.backend.StubBackend.required;
import static eu.syrelio.stubs.backend.StubBackend.string;

import eu.syrelio.stubs.backend.Accounts.Account;
import eu.syrelio.stubs.backend.Catalogue.Car;
import eu.syrelio.stubs.backend.Orders.Order;
import eu.syrelio.stubs.backend.StubBackend.Call;
import eu.syrelio.stubs.backend.StubBackend.Failure;
import eu.syrelio.stubs.backend.StubBackend.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's bookmarks, favourite drivers and cost centres, the help topics, and the
 * dialogs the backend asks the user (after a trip: keep the driver as a favourite?).
 */
final class Places {

    private static final List<Object> CATEGORIES = Arrays.asList(
            Json.object("id", "ZUHAUSE", "icon", "icon-home", "name", "Home"),
            Json.object("id", "ARBEIT", "icon", "icon-work", "name", "Work"),
            Json.object("id", "SONSTIGES", "icon", "icon-star", "name", "Other"));

    /** A help topic: a page of text, or sub-topics. */
    private static final class Topic {
        final String id;
        final String title;
        final String filter;
        final String text;
        final List<Topic> subTopics;

        Topic(String id, String title, String filter, String text, Topic... subTopics) {
            this.id = id;
            this.title = title;
            this.filter = filter;
            this.text = text;
            this.subTopics = Arrays.asList(subTopics);
        }
    }

    private static final List<Topic> HELP = Arrays.asList(
            new Topic("ORDERS", "Orders", "AUFTRAG", null,
                    new Topic("CANCEL", "Cancelling an order", "AUFTRAG", "An order can be cancelled until the trip starts."),
                    new Topic("LATE", "My taxi is late", "AUFTRAG", "The map shows where your taxi is. You can call or message the driver.")),
            new Topic("PAYMENT", "Payment", "ZAHLUNG", null,
                    new Topic("VOUCHER", "Redeeming a voucher", "ZAHLUNG", "Add the voucher under payment methods with its code."),
                    new Topic("CARD", "Adding a card", "ZAHLUNG", "Add a card under payment methods; the card provider's page opens.")),
            new Topic("ACCOUNT", "Your account", "KONTO", null,
                    new Topic("PASSWORD", "Forgot your password?", "KONTO", "Ask for a new password on the sign-in page."),
                    new Topic("PHONE", "Verifying your phone number", "KONTO", "We send you a code by SMS to enter in the app.")));

    private final StubBackend backend;
    private int nextId = 1;

    Places(StubBackend backend) {
        this.backend = backend;
        backend.on("GET", "favoriten", call -> new ArrayList<Object>(call.user().bookmarks.values()));
        backend.on("POST", "favoriten", call -> {
            Map<String, Object> bookmark = bookmark(call.body(), "F" + nextId++);
            call.user().bookmarks.put((String) bookmark.get("id"), bookmark);
            return bookmark;
        });
        backend.on("PUT", "favoriten/{bookmarkId}", call -> {
            ownBookmark(call);
            Map<String, Object> bookmark = bookmark(call.body(), call.path("bookmarkId"));
            call.user().bookmarks.put(call.path("bookmarkId"), bookmark);
            return bookmark;
        });
        backend.on("DELETE", "favoriten/{bookmarkId}", call -> {
            call.user().bookmarks.remove(ownBookmark(call).get("id"));
            return null;
        });
        backend.on("GET", "favoriten/kategorien", call -> CATEGORIES);
        backend.on("GET", "favoriten/plz", call -> {
            List<Object> zips = new ArrayList<>();
            for (String zip : Google.zips()) {
                zips.add(Json.object("plz", zip.substring(0, zip.indexOf(' ')), "staat_isoalpha2", "AT", "#text", zip));
            }
            return zips;
        });
        backend.on("GET", "stammfahrer", call -> new ArrayList<Object>(call.user().favoriteDrivers.values()));
        backend.on("PUT", "stammfahrer/{driverId}", this::updateFavoriteDriver);
        backend.on("DELETE", "stammfahrer/{driverId}", call -> {
            ownFavoriteDriver(call);
            call.user().favoriteDrivers.remove(call.path("driverId"));
            return null;
        });
        backend.on("GET", "hilfe", this::help);
        backend.on("GET", "hilfe/seiten/{topicId}", this::helpPage);
        backend.on("GET", "dialoge/{dialogId}", this::ownDialog);
        backend.on("POST", "dialoge/{dialogId}/antwort", this::answer);
        backend.on("POST", "kostenstellen", this::createCostCenter);
        backend.on("GET", "kostenstellen", call -> costCenters(call.user(), null));
        backend.on("GET", "kostenstellen/suche", this::searchCostCenters);
    }

    private static Map<String, Object> bookmark(Map<String, Object> body, String id) {
        number(body, "y");
        number(body, "x");
        String categoryId = string(body, "kategorie_id") == null ? "SONSTIGES" : string(body, "kategorie_id");
        Map<String, Object> category = null;
        for (Object candidate : CATEGORIES) {
            if (map(candidate, "category").get("id").equals(categoryId)) {
                category = map(candidate, "category");
            }
        }
        if (category == null) {
            throw new Failure(400, 70, "Unknown category: " + categoryId);
        }
        Map<String, Object> bookmark = new LinkedHashMap<>(body);
        bookmark.put("id", id);
        bookmark.put("kategorie_id", categoryId);
        bookmark.put("icon", category.get("icon"));
        if (string(bookmark, "ort_name") == null) {
            bookmark.put("ort_name", bookmark.get("ort_ortname"));
        }
        return bookmark;
    }

    private static Map<String, Object> ownBookmark(Call call) {
        Map<String, Object> bookmark = call.user().bookmarks.get(call.path("bookmarkId"));
        if (bookmark == null) {
            throw new Failure(404, 71, "Unknown bookmark: " + call.path("bookmarkId"));
        }
        return bookmark;
    }

    /** Keeps (aktiv, the default) or drops the car's driver as the user's favourite. */
    void setFavoriteDriver(Account account, Car car, Map<String, Object> data) {
        if (!flag(data, "aktiv", true)) {
            account.favoriteDrivers.remove(car.id);
            return;
        }
        String label = string(data, "label") == null ? car.driver : string(data, "label");
        account.favoriteDrivers.put(car.id, Json.object("id", car.id, "name", car.driver, "fahrer_bild", null,
                "zentrale", Catalogue.OPERATOR, "zentralen_bild", null, "label", label, "stadt", "Wien"));
    }

    private static Map<String, Object> ownFavoriteDriver(Call call) {
        Map<String, Object> driver = call.user().favoriteDrivers.get(call.path("driverId"));
        if (driver == null) {
            throw new Failure(404, 72, "Unknown favourite driver: " + call.path("driverId"));
        }
        return driver;
    }

    private Object updateFavoriteDriver(Call call) {
        Map<String, Object> driver = ownFavoriteDriver(call);
        if (!flag(call.body(), "aktiv", true)) {
            call.user().favoriteDrivers.remove(call.path("driverId"));
        } else {
            driver.put("label", required(call.body(), "label"));
        }
        return null;
    }

    /** After a trip, asks whether to keep a driver who is no favourite yet. */
    void offerFavoriteDriver(Order order) {
        if (order.car == null || order.account.favoriteDrivers.containsKey(order.car.id)) {
            return;
        }
        String id = "D" + nextId++;
        order.account.dialogs.put(id, Json.object("id", id, "action", "STAMMFAHRER", "expire_date", null,
                "parameter", order.car.id, "order_id", order.id, "image", null, "show_dialog", true,
                "title", "Favourite driver", "text", "Keep " + order.car.driver + " as your favourite driver?",
                "buttons", Json.object("yes", "Keep", "no", "No, thanks", "later", "Later")));
        order.dialogId = id;
    }

    private Map<String, Object> ownDialog(Call call) {
        Map<String, Object> dialog = call.user().dialogs.get(call.path("dialogId"));
        if (dialog == null) {
            throw new Failure(404, 74, "Unknown dialog: " + call.path("dialogId"));
        }
        return dialog;
    }

    /** YES keeps the driver, YES and NO close the dialog, LATER asks again with the next poll of the order. */
    private Object answer(Call call) {
        Map<String, Object> dialog = ownDialog(call);
        String answer = call.query("antwort");
        if (!Arrays.asList("YES", "NO", "LATER").contains(answer)) {
            throw new Failure(400, 73, "The answer must be YES, NO or LATER.");
        }
        if (answer.equals("LATER")) {
            return null;
        }
        Order order = backend.orders.find((String) dialog.get("order_id"));
        if (answer.equals("YES")) {
            setFavoriteDriver(call.user(), order.car, Json.object());
        }
        call.user().dialogs.remove(call.path("dialogId"));
        order.dialogId = null;
        return null;
    }

    private Object help(Call call) {
        String filter = call.query("filter");
        List<Object> topics = new ArrayList<>();
        for (Topic topic : HELP) {
            if (filter == null || filter.equalsIgnoreCase(topic.filter)) {
                topics.add(helpJson(topic));
            }
        }
        return topics;
    }

    private Map<String, Object> helpJson(Topic topic) {
        List<Object> subTopics = new ArrayList<>();
        for (Topic subTopic : topic.subTopics) {
            subTopics.add(helpJson(subTopic));
        }
        return Json.object("titel", topic.title, "unter_punkte", topic.text == null ? subTopics : null,
                "url", topic.text == null ? null : backend.url() + "hilfe/seiten/" + topic.id);
    }

    private Object helpPage(Call call) {
        for (Topic topic : HELP) {
            for (Topic subTopic : topic.subTopics) {
                if (subTopic.id.equals(call.path("topicId"))) {
                    return new Page("<html><body><h1>" + subTopic.title + "</h1><p>" + subTopic.text + "</p></body></html>");
                }
            }
        }
        throw new Failure(404, 75, "Unknown help page: " + call.path("topicId"));
    }

    private Object createCostCenter(Call call) {
        Account account = call.user();
        String name = required(call.body(), "cost_center");
        for (Map<String, Object> costCenter : account.costCenters.values()) {
            if (name.equalsIgnoreCase((String) costCenter.get("cost_center"))) {
                throw new Failure(409, 81, "The cost centre " + name + " exists already.");
            }
        }
        String description = string(call.body(), "description");
        Map<String, Object> costCenter = Json.object("id", "KS" + nextId++, "cost_center", name,
                "description", description == null ? "" : description, "active", flag(call.body(), "active", true));
        account.costCenters.put((String) costCenter.get("id"), costCenter);
        return costCenter;
    }

    /** The user's cost centres by name; with a term, the active ones whose name or description holds it. */
    private static List<Map<String, Object>> costCenters(Account account, String term) {
        List<Map<String, Object>> costCenters = new ArrayList<>();
        for (Map<String, Object> costCenter : account.costCenters.values()) {
            String text = (costCenter.get("cost_center") + " " + costCenter.get("description")).toLowerCase();
            if (term == null || (Boolean.TRUE.equals(costCenter.get("active")) && text.contains(term.toLowerCase()))) {
                costCenters.add(costCenter);
            }
        }
        costCenters.sort(Comparator.comparing(costCenter -> ((String) costCenter.get("cost_center")).toLowerCase()));
        return costCenters;
    }

    private Object searchCostCenters(Call call) {
        String term = call.query("q");
        if (term == null) {
            throw new Failure(400, 82, "A search term is needed.");
        }
        List<Map<String, Object>> found = costCenters(call.user(), term);
        int offset = Math.min(call.query("offset", 0), found.size());
        return found.subList(offset, Math.min(found.size(), offset + call.query("limit", 50)));
    }
}
