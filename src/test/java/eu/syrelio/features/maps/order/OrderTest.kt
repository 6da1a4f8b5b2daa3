package eu.syrelio.features.maps.order

import eu.syrelio.App
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.maps.OrderUseCase
import eu.syrelio.features.maps.ConditionsNotSatisfiedException
import eu.syrelio.resource.Resource
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OrderTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StubBackend.start()
    private val start = HomeStart(app, backend)
    private val stephansplatz = Address.empty().copy(latitude = 48.2085, longitude = 16.3721)
    private val westbahnhof = Address.empty().copy(latitude = 48.1966, longitude = 16.3378)

    @After
    fun stopBackend() = backend.stop()

    private fun viewModel() = app.component!!.viewModelFactory.create(OrderViewModel::class.java)

    private fun productsAt(viewModel: OrderViewModel, address: Address): ProductSelection {
        viewModel.setPickupAddress(address)
        return await { viewModel.products().blockingFirst().let { if (it is Resource.Success) it.data else null } }
    }

    @Test
    fun anOrderWithStartDestinationAndProductIsSentAndTheBackendHoldsIt() {
        start.signIn()
        val viewModel = viewModel()
        productsAt(viewModel, stephansplatz)
        viewModel.selectProduct("TAXI")
        viewModel.setAddress("Z-ADR", OptionValueAddress("Z-ADR", westbahnhof))

        val draft = viewModel.orderDataState.value!!.data!!
        val sent = app.component!!.orderUseCase(OrderUseCase.Data(draft.product!!, draft.options))
            .filter { it is Resource.Success }.blockingFirst().data!!

        val held = app.getTaxiBackendApi().getOrder(sent.id).blockingGet()
        assertEquals(stephansplatz.latitude, held.startAddress.latitude, 1e-6)
        assertEquals(westbahnhof.longitude, held.destinationAddress!!.longitude, 1e-6)
        assertEquals(listOf(sent.id), app.getTaxiBackendApi().getOpenOrders().blockingGet().map { it.id })
    }

    @Test
    fun aProductThatNeedsAVerifiedPhoneIsNotSentForAnUnverifiedUser() {
        start.signIn()
        val viewModel = viewModel()
        productsAt(viewModel, stephansplatz)
        viewModel.selectProduct("GROSSRAUM")

        val draft = viewModel.orderDataState.value!!.data!!
        val result = app.component!!.orderUseCase(OrderUseCase.Data(draft.product!!, draft.options))
            .onErrorReturn { Resource.Failure(it) }.blockingLast()

        assertTrue((result as Resource.Failure).error is ConditionsNotSatisfiedException)
        assertTrue(app.getTaxiBackendApi().getOpenOrders().blockingGet().isEmpty())
    }

    @Test
    fun aNewStartAsksForTheProductsAgainAndKeepsTheChosenOne() {
        start.signIn()
        val viewModel = viewModel()
        productsAt(viewModel, stephansplatz)
        viewModel.selectProduct("GROSSRAUM")

        viewModel.setPickupAddress(westbahnhof)
        val again = await { viewModel.products().blockingFirst().let { if (it is Resource.Success) it.data else null } }

        assertEquals("GROSSRAUM", again.selectedId)
        assertEquals(westbahnhof, viewModel.currentTrip.start.address)
    }

    @Test
    fun aStationIsTheTripsStartOverTheStartAddressAndClearingKeepsOnlyTheStart() {
        val viewModel = viewModel()
        viewModel.setAddress("A-ADR", OptionValueAddress("A-ADR", stephansplatz))
        viewModel.setAddress("Z-ADR", OptionValueAddress("Z-ADR", westbahnhof))
        viewModel.setStation(OptionValueAddress("A-HST", westbahnhof.copy(stationId = "H1", stationName = "Westbahnhof")))

        assertEquals("H1", (viewModel.currentTrip.start as Waypoint.StationPoint).station.id)

        viewModel.clearOrder()
        assertEquals(Waypoint.AddressPoint(stephansplatz), viewModel.currentTrip.start)
        assertEquals(Waypoint.AddressPoint(null), viewModel.currentTrip.destination)
    }
}
