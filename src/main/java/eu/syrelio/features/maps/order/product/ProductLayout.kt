/*
 * Shows the products as a horizontal row of child views that follows a snapshot of trip, products
 * resource and selected id. Each setter copies the snapshot with its new value and passes it to
 * setState. setState diffs the old snapshot against the new one with StateDiffCallback, and
 * ProductListUpdater then removes, moves, inserts or rebinds children to match. Removed views go
 * into productViews and are reused for later inserts. Only the selected product shows its content
 * layout with a price estimate, and onMeasure caps that view's width.
 */
package eu.syrelio.features.maps.order.product

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.get
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.api.model.order.Product
import eu.syrelio.features.map.ListChangeCallback
import eu.syrelio.features.map.ListDiffer
import eu.syrelio.features.maps.order.PricedTrip
import eu.syrelio.features.pricing.PriceFormatter
import eu.syrelio.resource.Resource

class ProductLayout(
    context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    var onProductClicked: ((Product) -> Unit)? = null

    /**
     * Last applied snapshot; every diff compares against it, so it is replaced only after the
     * updates for the new snapshot have been dispatched.
     */
    private var state = State(PricedTrip.empty(), Resource.Empty(), "")

    var selection: String = ""
        set(value) {
            field = value
            setState(state.copy(selectedId = value))
        }

    var trip: PricedTrip = PricedTrip.empty()
        set(value) {
            field = value
            setState(state.copy(trip = value))
        }

    var products: Resource<List<Product>> = Resource.Empty()
        set(value) {
            field = value
            setState(state.copy(products = value))
        }

    // Views removed from the layout, kept for reuse on later inserts
    private val productViews = mutableListOf<ProductView>()

    init {
        gravity = Gravity.CENTER_HORIZONTAL
        orientation = HORIZONTAL
    }

    private class StateDiffCallback(
        private val oldState: State,
        private val newState: State
    ) : ListDiffer.Callback() {
        /**
         * A resource with no value counts as an empty list, so loading or empty products remove
         * every child.
         */
        override fun getOldListSize() = oldState.productCount
        override fun getNewListSize() = newState.productCount

        /**
         * Contents differ when the selection flag flips, when the product itself changed, or when
         * it stays selected while the trip changed, so only the selected view rebinds its price.
         * Example: A is selected in both snapshots and the trip changes, so this is false for A,
         * true for an unselected B, and only A is rebound.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldProduct = oldState.productAt(oldItemPosition)
            val newProduct = newState.productAt(newItemPosition)

            val oldIsProductSelected = oldProduct.id == oldState.selectedId
            val newIsProductSelected = newProduct.id == newState.selectedId

            return oldIsProductSelected == newIsProductSelected &&
                    !(oldIsProductSelected &&
                            newIsProductSelected &&
                            oldState.trip != newState.trip) &&
                    oldProduct == newProduct
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldState.productAt(oldItemPosition).id == newState.productAt(newItemPosition).id

        /**
         * The new product is the payload, which bindChanged casts back to Product.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            return newState.productAt(newItemPosition)
        }
    }

    private data class State(
        val trip: PricedTrip,
        val products: Resource<List<Product>>,
        val selectedId: String
    ) {
        val productCount get() = products.value?.size ?: 0
        /**
         * Positions must be below productCount; with no loaded value this throws.
         */
        fun productAt(position: Int): Product = products.value!![position]
    }

    private val carSize =
        context.resources.getDimensionPixelSize(R.dimen.product_car_size)
    private val contentMargin =
        context.resources.getDimensionPixelSize(R.dimen.product_content_margin)
    private val horizontalPadding =
        context.resources.getDimensionPixelSize(R.dimen.product_car_padding_horizontal)

    private fun handleItemClick(view: View) {
        // The child's index is its product index because the updater keeps child order equal to
        // the product list.
        val product = products.value!![children.indexOf(view)]
        onProductClicked?.invoke(product)
    }

    private fun setState(newState: State) {
        val diff = ListDiffer.calculateDiff(
            StateDiffCallback(state, newState),
            false
        )
        diff.dispatchUpdatesTo(ProductListUpdater(this, newState, productViews))
        state = newState
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val layoutWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        // Example: carSize 60 and horizontalPadding 10 give carWidth 80; with contentMargin 16,
        // minMargin is 96 and buffer is 88, so a 400 px layout leaves 216 px for the selected car
        // and padding of 44 on each side.
        val carWidth = carSize + horizontalPadding * 2
        val minMargin = contentMargin + carWidth

        // Room the selected car may use after the space kept for the other cars
        val buffer = (carWidth * 1.1).toInt()
        val widthForSelectedCar = layoutWidth - minMargin - buffer

        val widthMargin = buffer / 2
        setPadding(widthMargin, paddingTop, widthMargin, paddingBottom)

        children.forEach {
            (it as ProductView?)?.setSelectedMaxWidth(widthForSelectedCar)
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private class ProductListUpdater(
        private val productLayout: ProductLayout,
        private val newState: State,
        private val viewPool: MutableList<ProductView>
    ) : ListChangeCallback {
        private val inflater = LayoutInflater.from(productLayout.context)

        override fun onRemoved(position: Int, count: Int) {
            for (i in 0 until count) {
                // Index stays at position because each removal shifts the next child into it.
                val view = productLayout.getChildAt(position)
                productLayout.removeViewAt(position)
                recycleView(view)
            }
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            val view = productLayout.getChildAt(fromPosition)
            productLayout.removeViewAt(fromPosition)
            productLayout.addView(view, toPosition)
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            // Each change is bound from its own payload, so a count above one throws
            // IllegalArgumentException.
            require(count == 1) { "changes must be one at a time, count was $count" }
            bindChanged(position, payload)
        }

        override fun onInserted(position: Int, count: Int, newStart: Int) {
            for (i in 0 until count) {
                // newStart indexes the new product list, while position + i is the index in the
                // layout.
                val product = newState.productAt(newStart + i)
                val view = acquireView()
                bindView(product, view)
                productLayout.addView(view, position + i)
            }
        }

        fun bindView(product: Product, view: ProductView): View {
            with(view) {
                setProduct(ProductView.Product(product.id, product.sliderTitle, product.personInfo))
                setIconUrl(product.icon)

                val isSelected = product.id == newState.selectedId
                this.isSelected = isSelected

                // INVISIBLE rather than GONE, so unselected views keep the content layout's space.
                contentLayout.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE

                if (isSelected) {

                    val distanceResource = newState.trip.distanceInfo
                    val distanceInfo = distanceResource.value
                    // An Empty distance resource is priced as 0.0; other states use the loaded
                    // amount, which may be null.
                    val amount: Double? =
                        when (distanceResource) {
                            is Resource.Empty<*> -> 0.0
                            else -> distanceInfo?.amount
                        }

                    val priceEstimate = contentLayout.findViewById<TextView>(R.id.price_estimate)
                    val estimate =
                        PriceFormatter.format(priceEstimate.context, distanceInfo, amount)

                    // A null estimate shows the loading indicator in place of a price.
                    if (estimate == null) {
                        contentLayout.showLoading()
                    } else {
                        contentLayout.hideLoading()
                    }

                    contentLayout.findViewById<TextView>(R.id.price_estimate).text = estimate

                }

                // Uses the second additional info entry; with fewer than two entries the subtitle
                // is cleared.
                findViewById<TextView>(R.id.subtitle).text =
                    product.additionalInfo.getOrNull(1)?.title
                // The index is looked up at click time, so moved views still report the right
                // product.
                setOnClickListener { productLayout.handleItemClick(it) }
            }
            return view
        }

        fun bindChanged(position: Int, payload: Any?) {
            val product = payload as Product
            val view = productLayout[position] as ProductView
            bindView(product, view)
        }

        /**
         * Takes the most recently recycled view; inflation does not attach the view because
         * onInserted adds it at its position.
         */
        private fun acquireView(): ProductView {
            return if (viewPool.isEmpty()) {
                inflater.inflate(R.layout.item_product, productLayout, false) as ProductView
            } else {
                viewPool.removeAt(viewPool.lastIndex)
            }
        }

        fun recycleView(item: View) {
            viewPool.add(item as ProductView)
        }
    }
}
