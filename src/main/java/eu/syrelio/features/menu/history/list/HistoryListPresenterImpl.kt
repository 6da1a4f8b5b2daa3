/*
 * Keeps the paging position and at most one running request in its own fields, and reports each
 * outcome to the HistoryListView on the main thread. setOrderState must be called before any load,
 * because load reads the lateinit state.
 */
package eu.syrelio.features.menu.history.list

import eu.syrelio.api.client.taxibackend.RetrofitException
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.Order
import eu.syrelio.features.main.map.OrderState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import timber.log.Timber

/**
 * Loads the orders of one [OrderState] page by page: each [loadOrders] asks for the next [PAGE]
 * orders, until the backend answers a shorter page. [reload] starts again from the first page.
 */
class HistoryListPresenterImpl(
    private val view: HistoryListView,
    private val api: TaxiBackendApi
) : HistoryListPresenter {

    private lateinit var state: OrderState
    /**
     * Number of orders shown so far, which is also the offset of the next page.
     */
    private var loaded = 0
    private var complete = false
    /**
     * Starts disposed so the first loadOrders is not blocked; a request that is not disposed means
     * a page is in flight, and doFinally resets it when that page ends.
     */
    private var request: Disposable = Disposables.disposed()

    override fun setOrderState(state: OrderState) {
        this.state = state
    }

    override fun loadOrders() {
        // Ignored while a page is loading or after the last page, so scrolling can call this
        // repeatedly.
        if (complete || !request.isDisposed) return
        if (loaded == 0) view.showProgressHideError() else view.showProgress()
        load(loaded) { orders -> view.showOrders(orders) }
    }

    override fun reload() {
        // Cancelling first keeps a late answer from the old offset from being added to the new
        // list; complete stays unchanged until the first page answers.
        request.dispose()
        view.showProgressHideError()
        load(0) { orders -> view.replaceOrders(orders) }
    }

    private fun load(offset: Int, show: (List<Order>) -> Unit) {
        request = api.getOrderHistory(state, offset, PAGE)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { request = Disposables.disposed() }
            .subscribe({ orders ->
                loaded = offset + orders.size
                // A page shorter than PAGE ends paging. For example, offset 40 and 7 orders give
                // loaded 47 and complete true, while a full page of 20 leaves more to load.
                complete = orders.size < PAGE
                view.hideAll()
                // An empty first page shows the error view instead of an empty list. For a later
                // page, loaded is at least offset and so above 0, so only the first page can reach
                // the error view here.
                if (loaded == 0) view.showErrorView() else show(orders)
            }, { error ->
                Timber.e(error)
                view.hideProgress()
                if ((error as? RetrofitException)?.kind == RetrofitException.ErrorKind.NETWORK) view.showConnectionError()
                // A failed first page shows the error view. A failed later page keeps the rows
                // already shown, and because loaded and complete stay unchanged, the next
                // loadOrders asks for the same offset again.
                if (offset == 0) view.showErrorView()
            })
    }

    override fun openOrder(order: Order) {
        view.openOrderDetail(order)
    }

    companion object {
        const val PAGE = 20
    }
}
