package eu.syrelio.features.menu.history

import eu.syrelio.App
import eu.syrelio.api.client.taxibackend.RetrofitException
import eu.syrelio.api.client.taxibackend.toBackendError
import eu.syrelio.api.model.Order
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.NewOrder
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.api.model.order.OptionValueString
import eu.syrelio.api.model.order.OrderStatus
import eu.syrelio.api.model.order.SelectedStornoReason
import eu.syrelio.features.main.map.OrderState
import eu.syrelio.features.main.order.OrderCancelPresenterImpl
import eu.syrelio.features.main.order.StornoReasonListener
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.menu.history.detail.HistoryDetailPresenterImpl
import eu.syrelio.features.menu.history.detail.HistoryDetailView
import eu.syrelio.features.menu.history.list.HistoryListPresenterImpl
import eu.syrelio.features.menu.history.list.HistoryListView
import eu.syrelio.features.menu.history.preorder.PreOrderViewModel
import eu.syrelio.forms.FormOption
import eu.syrelio.resource.Resource
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StubBackend.start()
    private val start = HomeStart(app, backend)
    private val api by lazy { app.getTaxiBackendApi() }
    private val stephansplatz = Address.empty().copy(latitude = 48.2085, longitude = 16.3721)
    private val westbahnhof = Address.empty().copy(latitude = 48.1966, longitude = 16.3378)

    @After
    fun stopBackend() = backend.stop()

    private fun order(vararg more: OptionValueString): String = api.createOrder(NewOrder("TAXI",
        listOf(OptionValueAddress("A-ADR", stephansplatz), OptionValueAddress("Z-ADR", westbahnhof)) + more)).blockingGet().id

    /** Asks for the order until the backend has finished the trip (each look moves it on a step). */
    private fun finishedOrder(): String = order().also { id ->
        waitUntil { api.getOrder(id).blockingGet().orderStatus == OrderStatus.FINISHED }
    }

    private fun preOrder(): String = order(OptionValueString("TERMIN", "Date",
        LocalDateTime.now().plusHours(3).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))))

    /** The list view: what it was last shown, and each call by name. */
    private class ListScreen : HistoryListView {
        val calls = ArrayList<String>()
        var orders: List<Order>? = null
        override fun showProgress() { calls += "progress" }
        override fun showProgressHideError() { calls += "progressHideError" }
        override fun hideProgress() { calls += "hideProgress" }
        override fun showConnectionError() { calls += "connectionError" }
        override fun showErrorView() { calls += "errorView" }
        override fun hideAll() { calls += "hideAll" }
        override fun showOrders(orders: List<Order>?) { calls += "orders"; this.orders = orders }
        override fun replaceOrders(orders: List<Order>?) { calls += "replace"; this.orders = orders }
        override fun openOrderDetail(order: Order) {}
    }

    private class DetailScreen : HistoryDetailView {
        var order: Order? = null
        var deleted = false
        var failed = false
        override fun showOrder(order: Order) { this.order = order }
        override fun showLoading() {}
        override fun onOrderDeleted() { deleted = true }
        override fun onSendError() { failed = true }
        override fun onReceiptSent() {}
        override fun showProgress() {}
        override fun hideProgress() {}
    }

    private fun load(state: OrderState, screen: ListScreen = ListScreen()) = screen.also {
        HistoryListPresenterImpl(it, api).apply { setOrderState(state); loadOrders() }
        waitUntil { "hideAll" in it.calls }
    }

    @Test
    fun historyListsTheUsersDoneOrdersAndADetailShowsOne() {
        start.signIn()
        val done = finishedOrder()
        order()

        assertEquals(listOf(done), load(OrderState.DONE).orders!!.map { it.id })

        val detail = DetailScreen()
        HistoryDetailPresenterImpl(detail, api).loadOrder(done)
        assertEquals("S-$done", await { detail.order }.supportId)
    }

    @Test
    fun aPreOrderIsCancelledWithAReasonAndTheListReloads() {
        start.signIn()
        val id = preOrder()
        val order = load(OrderState.PRE_ORDER).orders!!.single()
        val reloaded = ArrayList<String>()
        val cancel = OrderCancelPresenterImpl(object : StornoReasonListener {
            override fun reloadAfterCancel(order: Order, stornoId: String) { reloaded += order.id }
        }, api, app.appComponent!!.getStorage().orderRepository)

        cancel.setOrder(order)
        cancel.prepareCancel(order)
        cancel.cancelOrder(SelectedStornoReason().apply { reasonID = order.stornoOption.reasons.first().id })

        waitUntil { reloaded == listOf(id) }
        assertEquals(OrderStatus.CANCELLED, api.getOrder(id).blockingGet().orderStatus)
        assertEquals("errorView", load(OrderState.PRE_ORDER).calls.last())
    }

    @Test
    fun ordersComePageByPageUntilAShortPage() {
        start.signIn()
        repeat(HistoryListPresenterImpl.PAGE + 1) { preOrder() }
        val screen = ListScreen()
        val presenter = HistoryListPresenterImpl(screen, api).apply { setOrderState(OrderState.PRE_ORDER) }

        presenter.loadOrders()
        waitUntil { screen.orders != null }
        assertEquals(HistoryListPresenterImpl.PAGE, screen.orders!!.size)
        presenter.loadOrders()
        waitUntil { screen.orders!!.size == 1 }
        screen.calls.clear()
        presenter.loadOrders()
        assertEquals(emptyList<String>(), screen.calls)

        presenter.reload()
        waitUntil { "replace" in screen.calls }
        assertEquals(HistoryListPresenterImpl.PAGE, screen.orders!!.size)
    }

    @Test
    fun anUnreachableBackendShowsTheConnectionErrorAndTheErrorView() {
        start.signIn()
        backend.stop()
        val screen = ListScreen()
        HistoryListPresenterImpl(screen, api).apply { setOrderState(OrderState.DONE); loadOrders() }
        waitUntil { "errorView" in screen.calls }
        assertEquals(listOf("progressHideError", "hideProgress", "connectionError", "errorView"), screen.calls)
    }

    @Test
    fun anOpenOrderIsNotDeletedAndTheDetailSaysSo() {
        start.signIn()
        val open = order()
        val detail = DetailScreen()
        HistoryDetailPresenterImpl(detail, api).deleteOrder(open)
        waitUntil { detail.failed }
        assertEquals(false, detail.deleted)
        assertEquals(open, api.getOrder(open).blockingGet().id)
    }

    private fun loaded(viewModel: PreOrderViewModel, id: String): List<FormOption<*>> {
        viewModel.loadOrder(id)
        return await { viewModel.options().blockingFirst().let { if (it is Resource.Success) it.data else null } }
    }

    @Test
    fun aPreOrdersPickupNoteIsChangedAtTheBackend() {
        start.signIn()
        val id = preOrder()
        val viewModel = app.component!!.viewModelFactory.create(PreOrderViewModel::class.java)
        val note = loaded(viewModel, id).filterIsInstance<FormOption.TextOption>().single { it.form.id == "HINWEIS" }

        viewModel.onOptionChanged(note.copy(text = "Gate 2"))

        waitUntil { viewModel.status().blockingFirst() is Resource.Success }
        val options = loaded(viewModel, id)
        assertEquals("Gate 2", options.filterIsInstance<FormOption.TextOption>().single { it.form.id == "HINWEIS" }.text)
    }

    @Test
    fun aPickupTimeTheBackendHoldsFixedIsReportedAsFailed() {
        start.signIn()
        val id = preOrder()
        val viewModel = app.component!!.viewModelFactory.create(PreOrderViewModel::class.java)
        loaded(viewModel, id)
        val before = api.getOrder(id).blockingGet().appointmentTime

        viewModel.onDateSelected(LocalDateTime.now().plusHours(5).withSecond(0).withNano(0))

        val failure = await { viewModel.status().blockingFirst() as? Resource.Failure }
        assertEquals(409, (failure.throwable as RetrofitException).toBackendError()!!.httpCode)
        assertEquals(before, api.getOrder(id).blockingGet().appointmentTime)
    }
}
