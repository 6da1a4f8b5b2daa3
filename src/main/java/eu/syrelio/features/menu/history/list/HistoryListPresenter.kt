/*
 * What the history list screen asks of its presenter: pick a state, load the next page, reload,
 * and open an order.
 */
package eu.syrelio.features.menu.history.list

import eu.syrelio.api.model.Order
import eu.syrelio.features.main.map.OrderState

interface HistoryListPresenter {
    fun setOrderState(state: OrderState)
    fun loadOrders()
    fun reload()
    fun openOrder(order: Order)
}
