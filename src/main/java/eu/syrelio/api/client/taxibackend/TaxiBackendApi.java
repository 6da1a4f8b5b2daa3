/*
 * Declares the backend's calls for Retrofit, which TaxiBackendApiFactory turns into an
 * implementation. Paths have no leading slash, so each resolves beneath the path of the base URL.
 * A Single or Observable delivers the decoded body, and a Completable only success or failure.
 * Path and query values go through RequestConverterFactory's string converter, and a query value
 * of null is left out of the URL entirely.
 */
package eu.syrelio.api.client.taxibackend;

import eu.syrelio.api.model.AllowedZip;
import eu.syrelio.api.model.Bookmark;
import eu.syrelio.api.model.BookmarkCategory;
import eu.syrelio.api.model.FavoriteDriver;
import eu.syrelio.api.model.Help;
import eu.syrelio.api.model.ProductDescriptionPage;
import eu.syrelio.api.model.ProductHash;
import eu.syrelio.api.model.Station;
import eu.syrelio.api.model.VehiclesResult;
import eu.syrelio.api.model.business.CostCenter;
import eu.syrelio.api.model.business.CreateCostCenter;
import eu.syrelio.api.model.dialog.DialogData;
import eu.syrelio.api.model.order.Address;
import eu.syrelio.api.model.order.AddressType;
import eu.syrelio.api.model.order.CriteriaRating;
import eu.syrelio.api.model.order.DistanceInfo;
import eu.syrelio.api.model.order.FavoriteDriverData;
import eu.syrelio.api.model.order.MessageToDriver;
import eu.syrelio.api.model.order.NewOrder;
import eu.syrelio.api.model.order.Order;
import eu.syrelio.api.model.order.OrderUpdate;
import eu.syrelio.api.model.order.Product;
import eu.syrelio.api.model.order.SelectedStornoReason;
import eu.syrelio.api.model.order.StationScheduleDateTime;
import eu.syrelio.api.model.payment.PaymentMethodPostResult;
import eu.syrelio.api.model.payment.PaymentMethodTypesResult;
import eu.syrelio.api.model.payment.PaymentMethodsResult;
import eu.syrelio.api.model.payment.PaymentProcessPairingCode;
import eu.syrelio.api.model.payment.PaymentSettings;
import eu.syrelio.api.model.payment.SettlementType;
import eu.syrelio.api.model.payment.process.PaymentProcess;
import eu.syrelio.api.model.payment.process.PaymentProcessPaymentMethods;
import eu.syrelio.api.model.payment.process.PaymentProcessResult;
import eu.syrelio.api.model.payment.process.PaymentProcessState;
import eu.syrelio.api.model.payment.process.PaymentRequest;
import eu.syrelio.api.model.payment.process.PaymentResult;
import eu.syrelio.api.model.request.PaymentMethodRequest;
import eu.syrelio.api.model.signup.AmazonLoginRequest;
import eu.syrelio.api.model.signup.FacebookLoginRequest;
import eu.syrelio.api.model.signup.GoogleLoginRequest;
import eu.syrelio.api.model.signup.RequestVerificationData;
import eu.syrelio.api.model.signup.SignUpData;
import eu.syrelio.api.model.signup.SubmitVerificationData;
import eu.syrelio.api.model.signup.UserRequest;
import eu.syrelio.api.model.signup.UserResult;
import eu.syrelio.api.model.signup.password.PasswordResetResult;
import eu.syrelio.api.model.user.User;
import eu.syrelio.features.main.map.OrderState;

import org.threeten.bp.LocalDate;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The taxi backend. Paths are relative to the server URL; the session token and the client
 * parameters go out as headers (see eu.syrelio.network.auth). A failed call ends with a
 * RetrofitException. Query values that are not plain strings are written as their JSON, so an
 * enum goes out by its wire name, a date as "2024-05-17" and an address as its JSON object.
 */
public interface TaxiBackendApi {

    // Sign-in, registration and social login. A successful answer carries the session token.

    @POST("anmeldung")
    Single<UserResult> signIn(@Body UserRequest request);

    /**
     * Returns the same UserResult type as signIn, posted to its own path.
     */
    @POST("registrierung")
    Single<UserResult> register(@Body SignUpData signUpData);

    /**
     * The three social sign-ins share the path prefix "anmeldung/" and the UserResult answer; only
     * the request body type differs per provider.
     */
    @POST("anmeldung/facebook")
    Single<UserResult> signInWithFacebook(@Body FacebookLoginRequest request);

    @POST("anmeldung/google")
    Single<UserResult> signInWithGoogle(@Body GoogleLoginRequest request);

    @POST("anmeldung/amazon")
    Single<UserResult> signInWithAmazon(@Body AmazonLoginRequest request);

    // User data and password

    @GET("benutzer")
    Single<User> getUser();

    /**
     * PUT on the path getUser reads, but the answer is a UserResult, not a User.
     */
    @PUT("benutzer")
    Single<UserResult> updateUser(@Body UserRequest request);

    /**
     * Password change and reset both send a UserRequest and receive a PasswordResetResult; change
     * is a PUT beneath "benutzer", reset a POST outside it.
     */
    @PUT("benutzer/passwort")
    Single<PasswordResetResult> changePassword(@Body UserRequest request);

    @POST("passwort/zuruecksetzen")
    Single<PasswordResetResult> resetPassword(@Body UserRequest request);

    // SMS (or e-mail) verification

    @POST("verifizierung")
    Completable requestVerification(@Body RequestVerificationData data);

    /**
     * A Completable call completes on any successful status without decoding a body.
     */
    @POST("verifizierung/eingabe")
    Completable submitVerification(@Body SubmitVerificationData data);

    /** The device's push token, for messages to the signed-in account. */
    @PUT("geraet/push")
    Completable registerPushToken(@Query("token") String token, @Query("anbieter") String provider);

    // Products, prices and vehicles

    @GET("produkte")
    Single<List<Product>> getProducts(@Query("y") double latitude, @Query("x") double longitude);

    /**
     * Same coordinates as getProducts: latitude goes out as "y" and longitude as "x". Doubles pass
     * the JSON string converter, so 48.2 becomes "48.2".
     */
    @GET("produkte/hash")
    Single<ProductHash> getProductHash(@Query("y") double latitude, @Query("x") double longitude);

    /**
     * Retrofit URL-encodes path values, so an id containing "/" stays a single segment as %2F.
     */
    @GET("produkte/{productId}/beschreibung")
    Single<ProductDescriptionPage> getProductDescription(@Path("productId") String productId);

    /**
     * Takes the same NewOrder body as createOrder, at a different path.
     */
    @POST("preisauskunft")
    Single<DistanceInfo> getPriceEstimate(@Body NewOrder order);

    /**
     * A null productId drops produkt_id from the query.
     */
    @GET("fahrzeuge")
    Single<VehiclesResult> getVehicles(@Query("y") double latitude, @Query("x") double longitude,
                                       @Query("produkt_id") String productId);

    // Stations

    @GET("produkte/{productId}/haltestellen")
    Single<List<Station>> getStations(@Path("productId") String productId,
                                      @Query("adresstyp") AddressType addressType);

    /**
     * Each Address is written as JSON object text and URL-encoded into its query value. The date's
     * JSON is a string, so it goes out without quotes, e.g. datum=2024-05-17.
     */
    @GET("produkte/{productId}/haltestellenzeiten")
    Single<List<StationScheduleDateTime>> getStationSchedules(@Path("productId") String productId,
                                                              @Query("adresstyp") AddressType addressType,
                                                              @Query("abfahrt") Address start,
                                                              @Query("ziel") Address destination,
                                                              @Query("datum") LocalDate date);

    // Orders: an update carries option values by option id

    @POST("auftraege")
    Single<Order> createOrder(@Body NewOrder order);

    /**
     * GET on the same path that createOrder posts to.
     */
    @GET("auftraege")
    Single<List<Order>> getOpenOrders();

    /**
     * Same path as getOrderDetails, decoded here into the order package's Order model.
     */
    @GET("auftraege/{orderId}")
    Single<Order> getOrder(@Path("orderId") String orderId);

    /**
     * The payload type argument is Object here; a body that is a TypeProvider is written by
     * RequestConverterFactory with the type arguments it names itself.
     */
    @PUT("auftraege/{orderId}")
    Completable updateOrder(@Path("orderId") String orderId, @Body OrderUpdate<Object> update);

    /**
     * This and the next three updates PUT to sub-paths of the order, each with its own payload
     * type, and report only success or failure.
     */
    @PUT("auftraege/{orderId}/stammfahrer")
    Completable updateFavoriteDriver(@Path("orderId") String orderId, @Body OrderUpdate<FavoriteDriverData> update);

    @PUT("auftraege/{orderId}/storno")
    Completable submitCancellation(@Path("orderId") String orderId, @Body OrderUpdate<SelectedStornoReason> update);

    @PUT("auftraege/{orderId}/nachricht")
    Completable submitMessage(@Path("orderId") String orderId, @Body OrderUpdate<MessageToDriver> update);

    @PUT("auftraege/{orderId}/bewertung")
    Completable sendRating(@Path("orderId") String orderId, @Body OrderUpdate<CriteriaRating> update);

    // Order history

    @GET("auftraege/verlauf")
    Single<List<eu.syrelio.api.model.Order>> getOrderHistory(@Query("status") OrderState state,
                                                              @Query("offset") int offset,
                                                              @Query("limit") int limit);

    /**
     * Fully qualified because the imported Order of the order package takes the simple name; same
     * path as getOrder, decoded into a different model.
     */
    @GET("auftraege/{orderId}")
    Single<eu.syrelio.api.model.Order> getOrderDetails(@Path("orderId") String orderId);

    /**
     * DELETE on the order's own path.
     */
    @DELETE("auftraege/{orderId}")
    Completable deleteOrder(@Path("orderId") String orderId);

    /**
     * POST without a body; only the order id in the path is sent.
     */
    @POST("auftraege/{orderId}/quittung")
    Completable requestReceipt(@Path("orderId") String orderId);

    // Payment methods and settings

    @GET("zahlungsmittel")
    Single<PaymentMethodsResult> getPaymentMethods();

    /**
     * POST on the same path getPaymentMethods reads; the answer is its own result type.
     */
    @POST("zahlungsmittel")
    Single<PaymentMethodPostResult> addPaymentMethod(@Body PaymentMethodRequest request);

    @DELETE("zahlungsmittel/{paymentMethodId}")
    Completable deletePaymentMethod(@Path("paymentMethodId") String paymentMethodId);

    /**
     * The body is the bare SettlementType, written by the Moshi converter unless it is a
     * TypeProvider.
     */
    @PUT("zahlungsmittel/{paymentMethodId}/abrechnungsart")
    Completable updateSettlementType(@Path("paymentMethodId") String paymentMethodId, @Body SettlementType settlementType);

    @GET("zahlungsmittelarten")
    Single<PaymentMethodTypesResult> getPaymentMethodTypes();

    @GET("zahlungseinstellungen")
    Single<PaymentSettings> getPaymentSettings();

    /**
     * Sends and receives the same PaymentSettings type.
     */
    @PUT("zahlungseinstellungen")
    Single<PaymentSettings> updatePaymentSettings(@Body PaymentSettings settings);

    // The payment process of an order

    @POST("auftraege/{orderId}/zahlungsvorgang")
    Single<PaymentProcessResult> startPaymentProcess(@Path("orderId") String orderId);

    /**
     * From here on, calls are addressed by process id rather than order id.
     */
    @GET("zahlungsvorgaenge/{processId}")
    Single<PaymentProcess> getPaymentProcess(@Path("processId") String processId);

    @GET("zahlungsvorgaenge/{processId}/zahlungsmittel")
    Single<PaymentProcessPaymentMethods> getPaymentProcessPaymentMethods(@Path("processId") String processId);

    /**
     * Submitting the pairing code answers with the process as it then stands.
     */
    @POST("zahlungsvorgaenge/{processId}/code")
    Single<PaymentProcess> submitPairingCode(@Path("processId") String processId, @Body PaymentProcessPairingCode code);

    @POST("zahlungsvorgaenge/{processId}/zahlung")
    Single<PaymentResult> pay(@Path("processId") String processId, @Body PaymentRequest request);

    /**
     * Reads only the state of the process rather than the whole PaymentProcess.
     */
    @GET("zahlungsvorgaenge/{processId}/status")
    Single<PaymentProcessState> getPaymentProcessState(@Path("processId") String processId);

    /**
     * DELETE of the process resource; nothing comes back but success or failure.
     */
    @DELETE("zahlungsvorgaenge/{processId}")
    Completable cancelPaymentProcess(@Path("processId") String processId);

    // Bookmarks

    @GET("favoriten")
    Single<List<Bookmark>> getBookmarks();

    @POST("favoriten")
    Single<Bookmark> addBookmark(@Body Bookmark bookmark);

    /**
     * The id goes in the path as well as in whatever the body carries.
     */
    @PUT("favoriten/{bookmarkId}")
    Single<Bookmark> updateBookmark(@Path("bookmarkId") String bookmarkId, @Body Bookmark bookmark);

    @DELETE("favoriten/{bookmarkId}")
    Completable deleteBookmark(@Path("bookmarkId") String bookmarkId);

    @GET("favoriten/kategorien")
    Single<List<BookmarkCategory>> getBookmarkCategories();

    @GET("favoriten/plz")
    Single<List<AllowedZip>> getAllowedZips();

    // Favourite drivers

    @GET("stammfahrer")
    Single<List<FavoriteDriver>> getFavoriteDrivers();

    /**
     * Uses the same FavoriteDriverData payload that updateFavoriteDriver wraps in an OrderUpdate.
     */
    @PUT("stammfahrer/{driverId}")
    Completable renameFavoriteDriver(@Path("driverId") String driverId, @Body FavoriteDriverData data);

    @DELETE("stammfahrer/{driverId}")
    Completable deleteFavoriteDriver(@Path("driverId") String driverId);

    // Help and server dialogs

    @GET("hilfe")
    Single<List<Help>> getHelp(@Query("filter") String filter);

    /**
     * dialogId is a path segment; the answer goes back through sendDialogAnswer.
     */
    @GET("dialoge/{dialogId}")
    Single<DialogData> getDialog(@Path("dialogId") String dialogId);

    /** answer is "YES", "NO" or "LATER". */
    @POST("dialoge/{dialogId}/antwort")
    Completable sendDialogAnswer(@Path("dialogId") String dialogId, @Query("antwort") String answer);

    // Cost centres

    @POST("kostenstellen")
    Observable<CostCenter> createCostCenter(@Body CreateCostCenter costCenter);

    /**
     * An Observable call emits the decoded list once and then completes; its errors are mapped
     * like those of a Single.
     */
    @GET("kostenstellen")
    Observable<List<CostCenter>> getCostCenters();

    /**
     * offset and limit go out as integer text; a null term drops q from the query.
     */
    @GET("kostenstellen/suche")
    Single<List<CostCenter>> searchCostCenters(@Query("q") String term, @Query("offset") int offset,
                                               @Query("limit") int limit);
}
