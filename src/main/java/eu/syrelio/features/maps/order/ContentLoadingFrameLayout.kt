/*
 * A FrameLayout that swaps its progress child (android.R.id.progress) and its other children so
 * that a spinner neither flickers. showLoading schedules the progress view to appear after
 * hideDelay. hideLoading brings the content back only after the progress has been visible for
 * minShowTime. The two runnables, the pending flags and lastShowTime are the shared state, and
 * both public methods are synchronized over it.
 */
package eu.syrelio.features.maps.order

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import eu.syrelio.R

open class ContentLoadingFrameLayout(context: Context, attrs: AttributeSet?)
    : FrameLayout(context, attrs) {

    private val hideDelay: Int
    private val minShowTime: Int
    /**
     * Time the progress view became visible, or -1 when it is not showing or no longer matters.
     */
    private var lastShowTime = -1L
    private var showPending = false
    private var hidePending = false
    /**
     * Set by hideLoading so a delayed hideRunnable that is already queued does nothing.
     */
    private var hideRequested = false

    private val showRunnable = Runnable {
        showPending = false
        lastShowTime = -1L
        setChildrenVisible(true)
    }

    /**
     * Despite its name, this shows the progress view and records when that happened.
     */
    private val hideRunnable = Runnable {
        hidePending = false
        if (!hideRequested) {
            lastShowTime = System.currentTimeMillis()
            setChildrenVisible(false)
        }
    }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.ContentLoadingFrameLayout,0,0).run {
            // Both timings are in milliseconds and default to 500.
            hideDelay = getInt(R.styleable.ContentLoadingFrameLayout_clfl_hideDelay,500)
            minShowTime = getInt(R.styleable.ContentLoadingFrameLayout_clfl_minShowTime,500)
            recycle()
        }
    }

    private fun cancelPending() {
        removeCallbacks(showRunnable)
        removeCallbacks(hideRunnable)
        showPending = false
        hidePending = false
    }

    // Shows either the progress view (android.R.id.progress) or all other children.
    private fun setChildrenVisible(visible: Boolean) {
        for (i in 0 until childCount) {
            with(getChildAt(i)) {
                visibility = if(id == android.R.id.progress) {
                    if(visible) View.INVISIBLE else View.VISIBLE
                } else {
                    if(visible) View.VISIBLE else View.INVISIBLE
                }
            }
        }
    }

    @Synchronized
    fun hideLoading() {
        hideRequested = true

        removeCallbacks(hideRunnable)
        hidePending = false
        // Example: progress shown at 1000 and hideLoading called at 1200 gives time 200, so the
        // content returns after 300 more ms.
        val time = System.currentTimeMillis() - lastShowTime
        if(time < minShowTime && lastShowTime != -1L) {

            if(showPending.not()) {
                postDelayed(showRunnable, minShowTime - time)
                showPending = true
            }
        } else {
            setChildrenVisible(true)
        }
    }

    fun setLoaded(loaded: Boolean) {
        if(loaded) hideLoading() else showLoading()
    }

    @Synchronized
    fun showLoading(immediate: Boolean = false) {
        lastShowTime = -1L
        hideRequested = false

        removeCallbacks(showRunnable)
        showPending = false

        // A progress reveal already counting down keeps its first deadline instead of restarting
        // the delay.
        if(hidePending && hideDelay > 0) return

        if(immediate) {
            // Runs on the calling thread at once, so no hideRunnable is queued or marked pending.
            hideRunnable.run()
        } else {
            postDelayed(hideRunnable, hideDelay.toLong())
            hidePending = true
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Dropping queued runnables on attach and detach keeps callbacks from an earlier window
        // from touching the views.
        cancelPending()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        cancelPending()
    }
}
