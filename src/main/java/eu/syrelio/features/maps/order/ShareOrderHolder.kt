package eu.syrelio.features.maps.order

/**
 * Keeps an order while the user signs up or confirms the phone number, and gives it back once:
 * its steps, its draft and whether invites are allowed.
 */
class ShareOrderHolder {

    private var saved: Triple<List<OrderStep>, OrderDraft, Boolean>? = null

    /** The saved order, taken out: a second read gives null. */
    val sharedOrder: Triple<List<OrderStep>, OrderDraft, Boolean>?
        get() = saved.also { saved = null }

    fun save(steps: List<OrderStep>, data: OrderDraft, canInvite: Boolean) {
        saved = Triple(steps, data, canInvite)
    }
}
