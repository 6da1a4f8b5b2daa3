package eu.syrelio.features.main.order

import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.Order
import eu.syrelio.api.model.order.OrderUpdate
import eu.syrelio.api.model.order.SelectedStornoReason
import eu.syrelio.data.local.OrderRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * Cancels one order with the reason the user picked: the reason goes to the order's cancel option
 * at the backend, then [listener] reloads.
 */
class OrderCancelPresenterImpl(
    private val listener: StornoReasonListener,
    private val api: TaxiBackendApi,
    private val repository: OrderRepository
) : OrderCancelPresenter {

    private var order: Order? = null
    private var stornoId: String? = null

    override fun setOrder(order: Order) {
        this.order = order
    }

    /** Keeps the id of the order's cancel option, which the cancellation is sent to. */
    override fun prepareCancel(order: Order) {
        stornoId = order.stornoOption?.id
    }

    override fun cancelOrder(reason: SelectedStornoReason) {
        val order = order ?: return
        val stornoId = stornoId ?: return
        api.submitCancellation(order.id, OrderUpdate.ofValue(stornoId, reason, SelectedStornoReason::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener.reloadAfterCancel(order, stornoId) }, { Timber.e(it); listener.showConnectionError() })
    }
}
