/*
 * Backs a RecyclerView of orders that grows page by page through addOrders and shrinks through
 * removeOrder, each change announced with the matching notify call. A sectioned header list asks
 * sectionAt for each position's section, which groups orders by the month and year of their
 * pick-up time and totals that month. Row taps go to the OrderActionListener, to the pre-order or
 * the normal callback depending on the mode. setPreOrderMode can only switch the mode on and
 * notifies nothing, so it takes effect only for rows bound after it is called.
 */
package eu.syrelio.features.menu.history.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.R
import eu.syrelio.api.model.Order
import eu.syrelio.api.model.OrderGroup
import eu.syrelio.common.AmountFormatter
import eu.syrelio.common.DateFormatter
import eu.syrelio.common.recycler.HeaderAdapter
import org.threeten.bp.format.DateTimeFormatter

/**
 * A row per order (time, route, total); the months of the pick-up times are the sections, with
 * the month's total. In pre-order mode a row can be cancelled and its total is left out.
 */
class HistoryListAdapter(private val context: Context) : RecyclerView.Adapter<HistoryListAdapter.ViewHolder>(),
    HeaderAdapter.Sections<OrderGroup> {

    interface OrderActionListener {
        fun onOrderClicked(order: Order)
        fun onPreOrderClicked(order: Order)
        fun onCancelClicked(order: Order)
    }

    /**
     * Orders in the order they were added; an index in this list is the adapter position.
     */
    private val orders = ArrayList<Order>()
    private var preOrderMode = false
    private var listener: OrderActionListener? = null

    fun setPreOrderMode() {
        preOrderMode = true
    }

    fun setOrderActionListener(listener: OrderActionListener) {
        this.listener = listener
    }

    /**
     * Appends after the current last row, so the notified range starts at the old size; for
     * example, 20 orders held and 20 added notify positions 20 to 39.
     */
    fun addOrders(orders: List<Order>) {
        val start = this.orders.size
        this.orders.addAll(orders)
        notifyItemRangeInserted(start, orders.size)
    }

    fun clear() {
        orders.clear()
        notifyDataSetChanged()
    }

    /**
     * A null or unknown id matches no row and leaves the list as it is; only the first order with
     * that id is removed.
     */
    fun removeOrder(id: String?) {
        val position = orders.indexOfFirst { it.id == id }
        if (position < 0) return
        orders.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun getItemCount() = orders.size

    /**
     * Derived from the order id's hash, so a row keeps its id while orders before it are added or
     * removed.
     */
    override fun getItemId(position: Int) = orders[position].id.hashCode().toLong()

    /**
     * Scans all held orders on each call, so the cost grows with the list. Orders without a
     * pick-up time get an empty month text and so form one section together.
     */
    override fun sectionAt(position: Int): OrderGroup {
        val month = month(orders[position])
        val inMonth = orders.filter { month(it) == month }
        return OrderGroup().apply {
            leftTitle = month
            // inMonth always contains at least the order at position, so first() cannot fail. The
            // total sums amountTotal over the month and takes the currency of the month's first
            // order.
            rightTitle = if (preOrderMode) "" else AmountFormatter.format(inMonth.first().currency, inMonth.sumOf { it.amountTotal })
        }
    }

    /**
     * The same text serves as the section title and as the key that groups orders; an order
     * without an appointment gives an empty text.
     */
    private fun month(order: Order) = order.appointment?.format(MONTH).orEmpty()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history_order, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val order = orders[position]
        holder.date.text = DateFormatter.formatDate(order.appointment)
        holder.route.text = listOfNotNull(order.startAddress?.streetOrLabel, order.destinationAddress?.streetOrLabel)
            .joinToString(" → ")
        holder.amount.text = if (preOrderMode) "" else AmountFormatter.format(order.currency, order.amountTotal)
        holder.canceled.visibility = if (order.isCanceled) View.VISIBLE else View.GONE
        // The cancel button shows only in pre-order mode, and then only for orders that offer
        // cancellation.
        holder.cancel.visibility = if (preOrderMode && order.hasStornoOption()) View.VISIBLE else View.GONE
        // Listeners are set again on every bind because holders are reused for other positions;
        // each lambda captures the order bound at this position.
        holder.cancel.setOnClickListener { listener?.onCancelClicked(order) }
        holder.itemView.setOnClickListener {
            if (preOrderMode) listener?.onPreOrderClicked(order) else listener?.onOrderClicked(order)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.orderDate)
        val route: TextView = view.findViewById(R.id.orderRoute)
        val amount: TextView = view.findViewById(R.id.orderAmount)
        val canceled: View = view.findViewById(R.id.orderCanceled)
        val cancel: View = view.findViewById(R.id.cancelButton)
    }

    private companion object {
        /**
         * Full month name followed by the year; ofPattern formats the month name in the device's
         * default locale.
         */
        val MONTH: DateTimeFormatter = DateTimeFormatter.ofPattern("MMMM yyyy")
    }
}
