/*
 * Tests RateOrderViewModel directly, without any screen. Once the order is over, the model loads
 * the criteria "FAHRER" and "FAHRZEUG". A rating given through updateRating is still held in the
 * second element of ratingModel's data after refresh() has run.
 */
package eu.syrelio.features.maps.rating

import eu.syrelio.App
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.CriteriaRating
import eu.syrelio.api.model.order.NewOrder
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.resource.Resource
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RateOrderViewModelTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StubBackend.start()

    @After
    fun stopBackend() = backend.stop()

    /** An order whose ride is over: each look at an order moves it one status on. */
    private fun finishedOrder(): String {
        HomeStart(app, backend).signIn()
        val api = app.getTaxiBackendApi()
        val id = api.createOrder(NewOrder("TAXI", listOf(
            OptionValueAddress("A-ADR", Address.empty().copy(streetName = "Stephansplatz", latitude = 48.2082, longitude = 16.3738))))).blockingGet().id
        repeat(4) { api.getOrder(id).blockingGet() }
        return id
    }

    @Test
    fun aRatingGivenBeforeAReloadIsKept() {
        val orderId = finishedOrder()
        // The view model is built with the app's API and the order id alone.
        val viewModel = RateOrderViewModel(app.getTaxiBackendApi(), orderId)
        // Waits until the ratings have loaded, so the criteria list can be read.
        waitUntil { viewModel.ratingModel.value is Resource.Success }
        assertEquals(listOf("FAHRER", "FAHRZEUG"), viewModel.options.value!!.data!!.ratingCriteriaList.map { it.id })

        viewModel.updateRating(CriteriaRating("FAHRER", 2, "DRIVING"))
        // Refreshes right after the update to check that a reload does not drop the rating already
        // given.
        viewModel.refresh()

        waitUntil { viewModel.ratingModel.value is Resource.Success }
        // Only the criterion that was rated appears in the map, and it keeps its stars and its
        // reason "DIRTY"-style id "DRIVING" unchanged.
        assertEquals(mapOf("FAHRER" to CriteriaRating("FAHRER", 2, "DRIVING")), viewModel.ratingModel.value!!.data!!.second)
    }
}
