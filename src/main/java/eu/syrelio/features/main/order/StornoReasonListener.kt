package eu.syrelio.features.main.order

import eu.syrelio.api.model.Order

/** Told when the backend has taken a cancellation, or could not be reached for it. */
interface StornoReasonListener {
    fun reloadAfterCancel(order: Order, stornoId: String)
    fun showConnectionError()
}
