/*
 * A vertical linear layout manager that reports a peek height. That height is the decorated height
 * of the item at layout position 0, or 0 when that item is not peekable, has been recycled, or the
 * adapter is empty. Measuring each child feeds readChildHeight, and a recycler listener installed
 * while attached clears the height when the tracked first view is recycled. Every real change is
 * pushed to the optional height listener.
 */
package eu.syrelio.common

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber as Logger

open class PeekingLinearLayoutManager(context: Context) : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
    private val layoutHelper = OrientationHelper.createVerticalHelper(this)
    private var heightListener: ((Int) -> Unit)? = null
    private var firstView: View? = null
    private var peekHeight = 0

    /**
     * Subclasses override this to exclude a first item; returning false makes the peek height 0.
     */
    protected open fun isPeekable(child: View, layoutParams: RecyclerView.LayoutParams): Boolean {
        return true
    }

    override fun measureChildWithMargins(child: View, index: Int, count: Int) {
        super.measureChildWithMargins(child, index, count)
        readChildHeight(child)
    }

    override fun onAttachedToWindow(view: RecyclerView?) {
        super.onAttachedToWindow(view)
        // This replaces any recycler listener already set on the RecyclerView, and detaching
        // clears it to null.
        view?.setRecyclerListener(object : RecyclerView.RecyclerListener {
            override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
                if(firstView == holder.itemView) {
                    Logger.d("Peek Removed First View (onAttachedToWindow)")
                    firstView = null
                    updatePeekHeight(0)
                }
            }
        })
    }

    override fun onDetachedFromWindow(view: RecyclerView?, recycler: RecyclerView.Recycler?) {
        super.onDetachedFromWindow(view, recycler)
        view?.setRecyclerListener(null)
    }

    fun getPeekHeight(): Int {
        return peekHeight
    }

    fun setHeightListener(listener: ((Int) -> Unit)?) {
        heightListener = listener
    }

    override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
        super.onMeasure(recycler, state, widthSpec, heightSpec)

        // An empty adapter measures no children, so without this the last peek height would
        // persist.
        if(state.itemCount == 0) {
            Logger.d("Peek No Items (onMeasure)")
            updatePeekHeight(0)
        }
    }

    private fun notifyHeightListener() {
        val listener = heightListener ?: return
        listener(peekHeight)
    }

    private fun readChildHeight(child: View) {
        val params = child.layoutParams as RecyclerView.LayoutParams
        // Only the child whose params.viewLayoutPosition is 0 sets the peek height; all others are ignored.
        if(params.viewLayoutPosition != 0) {
            return
        }

        Logger.d("Peek First Item (readChildHeight)")

        if(!isPeekable(child, params)) {
            firstView = null
            updatePeekHeight(0)
            return
        }

        firstView = child
        // The decorated measurement includes item decorations and margins, e.g. a 48px item with
        // an 8px top decoration gives 56.
        updatePeekHeight(layoutHelper.getDecoratedMeasurement(child))
    }

    private fun updatePeekHeight(height: Int) {
        // The listener fires only on change, so repeated measurements of the same height stay
        // silent.
        if (peekHeight == height) {
            return
        }

        peekHeight = height
        notifyHeightListener()
    }
}
