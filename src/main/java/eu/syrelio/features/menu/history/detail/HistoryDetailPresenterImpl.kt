/*
 * Loads a past order, deletes it or asks for its receipt through the backend, and handles each
 * result on the main thread. Every subscription goes into one CompositeDisposable. Because detach
 * clears it rather than disposing it, pending calls are cancelled and the presenter can still take
 * new requests.
 */
package eu.syrelio.features.menu.history.detail

import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.order.OptionBill
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/** One past order from the backend; it can be deleted, and its receipt sent by e-mail. */
class HistoryDetailPresenterImpl(
    private val view: HistoryDetailView,
    private val api: TaxiBackendApi
) : HistoryDetailPresenter {

    private val disposables = CompositeDisposable()

    override fun loadOrder(orderId: String) {
        view.showLoading()
        disposables.add(api.getOrderDetails(orderId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(view::showOrder) { error ->
                Timber.e(error)
                // A failed load reports through onSendError, the same callback as a failed delete
                // or receipt request.
                view.onSendError()
            })
    }

    override fun deleteOrder(orderId: String) {
        send(api.deleteOrder(orderId), view::onOrderDeleted)
    }

    /** An order that offers no receipt ([option] null) sends nothing. */
    override fun requestInvoice(option: OptionBill?, orderId: String) {
        if (option == null) return
        send(api.requestReceipt(orderId), view::onReceiptSent)
    }

    /**
     * Shared by delete and receipt: progress is hidden on both outcomes, before done or the error
     * callback runs.
     */
    private fun send(request: Completable, done: () -> Unit) {
        view.showProgress()
        disposables.add(request.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.hideProgress()
                done()
            }, { error ->
                Timber.e(error)
                view.hideProgress()
                view.onSendError()
            }))
    }

    override fun detach() {
        disposables.clear()
    }
}
