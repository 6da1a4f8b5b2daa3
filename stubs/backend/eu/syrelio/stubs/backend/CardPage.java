// Stand-in of the taxi backend, for the tests and the start command; not part of the app.
// This file: the card provider's page, where the user adds a card.
package eu.syrelio.stubs.backend;

import static eu.syrelio.stubs.backend.StubBackend.string;

import eu.syrelio.stubs.backend.Accounts.Account;
import eu.syrelio.stubs.backend.StubBackend.Call;
import eu.syrelio.stubs.backend.StubBackend.Page;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The card page of a payment-method type (GET zahlungsmittelarten/{typeId}/seite, with the signed-in
 * user's headers): a form for the card number. Its script posts the number as JSON to the same
 * path with the page's one-time key (the page's own requests carry no session) and hands the answer,
 * {"success": ..., "message": ...}, to the app's bridge app.submitWirecardResult. A number that
 * passes the Luhn check is stored as the user's card; any other is refused with a message.
 */
final class CardPage {

    private static final String HTML = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
            + "<title>Add a card</title></head><body><form id=\"card\"><label>Card number "
            + "<input id=\"number\" inputmode=\"numeric\" autocomplete=\"cc-number\"></label>"
            + "<button type=\"submit\">Add card</button></form><script>\n"
            + "document.getElementById('card').onsubmit = function (event) {\n"
            + "  event.preventDefault();\n"
            + "  var request = new XMLHttpRequest();\n"
            + "  request.open('POST', location.pathname);\n"
            + "  request.setRequestHeader('Content-Type', 'application/json');\n"
            + "  request.onload = function () { app.submitWirecardResult(request.responseText); };\n"
            + "  request.onerror = function () {\n"
            + "    app.submitWirecardResult(JSON.stringify({success: false, message: 'The card could not be sent.'}));\n"
            + "  };\n"
            + "  request.send(JSON.stringify({key: '%s', number: document.getElementById('number').value}));\n"
            + "};\n</script></body></html>";

    private final StubBackend backend;
    private final SecureRandom random = new SecureRandom();
    /** The open pages: key → account. */
    private final Map<String, Account> pages = new HashMap<>();

    CardPage(StubBackend backend) {
        this.backend = backend;
        backend.on("GET", "zahlungsmittelarten/{typeId}/seite", this::page);
        backend.on("POST", "zahlungsmittelarten/{typeId}/seite", this::submit);
    }

    private Object page(Call call) {
        String key = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        pages.put(key, call.user());
        return new Page(String.format(HTML, key));
    }

    private Object submit(Call call) {
        Map<String, Object> form = call.body();
        Account account = pages.get(string(form, "key"));
        if (account == null) {
            return Json.object("success", false, "message", "This page has expired. Please open it again.");
        }
        String number = string(form, "number");
        String digits = number == null ? "" : number.replaceAll("[ -]", "");
        if (!luhn(digits)) {
            return Json.object("success", false, "message", "This is not a valid card number.");
        }
        pages.remove(string(form, "key"));
        backend.payments.addCard(account, digits);
        return Json.object("success", true, "message", "Your card was added.");
    }

    /** 12 to 19 digits whose Luhn sum is a multiple of 10. */
    private static boolean luhn(String digits) {
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }
}
