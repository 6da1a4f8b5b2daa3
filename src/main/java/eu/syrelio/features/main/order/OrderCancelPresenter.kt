/*
 * Cancelling takes three calls in order: setOrder, then prepareCancel, then cancelOrder with the
 * reason the user chose.
 */
package eu.syrelio.features.main.order

import eu.syrelio.api.model.Order
import eu.syrelio.api.model.order.SelectedStornoReason

interface OrderCancelPresenter {
    fun setOrder(order: Order)
    fun prepareCancel(order: Order)
    fun cancelOrder(reason: SelectedStornoReason)
}
