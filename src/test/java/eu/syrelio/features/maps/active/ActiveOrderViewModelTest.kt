/*
 * Tests OrderViewModel alone, without any screen, against the StubBackend: one test follows an
 * order's status changes through orderData until it finishes, and the other checks that a failed
 * reload keeps the last order data it loaded.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.App
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.NewOrder
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.api.model.order.OrderStatus
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.resource.Resource
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ActiveOrderViewModelTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StubBackend.start()

    @After
    fun stopBackend() = backend.stop()

    private fun order(): String {
        HomeStart(app, backend).signIn()
        return app.getTaxiBackendApi().createOrder(NewOrder("TAXI", listOf(
            OptionValueAddress("A-ADR", Address.empty().copy(streetName = "Stephansplatz", latitude = 48.2082, longitude = 16.3738)),
            OptionValueAddress("Z-ADR", Address.empty().copy(streetName = "Praterstern", latitude = 48.2188, longitude = 16.3925))))).blockingGet().id
    }

    @Test
    fun theOrderIsFollowedByItselfUntilTheRideIsDone() {
        val orderId = order()
        // Built directly from the backend API and the order id, without a screen.
        val viewModel = OrderViewModel(app.getTaxiBackendApi(), orderId)
        val seen = mutableListOf<OrderStatus>()
        // A status is recorded only when it differs from the last one seen, so repeated updates
        // with the same status give one entry: APPROACHING, APPROACHING, AT_PICKUP becomes
        // [APPROACHING, AT_PICKUP].
        viewModel.orderData.subscribe { state ->
            state.order.data?.orderStatus?.takeIf { it != seen.lastOrNull() }?.let { seen += it }
        }

        // The first reload starts the loading; the later statuses arrive without further calls.
        viewModel.reload()

        waitUntil(40_000) { seen.lastOrNull() == OrderStatus.FINISHED }
        assertEquals(listOf(OrderStatus.APPROACHING, OrderStatus.AT_PICKUP, OrderStatus.EN_ROUTE, OrderStatus.FINISHED), seen)
        assertTrue(viewModel.orderData.value.order.data!!.showRating)
    }

    @Test
    fun aFailedReloadKeepsTheOrderShown() {
        val orderId = order()
        val viewModel = OrderViewModel(app.getTaxiBackendApi(), orderId)
        viewModel.reload()
        waitUntil { viewModel.orderData.value.order is Resource.Success }
        val shown = viewModel.orderData.value.order.data

        // With the backend stopped, the next reload can only fail.
        backend.stop()
        viewModel.reload()

        waitUntil { viewModel.orderData.value.order is Resource.Failure }
        // The Failure resource still carries the data from the last success, so the shown order is
        // kept.
        assertEquals(shown, viewModel.orderData.value.order.data)
    }
}
