/*
 * Tests the order confirmation screen end to end under Robolectric, with a stub backend and a
 * signed-in user. The test fills the home screen's OrderFragment view model with a pickup and a
 * destination and waits for a product. It then opens the confirmation for that order and checks
 * that its list shows the product and options. Pressing order must finish the screen with a result
 * that names an order the backend created with the TAXI product.
 */
package eu.syrelio.features.order.confirmation

import android.widget.Button
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.maps.order.OrderFragment
import eu.syrelio.stubs.backend.texts
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import eu.syrelio.stubs.backend.productOf
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderConfirmationTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StubBackend.start()
    /**
     * Signs in at construction, so every test starts with a session whose user id the confirmation
     * intent reads.
     */
    private val home = HomeStart(app, backend).also { it.signIn() }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun theConfirmationListsTheOrdersOptionsAndSendsIt() {
        val activity = home.launch().get() as FragmentActivity
        // The OrderFragment is a child of one of the activity's fragments, so the search goes one
        // level down and waits until it exists.
        val order = await { activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<OrderFragment>().firstOrNull() }
        order.viewModel.setPickupAddress(Address.empty().copy(latitude = 48.2085, longitude = 16.3721, streetName = "Stephansplatz"))
        order.viewModel.setAddress("Z-ADR", OptionValueAddress("Z-ADR", Address.empty().copy(latitude = 48.1852, longitude = 16.3766, streetName = "Hauptbahnhof")))
        // The confirmation needs a product, which the view model sets only after both addresses
        // are in.
        await { order.viewModel.orderDataState.value!!.data?.product }

        val confirmation = Robolectric.buildActivity(OrderConfirmationActivity::class.java,
                OrderConfirmationActivity.newIntent(activity, app.component!!.sessionStore.getUserId()!!, order.orderId())).setup().get()
        val list = confirmation.findViewById<RecyclerView>(R.id.recycler_view)
        // The header with the product and the order's options.
        waitUntil {
            // Measures and lays out the list by hand on every poll, in a 1000 by 4000 box, so its
            // rows get bound and their texts can be read.
            list.measure(0, 0)
            list.layout(0, 0, 1000, 4000)
            list.texts().containsAll(listOf("Taxi", "Child seat", "Note for the driver"))
        }

        confirmation.findViewById<Button>(R.id.action_order).performClick()
        waitUntil { confirmation.isFinishing }
        assertEquals(36, shadowOf(confirmation).resultCode)
        // The result carries the id of the order the backend created, and the backend must have
        // stored it with the TAXI product.
        val orderId = shadowOf(confirmation).resultIntent.getStringExtra("order_id")!!
        assertEquals("TAXI", backend.productOf(orderId))
    }
}
