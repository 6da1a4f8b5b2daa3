/*
 * A bottom sheet behavior whose dragging can be switched off and whose state changes are published
 * as an Observable. In init the base class receives a single internal callback. The overridden
 * setBottomSheetCallback only records the user's callback, which the internal one forwards events
 * to before pushing them onto the relays. When drag is disabled, each touch and nested-scroll hook
 * returns false or skips the base class, so the sheet ignores gestures. from looks the behavior up
 * on a CoordinatorLayout child.
 */
package eu.syrelio.features.maps.order.product

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

class LockableBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {

    private var userCallback: BottomSheetBehavior.BottomSheetCallback? = null

    private val internalCallback = InternalCallback()

    /**
     * Seeded with the base class state at construction; as a BehaviorRelay it replays the latest
     * state to each new subscriber of stateChanges.
     */
    private val stateRelay = BehaviorRelay.createDefault(state)

    private val slideOffsetRelay = BehaviorRelay.createDefault(0f)

    val stateChanges: Observable<Int> = stateRelay

    constructor()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Initialized false, but the init block that follows sets it to true, so a new behavior starts
     * with dragging enabled.
     */
    private var dragEnabled = false

    init {
        // Registers through super, since this class's own setBottomSheetCallback only records the
        // user callback.
        super.setBottomSheetCallback(internalCallback)
        dragEnabled = true
    }

    // While dragging is disabled the sheet stays collapsed and ignores touches and nested scrolls
    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
        if (!enabled) {
            state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Leaves the base class's callback in place; the internal callback forwards events to the one
     * stored here, and null stops the forwarding.
     */
    override fun setBottomSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback?) {
        userCallback = callback
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V, directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Declining the nested scroll keeps scrolling content from moving the sheet while it is
        // locked.
        return if (dragEnabled) {
            super.onStartNestedScroll(
                coordinatorLayout,
                child,
                directTargetChild,
                target,
                axes,
                type
            )
        } else {
            false
        }
    }

    override fun onStopNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        type: Int
    ) {
        if (dragEnabled) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type)
        }
    }

    override fun onTouchEvent(
        parent: CoordinatorLayout,
        child: V,
        event: MotionEvent
    ): Boolean {
        return if (dragEnabled) {
            super.onTouchEvent(parent, child, event)
        } else {
            false
        }
    }

    override fun onInterceptTouchEvent(
        parent: CoordinatorLayout, child: V,
        event: MotionEvent
    ): Boolean {
        // Not intercepting leaves touches to the sheet's children while it is locked.
        return if (dragEnabled) {
            super.onInterceptTouchEvent(parent, child, event)
        } else {
            false
        }
    }

    override fun onNestedPreFling(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return if (dragEnabled) {
            super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
        } else {
            false
        }
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // Also guarded because a nested scroll that began while enabled can keep delivering
        // pre-scroll events after dragging is disabled.
        if (dragEnabled) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        }
    }

    // Forwards sheet events to the user's callback and publishes them on the relays
    inner class InternalCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(view: View, newState: Int) {
            userCallback?.onStateChanged(view, newState)
            stateRelay.accept(newState)
        }

        override fun onSlide(view: View, slideOffset: Float) {
            userCallback?.onSlide(view, slideOffset)
            slideOffsetRelay.accept(slideOffset)
        }
    }

    companion object {
        /**
         * Throws IllegalArgumentException when the view is not in a CoordinatorLayout or its
         * behavior is not this type.
         */
        fun <V : View> from(view: V): LockableBottomSheetBehavior<V> {
            val layoutParams = view.layoutParams
            require(layoutParams is CoordinatorLayout.LayoutParams) { "The view is not a child of CoordinatorLayout" }
            return requireNotNull(layoutParams.behavior as? LockableBottomSheetBehavior<V>) { "The view is not associated with BottomSheetBehavior" }
        }
    }
}
