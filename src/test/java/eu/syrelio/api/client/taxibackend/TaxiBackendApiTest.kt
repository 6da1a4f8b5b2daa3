/*
 * Exercises the app's TaxiBackendApi end to end against a StubBackend that is started fresh before
 * each test and stopped after it. The API is taken from App after its server-url store is pointed
 * at the stub, so requests run through the app's own client, Moshi and error handling; every call
 * is made blocking. The tests cover decoding an order and taking the session token from sign-in.
 * They also check that HTTP and network failures become RetrofitException, that the client starts
 * the blocked-server and update screens, and that query values go out as JSON.
 */
package eu.syrelio.api.client.taxibackend

import android.widget.TextView
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.Station
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.AddressType
import eu.syrelio.api.model.order.AppointmentType
import eu.syrelio.api.model.order.NewOrder
import eu.syrelio.api.model.order.OptionPayment
import eu.syrelio.api.model.order.OptionStorno
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.api.model.order.OrderStatus
import eu.syrelio.api.model.signup.SignUpData
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.api.model.signup.UserRequest
import eu.syrelio.features.login.serverblocked.ServerBlockedActivity
import eu.syrelio.features.update.UpdateActivity
import eu.syrelio.storage.SessionStore
import eu.syrelio.stubs.backend.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class TaxiBackendApiTest {

    private lateinit var backend: StubBackend
    private lateinit var api: TaxiBackendApi
    /**
     * This is a getter, so each access creates a new SessionStore on the application instead of
     * keeping one instance.
     */
    private val sessionStore get() = SessionStore(RuntimeEnvironment.getApplication())

    private val stephansplatz = address("Stephansplatz", 48.2082, 16.3738)
    private val airport = address("Flughafenstraße", 48.1103, 16.5697)

    @Before
    fun startBackend() {
        backend = StubBackend.start()
        // The API is created only after start, because the stub's url is known only once it is
        // running.
        api = createApi(backend.url())
    }

    @After
    fun stopBackend() = backend.stop()

    /** The app's API for the given server; the one place to switch to the App. */
    private fun createApi(serverUrl: String): TaxiBackendApi {
        val app = RuntimeEnvironment.getApplication() as App
        // The url is written before getTaxiBackendApi is called, so the API is fetched with the
        // stub's address already in place.
        app.component!!.serverUrlStore.serverUrl = serverUrl
        return app.getTaxiBackendApi()
    }

    @Test
    fun anOrderFromTheBackendDecodesThroughTheAppsMoshi() {
        // The user is registered first, then an order is created and read back by the id it was
        // given.
        register()
        val id = api.createOrder(trip(stephansplatz, airport)).blockingGet().id

        val order = api.getOrder(id).blockingGet()

        assertEquals(OrderStatus.APPROACHING, order.orderStatus)
        assertEquals(AppointmentType.NOW, order.appointmentType)
        // In Kotlin, 0xFFFFC400 is a Long literal because it exceeds Int.MAX_VALUE; toInt keeps
        // the low 32 bits, which gives the negative Int the field is compared with.
        assertEquals(0xFFFFC400.toInt(), order.productColor)
        assertEquals("Stephansplatz", order.startAddress.streetName)
        // The 1e-9 tolerance absorbs floating-point rounding across the JSON encoding.
        assertEquals(16.5697, order.destinationAddress!!.longitude, 1e-9)
        assertNotNull(order.appointmentTime)
        assertNotNull(order.carPosition!!.timestamp)
        assertEquals("BAR", order.options.filterIsInstance<OptionPayment>().single().value.paymentMethodID)
        assertTrue(order.options.filterIsInstance<OptionStorno>().single().reasons.isNotEmpty())
    }

    @Test
    fun aSignInHandsOutTheSessionThatAnOrderIsCreatedWith() {
        register()
        // Clearing the token after registering makes the sign-in the only source of the session
        // that createOrder then uses.
        sessionStore.token = null

        val user = api.signIn(credentials("ann@example.com", "secret1")).blockingGet().userData
        val order = api.createOrder(trip(stephansplatz, airport)).blockingGet()

        assertEquals("ann@example.com", user.email)
        assertNotNull(sessionStore.token)
        assertEquals("Stephansplatz", order.startAddress.streetName)
        // The open orders must be exactly the one order just created.
        assertEquals(listOf(order.id), api.getOpenOrders().blockingGet().map { it.id })
    }

    @Test
    fun anErrorAnswerReachesTheCallerWithItsBackendError() {
        register()

        // blockingGet rethrows the error the call failed with, so assertThrows receives the
        // RetrofitException itself.
        val error = assertThrows(RetrofitException::class.java) {
            api.signIn(credentials("ann@example.com", "wrong")).blockingGet()
        }

        assertEquals(RetrofitException.ErrorKind.HTTP, error.kind)
        val backendError = error.toBackendError()!!
        // A wrong password is expected to carry error code 10 and HTTP 401, and the exception's
        // message is the backend's error text.
        assertEquals(10, backendError.errorCode)
        assertEquals(401, backendError.httpCode)
        assertEquals(backendError.errorText, error.message)
    }

    @Test
    fun anUnreachableServerIsANetworkErrorWithoutBackendError() {
        // With the stub stopped, nothing listens at the url, so the failure is a network error and
        // there is no backend body to convert.
        backend.stop()

        val error = assertThrows(RetrofitException::class.java) { api.getOpenOrders().blockingGet() }

        assertEquals(RetrofitException.ErrorKind.NETWORK, error.kind)
        assertNull(error.toBackendError())
    }

    @Test
    fun aServerThatBlocksTheClientOpensItsNoticeWithTheBackendsText() {
        backend.block("Closed for maintenance until 6:00.")

        assertThrows(RetrofitException::class.java) { api.getOpenOrders().blockingGet() }

        // The client starts the notice activity on the application; the test rebuilds that
        // activity from the started intent to read the text it shows.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val notice = Robolectric.buildActivity(ServerBlockedActivity::class.java, started).setup().get()
        assertEquals("Closed for maintenance until 6:00.", notice.findViewById<TextView>(R.id.tvError).text)
    }

    @Test
    fun aServerThatAsksForAnUpdateOpensTheUpdateScreen() {
        backend.requireUpdate()

        assertThrows(RetrofitException::class.java) { api.getOpenOrders().blockingGet() }

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(UpdateActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun queryValuesGoOutAsTheirJson() {
        // Every returned departure must fall on this date and end with the start station's name,
        // which shows the query values reached the stub as they were sent.
        val date = LocalDate.now().plusDays(1)
        val start = Address(Station("S2", "Wien Mitte", 48.2066, 16.3845))
        val destination = Address(Station("S5", "Flughafen Wien", 48.1210, 16.5630))

        val departures = api.getStationSchedules("TAXI", AddressType.START, start, destination, date).blockingGet()

        assertTrue(departures.isNotEmpty())
        assertTrue(departures.all { it.date.toLocalDate() == date && it.name.endsWith("Wien Mitte") })
    }

    private fun register() {
        val user = UserData().apply {
            firstName = "Ann"
            lastName = "Lee"
            email = "ann@example.com"
            setPassword("secret1")
        }
        api.register(SignUpData().apply { userData = user }).blockingGet()
    }

    private fun credentials(email: String, password: String) = UserRequest().apply {
        setUserData(UserData().apply {
            this.email = email
            setPassword(password)
        })
    }

    /**
     * Start and destination go in as address options with the ids A-ADR and Z-ADR; the tests read
     * the first back as the order's start address.
     */
    private fun trip(start: Address, destination: Address) =
        NewOrder("TAXI", listOf(OptionValueAddress("A-ADR", start), OptionValueAddress("Z-ADR", destination)))

    /**
     * An empty Address is copied, with only the street and the coordinates changed.
     */
    private fun address(street: String, latitude: Double, longitude: Double) =
        Address.empty().copy(streetName = street, latitude = latitude, longitude = longitude)
}
