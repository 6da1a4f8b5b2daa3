/*
 * Screen callbacks for one past order: loading, showing it, progress, and request outcomes.
 */
package eu.syrelio.features.menu.history.detail

import eu.syrelio.api.model.Order

interface HistoryDetailView {
    fun showOrder(order: Order)
    fun showLoading()
    fun onOrderDeleted()
    fun onSendError()
    fun onReceiptSent()
    fun showProgress()
    fun hideProgress()
}
