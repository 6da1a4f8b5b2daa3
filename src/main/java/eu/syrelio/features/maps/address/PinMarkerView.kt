/*
 * Lays out a single child marker over a shadow drawable and moves both together. Changing the kind
 * of address animates a level between 0 and 1. The level lifts the child and drives the shadow
 * drawable's level. The map insets shift the child and the shadow by the same amount. When a drop
 * to level 0 finishes, the marker gives a haptic tap if the address is exact and the view is
 * visible.
 */
package eu.syrelio.features.maps.address

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.HapticFeedbackConstants
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.core.graphics.withSave
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.features.map.geo.MapInsets
import eu.syrelio.features.maps.order.target.AddressTarget
import timber.log.Timber

class PinMarkerView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    private val shadowDrawable: Drawable = ContextCompat.getDrawable(context, R.drawable.pin_shadow)!!

    var address: AddressTarget = AddressTarget.OrderTargetAddress()
        set(value) {
            if (field != value) {
                // Only a change of subclass animates, so swapping one OrderTargetAddress for
                // another leaves the marker where it is. AddressTargetNone raises it to 1, while
                // order and loading targets drop it to 0.
                if (field::class.java != value::class.java) {
                    val targetLevel = when (value) {
                        AddressTarget.AddressTargetNone -> 1f
                        is AddressTarget.OrderTargetAddress,
                        AddressTarget.AddressTargetLoading -> 0f
                    }
                    animateLevel(targetLevel)
                }
                // The end listener reads address when the animation finishes, so it sees this new
                // value, not the one present when animating began.
                field = value
            }
        }

    /**
     * The insets that the map covers and the shadow must adjust to
     */
    var mapInsets: MapInsets = MapInsets.empty()
        set(value) {
            field = value
            updateChildTranslation()
            invalidate()
        }

    /**
     * The vertical offset that the marker must be
     */
    private val topOffset: Int
    /**
     * Defaults to 24dp, for example 48px at density 2.
     */
    private val liftDistance: Float

    init {
        setWillNotDraw(false)

        val styles = context.obtainStyledAttributes(attrs, R.styleable.PinMarkerView, 0, 0)
        val dm: DisplayMetrics = resources.displayMetrics
        // Defaults to 56dp when the attribute is absent.
        topOffset = styles.getDimensionPixelSize(R.styleable.PinMarkerView_pmv_topOffset, (56f * dm.density).toInt())
        liftDistance = styles.getDimension(R.styleable.PinMarkerView_pmv_liftDistance, dm.density * 24f)
        styles.recycle()
    }

    private var levelAnimator: Animator? = null
    private var level = 0f
        set(value) {
            field = value
            updateChildTranslation()
            // Drawable levels run from 0 to 10000, so level 0.5 becomes 5000.
            shadowDrawable.level = (value * 10000).toInt()
            invalidate()
        }

    private var visible = false

    private fun animateLevel(targetLevel: Float) {
        // Cancelling marks the previous animation's listener as cancelled, so an interrupted drop
        // never fires haptics and two animators never write level at once.
        levelAnimator?.cancel()

        val startLevel = level
        // No animation starts, and so no haptic fires, when the level is already at the target.
        if (startLevel == targetLevel) {
            return
        }

        val animator = ValueAnimator.ofFloat(startLevel, targetLevel).apply {
            interpolator = if (targetLevel == 1f) {
                // Decelerate if higher
                AccelerateDecelerateInterpolator()
            } else {
                AccelerateInterpolator()
            }
            duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            addUpdateListener { animation ->
                level = animation.animatedValue as Float
                Timber.d("Animate to $level")
            }
        }
        levelAnimator = animator
        animator.start()

        animator.addListener(object : AnimatorListenerAdapter() {
            private var cancelled = false

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                val addr = address
                // Haptics fire only when an uncancelled drop settles, the current address is an
                // exact order address and the view is visible.
                if (!cancelled && targetLevel == 0.0f && addr is AddressTarget.OrderTargetAddress &&  addr.isExact && visible) {
                    performHapticFeedback(
                        HapticFeedbackConstants.KEYBOARD_TAP,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                    )
                }
            }
        })


    }

    private fun updateChildTranslation() {
        // With top inset 100, bottom inset 40, level 1 and liftDistance 48, the translation is 30
        // - 48 = -18px, which is upward.
        getChildAt(0)?.translationY = getMapInsetTranslation() - liftDistance * level
    }

    private fun getMapInsetTranslation(): Float {
        // Shifts content by half the difference of the insets, keeping it centred in the uncovered
        // map area.
        return mapInsets.top / 2f - mapInsets.bottom / 2f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.withSave {
            // Integer division centres the shadow horizontally and vertically before the inset
            // shift is added.
            val x = (width - shadowDrawable.intrinsicWidth) / 2
            val y = (height - shadowDrawable.intrinsicHeight) / 2 + getMapInsetTranslation()

            translate(x.toFloat(), y)

            shadowDrawable.draw(this)

            translate(shadowDrawable.bounds.exactCenterX(), shadowDrawable.bounds.exactCenterY())
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val child = getChildAt(0)
        val viewWidth = this.width

        val left = (viewWidth - child.measuredWidth) / 2
        // Puts the child's bottom edge topOffset below the view's centre. With height 800, child
        // height 100 and offset 112, top is 412 and bottom is 512.
        val top = this.height / 2 - child.measuredHeight + topOffset
        child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)

        updateChildTranslation()

        // Redraws the shadow so its inset offset matches the freshly positioned child.
        invalidate() // Refresh offset
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Bounds must be set before onDraw, or the drawable has no area to draw in.
        shadowDrawable.setBounds(0, 0, shadowDrawable.intrinsicWidth, shadowDrawable.intrinsicHeight)

        // Layout, translation and measuring all address child 0, so exactly one child is required.
        if (childCount != 1) throw IllegalStateException("Must have 1 child")
        // AT_MOST lets the child size itself up to the parent's size instead of being forced to
        // fill it.
        val widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST)
        val heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST)
        getChildAt(0).measure(widthSpec, heightSpec)
    }


    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // Tracked so haptic feedback only fires while the view is actually shown.
        visible = isVisible
    }

    override fun verifyDrawable(drawable: Drawable): Boolean {
        // Lets invalidation requests coming from the shadow drawable be accepted for this view.
        return drawable === shadowDrawable ||  super.verifyDrawable(drawable)
    }
}
