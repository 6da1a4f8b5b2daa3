/*
 * Screen side of the order history list: progress and error states, adding or replacing the shown
 * orders, and opening one order's detail.
 */
package eu.syrelio.features.menu.history.list

import eu.syrelio.api.model.Order

interface HistoryListView {
    fun showProgress()
    fun showProgressHideError()
    fun hideProgress()
    fun showConnectionError()
    fun showErrorView()
    fun hideAll()
    fun showOrders(orders: List<@JvmSuppressWildcards Order>?)
    fun replaceOrders(orders: List<@JvmSuppressWildcards Order>?)
    fun openOrderDetail(order: Order)
}
