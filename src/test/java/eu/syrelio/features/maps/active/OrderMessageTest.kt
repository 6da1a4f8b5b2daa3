/*
 * Tests OrderMessageActivity: after signing in, an order is created on the StubBackend and read
 * again to get its driver-contact option. The activity is then opened with the order id and that
 * option, a message is chosen from the suggestions or typed, and sent. Each test checks that the
 * activity finishes and that the backend recorded exactly the text that was sent.
 */
package eu.syrelio.features.maps.active

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.R
import eu.syrelio.App
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.NewOrder
import eu.syrelio.api.model.order.OptionContact
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.messagesOf
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OrderMessageTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StubBackend.start()
    private val start = HomeStart(app, backend)

    @After
    fun stopBackend() = backend.stop()

    /** Ann's order with a taxi on its way, and the option to contact its driver. */
    private fun orderWithDriver(): Pair<String, OptionContact> {
        start.signIn()
        val api = app.getTaxiBackendApi()
        val order = api.createOrder(NewOrder("TAXI", listOf(
            OptionValueAddress("A-ADR", address("Stephansplatz", 48.2082, 16.3738)),
            OptionValueAddress("Z-ADR", address("Flughafenstraße", 48.1103, 16.5697))))).blockingGet()
        // The order is fetched again because its options, including the contact option, come from
        // getOrder; single() throws unless exactly one OptionContact is present.
        val assigned = api.getOrder(order.id).blockingGet()
        return order.id to assigned.options.filterIsInstance<OptionContact>().single()
    }

    private fun address(street: String, latitude: Double, longitude: Double) =
        Address.empty().copy(streetName = street, latitude = latitude, longitude = longitude)

    /**
     * setup() drives the activity through its lifecycle, so its views exist when the test reads
     * them.
     */
    private fun open(orderId: String, option: OptionContact) =
        Robolectric.buildActivity(OrderMessageActivity::class.java, OrderMessageActivity.createIntent(app, orderId, option)).setup().get()

    @Test
    fun aSuggestedMessageReachesTheDriver() {
        val (orderId, option) = orderWithDriver()
        val activity = open(orderId, option)
        val send = activity.findViewById<View>(R.id.action_send)
        // Send stays disabled until a suggestion is picked or text is typed.
        assertFalse(send.isEnabled)

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The RecyclerView only creates row views when it is measured and laid out; giving it
        // 1000x2000 bounds lets findViewHolderForAdapterPosition return a row.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        send.performClick()

        waitUntil { activity.isFinishing }
        // messagesOf lists what the stub received for the order, so exactly one message must have
        // been sent.
        assertEquals(listOf("I'll be there in 2 minutes"), backend.messagesOf(orderId))
    }

    @Test
    fun typedTextIsSentAsItIs() {
        val (orderId, option) = orderWithDriver()
        val activity = open(orderId, option)

        activity.findViewById<EditText>(R.id.input).setText("Blue jacket, by the fountain")
        activity.findViewById<View>(R.id.action_send).performClick()

        waitUntil { activity.isFinishing }
        // The typed text must reach the backend unchanged, as the single message.
        assertEquals(listOf("Blue jacket, by the fountain"), backend.messagesOf(orderId))
    }
}
