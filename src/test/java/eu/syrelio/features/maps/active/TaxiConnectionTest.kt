package eu.syrelio.features.maps.active

import android.widget.TextView
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.NewOrder
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.maps.MapsActivity
import eu.syrelio.features.maps.UserMapFragment
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TaxiConnectionTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StubBackend.start()
    private val start = HomeStart(app, backend)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aTaxiWithoutConnectionIsShownWithoutLivePosition() {
        start.signIn()
        val orderId = app.getTaxiBackendApi().createOrder(NewOrder("TAXI", listOf(
            OptionValueAddress("A-ADR", Address.empty().copy(streetName = "Stephansplatz", latitude = 48.2082, longitude = 16.3738))))).blockingGet().id
        backend.setTaxiConnected(orderId, false)

        val home = (start.launch().get() as MapsActivity).supportFragmentManager.findFragmentById(R.id.user_map) as UserMapFragment
        val screen = await { home.childFragmentManager.findFragmentById(R.id.content) as? ActiveOrderFragment }

        val message = screen.requireView().findViewById<TextView>(R.id.notification_message)
        waitUntil { message.text.contains("(no live position)") }
    }
}
