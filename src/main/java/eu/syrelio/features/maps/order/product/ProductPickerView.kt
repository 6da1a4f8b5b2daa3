/*
 * Shows products in a horizontal scroll strip and keeps the selected product centred. Product and
 * trip data are passed straight to the inner ProductLayout. A tap goes through selectProduct: a
 * new id updates selectedId, whose setter posts a scroll; tapping the current id again reports a
 * re-selection and re-centres. A scroll is an animation followed by a layout-change listener that
 * keeps the item centred until a touch, a new scroll or detach cancels it. Any scroll restarts a
 * 2.5 second timer that returns the strip to the selection.
 */
package eu.syrelio.features.maps.order.product

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import androidx.core.animation.addListener
import androidx.core.view.get
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.api.model.order.OrderMode
import eu.syrelio.api.model.order.Product
import eu.syrelio.resource.Resource
import eu.syrelio.features.analytics.Analytics
import eu.syrelio.features.maps.order.PricedTrip
import eu.syrelio.theme.ProductColors

class ProductPickerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val scrollView: HorizontalScrollView
    private val productsList: ProductLayout
    private val scrollInterpolator = AccelerateDecelerateInterpolator()

    private var selectionAnimator: Animator? = null
    /**
     * Removes the layout listener added by observeLayoutChanges; only one such listener is tracked
     * at a time.
     */
    private var pendingCancel: (() -> Unit)? = null
    var productReSelectedListener: ((String) -> Unit)? = null
    var selectionChangedListener: ((String) -> Unit)? = null

    var products: Resource<List<Product>> = Resource.Empty()
        set(value) {
            field = value
            productsList.products = value
        }

    var tripInfo: PricedTrip = PricedTrip.empty()
        set(value) {
            field = value
            productsList.trip = value
        }

    private fun cancelPending() {
        // Cancelling the animator runs its onEnd callback, which registers a new layout listener,
        // so pendingCancel must be invoked after this to remove that listener as well.
        selectionAnimator?.cancel()
        pendingCancel?.invoke()
        pendingCancel = null
    }

    private fun observeLayoutChanges(view: View) {
        val onLayoutChangeListener =
                View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    scrollCenteredTo(scrollView.width / 2, view)
                }
        view.addOnLayoutChangeListener(onLayoutChangeListener)
        pendingCancel = { view.removeOnLayoutChangeListener(onLayoutChangeListener) }
    }

    private fun scrollToProduct(id: String, animated: Boolean = true) {
        cancelPending()

        // A missing id or a Resource without data gives -1, and nothing scrolls.
        val index = products.data?.indexOfFirst { it.id == id } ?: -1
        if (index < 0) {
            return
        }

        // This assumes the layout's children are in the same order as products.data.
        val view = productsList[index]
        val center = scrollView.width / 2

        if (!animated) {
            observeLayoutChanges(view)
            scrollCenteredTo(center, view)
            return
        }

        // Animates the item's on-screen centre to the viewport centre. For example, with a width
        // of 400, an item spanning 500 to 700 and scrollX 100, the value runs from 500 down to
        // 200.
        val animator = ValueAnimator.ofInt(
                view.run { (left + right) / 2 } - scrollView.scrollX,
                center
        ).apply {
            duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
            interpolator = scrollInterpolator
            addUpdateListener { scrollCenteredTo(it.animatedValue as Int, view) }
            addListener(onEnd = { observeLayoutChanges(view) })
        }
        selectionAnimator = animator
        animator.start()
    }

    private fun notifyProductReSelected(id: String) {
        // An unknown id gives null, which is not AVAILABLE, so it is ignored too.
        if (products.data?.find { it.id == id }?.mode != OrderMode.AVAILABLE) return

        Analytics.track("ORDER", "PRODUCT_RESELECTED", null) {}
        productReSelectedListener?.invoke(id)
    }

    private fun selectProduct(id: String) {
        // A second tap on the current product does not change the selection; it re-centres with
        // animation.
        if (selectedId == id) {
            notifyProductReSelected(id)
            scrollToProduct(id)
        } else {
            selectedId = id
            selectionChangedListener?.invoke(selectedId)
        }
    }

    private fun scrollCenteredTo(center: Int, v: View) {
        // Example: with v.left 500, width 200, scrollX 100 and centre 200, delta is 400 - 100 =
        // 300. The item then starts at 100 on screen and its centre sits at 200.
        val delta = (v.left - scrollView.scrollX) - (center - v.width / 2)
        scrollView.scrollBy(delta, 0)
    }

    /**
     * Runs after scrolling goes idle. It returns to the selected item, or does nothing if no
     * product matches.
     */
    private val scrollRunnable: Runnable = Runnable { scrollToProduct(selectedId) }

    var selectedId: String = ""
        set(value) {
            if (field != value) {
                // Moving away from the initial empty id jumps without animation; later changes
                // animate.
                val animate = field != ""
                field = value

                productsList.selection = value
                // Posted so the scroll measures positions after the layout has handled the new
                // selection.
                post { scrollToProduct(value, animate) }
            }
        }

    init {
        View.inflate(context, R.layout.view_map_product_picker, this)

        scrollView = findViewById(R.id.scroll_view)
        productsList = findViewById(R.id.products_list)

        productsList.onProductClicked = { selectProduct(it.id) }
        productsList.setOnTouchListener { _, motionEvent ->
            // cancel auto-scrolling
            if (motionEvent.action == MotionEvent.ACTION_DOWN) cancelPending()
            // listener passes on the event
            false
        }

        scrollView.addOnAttachStateChangeListener(object : OnAttachStateChangeListener {

            private val scrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
                // jump back after 2.5 seconds of no action
                removeCallbacks(scrollRunnable)
                postDelayed(scrollRunnable, 2500)
            }

            override fun onViewAttachedToWindow(v: View?) {
                // The scroll observer is registered only while attached and removed on detach.
                scrollView.viewTreeObserver.addOnScrollChangedListener(scrollChangedListener)
            }

            override fun onViewDetachedFromWindow(v: View?) {
                scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollChangedListener)
            }

        })
    }

    fun applyTint(tint: ProductColors) {
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops any running animation and the centring listener once the view leaves the window.
        cancelPending()
    }

}
