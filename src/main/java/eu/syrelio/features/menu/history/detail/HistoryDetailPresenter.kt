/*
 * Operations on one past order: load, delete, request its invoice, and detach.
 */
package eu.syrelio.features.menu.history.detail

import eu.syrelio.api.model.order.OptionBill

interface HistoryDetailPresenter {
    fun loadOrder(orderId: String)
    fun deleteOrder(orderId: String)
    fun requestInvoice(option: OptionBill?, orderId: String)
    fun detach()
}
