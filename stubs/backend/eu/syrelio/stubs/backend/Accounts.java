// Stand-in of the taxi backend, for the tests and the start command; not part of the app.
// This file: accounts, sign-in, sessions, user data, passwords, verification codes.
package eu.syrelio.stubs.backend;

import static eu.syrelio.stubs.backend.StubBackend.flag;
import static eu.syrelio.stubs.backend.StubBackend.map;
import static eu.syrelio.stubs.backend.StubBackend.required;
import static eu.syrelio.stubs.backend.StubBackend.string;

import eu.syrelio.stubs.backend.StubBackend.Call;
import eu.syrelio.stubs.backend.StubBackend.Failure;
import eu.syrelio.stubs.backend.StubBackend.Page;

import java.security.SecureRandom;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Accounts, sign-in (e-mail and password, or a social account), sessions, user data,
 * passwords and the SMS / e-mail codes that verify a phone number or an address.
 */
final class Accounts {

    static final String TOKEN_HEADER = "X-Session-Token";

    /** An account and the user's data that the other parts keep. */
    static final class Account {
        final String id;
        String email;
        String password;
        String formOfAddress;
        String firstName;
        String lastName;
        Map<String, Object> phone;
        Object paymentAddress;
        String socialType;
        String socialId;
        boolean emailVerified;
        boolean phoneVerified;
        boolean newsletter;
        String verificationType;
        String verificationCode;
        boolean business;

        final Map<String, Map<String, Object>> bookmarks = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> favoriteDrivers = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> paymentMethods = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> costCenters = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> dialogs = new LinkedHashMap<>();
        final Map<String, Object> paymentSettings = new LinkedHashMap<>();
        final Map<String, String> pushTokens = new LinkedHashMap<>();

        Account(String id) {
            this.id = id;
        }

        String fullName() {
            return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        }
    }

    private final StubBackend backend;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1001;
    private final Set<String> amazonRequests = new HashSet<>();
    private final Map<String, String> amazonCustomers = new HashMap<>();

    Accounts(StubBackend backend) {
        this.backend = backend;
        backend.on("POST", "anmeldung", this::signIn);
        backend.on("POST", "registrierung", this::register);
        backend.on("POST", "anmeldung/facebook", call -> socialSignIn(call, "FACEBOOK", "facebookid"));
        backend.on("POST", "anmeldung/google", call -> socialSignIn(call, "GOOGLE", "google_id"));
        backend.on("POST", "anmeldung/amazon", call -> socialSignIn(call, "AMAZON", "customer_id"));
        backend.on("GET", "auth/amazon/form", this::amazonForm);
        backend.on("GET", "auth/amazon/callback", this::amazonCallback);
        backend.on("GET", "benutzer", call -> userJson(call.user()));
        backend.on("PUT", "benutzer", this::updateUser);
        backend.on("PUT", "benutzer/passwort", this::changePassword);
        backend.on("POST", "passwort/zuruecksetzen", this::resetPassword);
        backend.on("POST", "verifizierung", this::requestVerification);
        backend.on("POST", "verifizierung/eingabe", this::submitVerification);
        backend.on("PUT", "geraet/push", call -> {
            call.user().pushTokens.put(call.query("anbieter"), call.query("token"));
            return null;
        });
    }

    /** The account of an "Authorization: Bearer <token>" header; null for none or an unknown token. */
    Account bySession(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return sessions.get(authorization.substring("Bearer ".length()).trim());
    }

    private Object signIn(Call call) {
        Map<String, Object> user = map(call.body().get("user"), "user");
        Account account = byEmail(required(user, "email"));
        if (account == null || account.password == null || !account.password.equals(string(user, "passwort"))) {
            throw new Failure(401, 10, "The e-mail address or the password is wrong.");
        }
        return openSession(call, account);
    }

    private Object register(Call call) {
        Map<String, Object> user = map(call.body().get("user"), "user");
        Account account = new Account(String.valueOf(nextId));
        applyUserData(account, user);
        account.password = string(user, "passwort");
        if (user.get("socialmedia_account") != null) {
            Map<String, Object> social = map(user.get("socialmedia_account"), "socialmedia_account");
            account.socialType = required(social, "typ");
            account.socialId = required(social, "id");
        }
        // The stand-in treats the confirmation mail as answered.
        account.emailVerified = account.email != null;
        nextId++;
        accounts.put(account.id, account);
        backend.payments.setUp(account);
        return openSession(call, account);
    }

    /**
     * Signs in the account linked to the social id, else links one by the e-mail. An unknown one
     * is not registered yet: the answer carries the social account's data, without a phone number
     * or a session, and the registration that carries the social account creates it.
     */
    private Object socialSignIn(Call call, String type, String idKey) {
        Map<String, Object> request = call.body();
        String socialId = required(request, idKey);
        required(request, "token");
        String email = string(request, "email");
        Account account = null;
        for (Account candidate : accounts.values()) {
            if (type.equals(candidate.socialType) && socialId.equals(candidate.socialId)) {
                account = candidate;
            }
        }
        if (account == null && email != null) {
            account = byEmail(email);
        }
        if (account == null) {
            account = new Account(null);
            account.email = email;
            account.socialType = type;
            account.socialId = socialId;
            return Json.object("user", userJson(account));
        }
        account.socialType = type;
        account.socialId = socialId;
        return openSession(call, account);
    }

    private Object updateUser(Call call) {
        Account account = call.user();
        applyUserData(account, map(call.body().get("user"), "user"));
        return Json.object("user", userJson(account));
    }

    private Object changePassword(Call call) {
        Account account = call.user();
        Map<String, Object> user = map(call.body().get("user"), "user");
        if (account.password != null && !account.password.equals(string(user, "altes_passwort"))) {
            throw new Failure(403, 12, "The current password is wrong.");
        }
        String password = required(user, "passwort");
        if (password.length() < 6) {
            throw new Failure(400, 13, "The password needs at least 6 characters.");
        }
        account.password = password;
        return Json.object("titel", "Password changed", "nachricht", "Your new password is set.");
    }

    private Object resetPassword(Call call) {
        String email = required(map(call.body().get("user"), "user"), "email");
        Account account = byEmail(email);
        if (account == null) {
            throw new Failure(404, 14, "There is no account with this e-mail address.");
        }
        account.password = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
        backend.log("Mail to " + email + ": your new password is " + account.password);
        return Json.object("titel", "Password reset", "nachricht", "A new password was sent to " + email + ".");
    }

    private Object requestVerification(Call call) {
        Account account = call.user();
        String type = required(call.body(), "versandart").toUpperCase();
        String address;
        if (type.equals("SMS")) {
            if (account.phone == null) {
                throw new Failure(409, 20, "Please enter your phone number first.");
            }
            address = account.phone.get("vorwahl") + " " + account.phone.get("nummer");
        } else if (type.equals("EMAIL")) {
            if (account.email == null) {
                throw new Failure(409, 20, "Please enter your e-mail address first.");
            }
            address = account.email;
        } else {
            throw new Failure(400, 23, "Unknown way of sending: " + type);
        }
        account.verificationType = type;
        account.verificationCode = String.format("%04d", random.nextInt(10000));
        backend.log(type + " to " + address + ": your code is " + account.verificationCode);
        return null;
    }

    private Object submitVerification(Call call) {
        Account account = call.user();
        String type = required(call.body(), "typ").toUpperCase();
        if (account.verificationCode == null || !type.equals(account.verificationType)) {
            throw new Failure(409, 21, "No code was sent.");
        }
        if (!account.verificationCode.equals(string(call.body(), "eingabe"))) {
            throw new Failure(400, 22, "The code is wrong.");
        }
        if (type.equals("SMS")) {
            account.phoneVerified = true;
        } else {
            account.emailVerified = true;
        }
        account.verificationCode = null;
        return null;
    }

    Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (email != null && email.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    private Object openSession(Call call, Account account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        call.responseHeaders.put(TOKEN_HEADER, token);
        return Json.object("user", userJson(account));
    }

    /** Takes the fields a user record carries; a changed phone number must be verified again. */
    @SuppressWarnings("unchecked")
    private void applyUserData(Account account, Map<String, Object> user) {
        String email = string(user, "email");
        if (email != null && !email.equalsIgnoreCase(account.email)) {
            if (byEmail(email) != null) {
                throw new Failure(409, 11, "This e-mail address is already registered.");
            }
            account.email = email;
            account.emailVerified = false;
        }
        if (user.containsKey("anrede")) {
            account.formOfAddress = string(user, "anrede");
        }
        if (user.containsKey("vorname")) {
            account.firstName = string(user, "vorname");
        }
        if (user.containsKey("name")) {
            account.lastName = string(user, "name");
        }
        if (user.containsKey("newsletter")) {
            account.newsletter = flag(user, "newsletter", false);
        }
        if (user.containsKey("rechnungsadresse")) {
            account.paymentAddress = user.get("rechnungsadresse");
        }
        if (user.get("telefonnummer") != null) {
            Map<String, Object> phone = map(user.get("telefonnummer"), "telefonnummer");
            Map<String, Object> number = Json.object("vorwahl", required(phone, "vorwahl"), "nummer", required(phone, "nummer"));
            if (!number.equals(account.phone)) {
                account.phone = number;
                account.phoneVerified = false;
            }
        }
    }

    Map<String, Object> userJson(Account account) {
        return Json.object(
                "id", account.id,
                "anrede", account.formOfAddress,
                "vorname", account.firstName,
                "name", account.lastName,
                "email", account.email,
                "passwort_erforderlich", Json.object("zahlung", false, "fahrten", false),
                "telefonnummer", account.phone,
                "email_verifiziert", account.emailVerified,
                "passwort_vorhanden", account.password != null,
                "telefonnummer_verifiziert", account.phoneVerified,
                "socialmedia_account", account.socialId == null ? null
                        : Json.object("id", account.socialId, "typ", account.socialType),
                "newsletter", account.newsletter,
                "rechnungsadresse", account.paymentAddress,
                "has_business", account.business);
    }

    /** The page the app opens for an Amazon sign-in (the stand-in of Amazon's): asks for the account. */
    private Object amazonForm(Call call) {
        String requestId = call.query("request_id");
        if (requestId == null) {
            throw new Failure(400, 4, "Missing: request_id");
        }
        amazonRequests.add(requestId);
        // Unlike Amazon's own sign-in page, this form asks for no password or other credential:
        // whatever e-mail address and name are typed in are signed in by the callback.
        return new Page("<html><body><h1>Sign in with Amazon</h1><form action=\"callback\">"
                + "<input type=\"hidden\" name=\"request_id\" value=\"" + requestId.replace("\"", "&quot;") + "\">"
                + "<input name=\"email_address\"><input name=\"name\"><button>Sign in</button></form></body></html>");
    }

    /** Signs the Amazon account in and sends the browser back to the app with it (RegisterSignInActivity). */
    private Object amazonCallback(Call call) {
        if (!amazonRequests.remove(String.valueOf(call.query("request_id")))) {
            throw new Failure(400, 24, "This sign-in was not started here.");
        }
        Map<String, Object> form = new HashMap<>(call.query);
        String email = required(form, "email_address");
        String customerId = amazonCustomers.computeIfAbsent(email.toLowerCase(), key -> "amzn1.account." + (amazonCustomers.size() + 1));
        String link = ("eu.syrelio://auth/amazon?customer_id=" + encode(customerId) + "&token=" + UUID.randomUUID()
                + "&email_address=" + encode(email) + "&name=" + encode(required(form, "name"))).replace("&", "&amp;");
        return new Page("<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + link + "\"></head>"
                + "<body><a href=\"" + link + "\">Back to the app</a></body></html>");
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
