/*
 * Checks the app's own Moshi instance, taken from the App component, against backend JSON. Fixture
 * files under /backend on the test classpath are decoded, encoded again and decoded a second time,
 * and both decoded values must be equal. Further tests cover the fallback of the HexColor
 * qualifier, the wire form of a new order's option values and the decoding of a directions answer.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import eu.syrelio.App
import eu.syrelio.api.model.HexColor
import eu.syrelio.features.maps.Position
import eu.syrelio.maps.api.GoogleRouting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class BackendJsonTest {

    private val moshi: Moshi = (RuntimeEnvironment.getApplication() as App).component!!.moshi

    /**
     * If the fixture is missing from the classpath, the !! throws and the test fails at once.
     */
    private fun resource(name: String) = javaClass.getResource("/backend/$name")!!.readText()

    /**
     * The round trip relies on the models' equals, so a field that toJson drops or writes in
     * another form makes the two decoded values differ.
     */
    private fun <T> roundTrip(adapter: JsonAdapter<T>, json: String): T {
        val decoded = adapter.fromJson(json)!!
        assertEquals(decoded, adapter.fromJson(adapter.toJson(decoded)))
        return decoded
    }

    @Test
    fun orderDecodesIntoTheModelsAndEncodesBackToTheSameValues() {
        val order = roundTrip(moshi.adapter(Order::class.java), resource("order.json"))

        assertEquals(LocalDateTime.of(2024, 5, 17, 14, 30), order.appointmentTime)
        assertEquals(LocalDateTime.of(2024, 5, 17, 14, 21, 5), order.carPosition!!.timestamp)
        assertEquals(0xFFFFC400.toInt(), order.productColor)
        assertNull(order.productTextColor)
        assertEquals(OrderStatus.APPROACHING, order.orderStatus)
        // Index 1 of the top-level options is expected to be the list option, shown as a step.
        val seats = order.options[1] as OptionList
        assertEquals(listOf("child", "booster"), seats.value)
        assertEquals(OptionView.STEP, seats.view)
        // the nested options count, the unknown one reads as null
        assertEquals(listOf("DOG", "SEATS", "NOTE"), order.allOptions.take(3).map { it.id }.toList())
        assertNull(order.allOptions.last())
        assertEquals("Ring twice", (order.allOptions.elementAt(2) as OptionTextField).value)
        assertEquals("Hauptstrasse 12", order.startAddress.streetLine)
    }

    @Test
    fun productsDecodeWithTheirOptionsAndEncodeBack() {
        val type = Types.newParameterizedType(List::class.java, Product::class.java)
        val product = roundTrip(moshi.adapter<List<Product>>(type), resource("products.json")).single()

        assertEquals(OrderMode.AVAILABLE, product.mode)
        assertEquals(0x80FFC400.toInt(), product.productColor)
        assertEquals(0xFF212121.toInt(), product.buttonCaptions.color)
        assertEquals(listOf("DOG", "PAY"), product.allOptions.map { it.id }.toList())
        assertEquals(listOf("PAY"), product.mandatoryOptions.map { it.id }.toList())
        assertEquals("cash", (product.options.single() as OptionPayment).value.paymentMethodID)
    }

    @Test
    fun unreadableColoursFallBackToNone() {
        // Asking for Int qualified with HexColor makes the qualifier's adapter read the string.
        val adapter = moshi.adapter<Int>(Int::class.java, HexColor::class.java)
        assertEquals(HexColor.NONE, adapter.fromJson("\"red\""))
        // The three-digit short form is rejected as well and falls back to NONE.
        assertEquals(HexColor.NONE, adapter.fromJson("\"#FFF\""))
        // NONE is written back as an empty string.
        assertEquals("\"\"", adapter.toJson(HexColor.NONE))
    }

    @Test
    fun orderValuesAreWrittenByTheirOwnClass() {
        val schedule = StationScheduleDateTime("", "Main station", LocalDateTime.of(2024, 5, 17, 9, 0), "T-9")
        val newOrder = NewOrder(
            "TAXI",
            listOf(
                OptionValueSchedule("ABFAHRT", schedule),
                OptionValueStringList("SEATS", OptionItemsFactory.TYPE_LIST, listOf("child", "booster")),
                OptionValueBoolean("DOG", OptionItemsFactory.TYPE_CHECKBOX, true)
            )
        )

        // The string pins the field names and their order. Each option is written by its own
        // class: the list as its values joined by a pipe, the boolean as JSON true, and the
        // schedule by its last constructor value.
        assertEquals(
            "{\"product_id\":\"TAXI\",\"eingaben\":[" +
                "{\"id\":\"ABFAHRT\",\"typ\":\"StationSchedule\",\"wert\":\"T-9\"}," +
                "{\"id\":\"SEATS\",\"typ\":\"Liste\",\"wert\":\"child|booster\"}," +
                "{\"id\":\"DOG\",\"typ\":\"Checkbox\",\"wert\":true}]}",
            moshi.adapter(NewOrder::class.java).toJson(newOrder)
        )
    }

    @Test
    fun directionsDecodeTheLegsAndThePolyline() {
        val json = """{"status": "OK", "routes": [{"legs": [{"duration": {"value": 754, "text": "13 mins"},
            "distance": {"value": 9120, "text": "9.1 km"}}], "overview_polyline": {"points": "_p~iF~ps|U_ulLnnqC_mqNvxq`@"}}]}"""
        val adapter = moshi.adapter(GoogleRouting::class.java)
        val decoded = adapter.fromJson(json)!!

        // The same checks run on the direct decode and on a decode of its re-encoding, so the legs
        // and points must also survive toJson.
        for (route in listOf(decoded, adapter.fromJson(adapter.toJson(decoded))!!).map { it.routes.single() }) {
            assertEquals(754, route.routeLegs.single().duration)
            assertEquals(9120, route.routeLegs.single().distance)
            assertEquals(listOf(Position(38.5, -120.2), Position(40.7, -120.95), Position(43.252, -126.453)), route.points)
        }
    }
}
