/*
 * A button that, while loading, hides its text and draws the theme's indeterminate progress
 * drawable centered over it, ignoring clicks. Setting loading drives updateLoadingState, which
 * toggles drawable visibility and starts or stops the animation. Starting only marks the animation
 * pending, and the next onDraw actually starts it. Aggregated visibility changes pause and resume
 * the animation, and onLayout sizes the drawable as a square that fits both its intrinsic size and
 * the padded area.
 */
package eu.syrelio.common

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

class ProgressButton(context: Context, attributes: AttributeSet?) : androidx.appcompat.widget.AppCompatButton(context, attributes) {

    private val drawable: Drawable
    private var aggregatedVisible = false
    private var animationPending = false

    var loading = false
        set(value) {
            if(value == field) {
                return
            }

            field = value
            updateLoadingState()
            invalidate()
        }

    init {
        val typedValue = TypedValue()
        val theme = context.theme

        // Resolve the indeterminate drawable from the theme's progress bar style
        theme.resolveAttribute(android.R.attr.progressBarStyle, typedValue, true)
        androidx.appcompat.view.ContextThemeWrapper(context, typedValue.resourceId).theme
            .resolveAttribute(android.R.attr.indeterminateDrawable, typedValue, true)

        // mutate gives this button its own drawable state, so tinting does not alter other users
        // of the same resource; the !! throws if the theme resolves no drawable.
        val drawable = ContextCompat.getDrawable(context, typedValue.resourceId)!!.mutate()
        // Setting the callback, together with verifyDrawable, lets the drawable's animation frames
        // invalidate this view.
        drawable.callback = this
        DrawableCompat.setTintList(drawable, textColors)

        if(drawable.isStateful) {
            drawable.state = drawableState
        }

        this.drawable = drawable
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // On reattach this restores drawable visibility to match the current loading state without
        // restarting it.
        drawable.setVisible(loading, false)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        drawable.setVisible(false, false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if(loading) {
            // Centers the square drawable, e.g. a 200x48 button with 40x40 bounds translates by
            // (80, 4).
            val transX = (width - this.drawable.bounds.width()).toFloat() / 2.0f
            val transY = (height - this.drawable.bounds.height()).toFloat() / 2.0f
            val checkpoint = canvas.save()
            canvas.translate(transX, transY)
            try {
                drawable.draw(canvas)
            } finally {
                canvas.restoreToCount(checkpoint)
            }
        }

        // Starting here rather than in startAnimation defers the animation until the view is
        // actually being drawn.
        if(loading && animationPending) {
            val drawable = drawable

            if(drawable is Animatable) {
                drawable.start()
                animationPending = false
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val paddedWidth = width - paddingLeft - paddingEnd
        val paddedHeight = height - paddingTop - paddingBottom
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        // Example: intrinsic 48x48 in a padded 180x32 area gives 32x32 bounds.
        val maxDim = Math.min(Math.min(intrinsicWidth, paddedWidth), Math.min(intrinsicHeight, paddedHeight))
        drawable.setBounds(0, 0, maxDim, maxDim)
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)

        // Only transitions are acted on; repeated reports of the same visibility return early.
        if(isVisible == aggregatedVisible) {
            return
        }

        aggregatedVisible = isVisible
        if(loading) {
            if(isVisible) {
                startAnimation()
            } else {
                stopAnimation()
            }
        }

        drawable.setVisible(loading && isVisible, false)
    }

    override fun performClick(): Boolean {
        return when {
            loading -> false
            loading || super.performClick() -> true
            else -> false
        }
    }

    override fun setTextColor(color: ColorStateList?) {
        super.setTextColor(color)
        // May be called from the super constructor before the drawable exists
        drawable?.also {
            DrawableCompat.setTintList(it, color)
        }
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        return who == drawable || super.verifyDrawable(who)
    }

    private fun startAnimation() {
        // Requires loading plus both own and window visibility, so a hidden button never marks an
        // animation pending.
        if(!loading || visibility != View.VISIBLE || windowVisibility != View.VISIBLE) {
            return
        }

        if(drawable is Animatable) {
            animationPending = true
        }

        postInvalidate()
    }

    private fun stopAnimation() {
        if(drawable is Animatable) {
            (drawable as Animatable).stop()
            animationPending = false
        }

        postInvalidate()
    }

    private fun updateLoadingState() {
        // Zero horizontal text scale hides the label so only the spinner shows.
        textScaleX = when {
            loading -> 0f
            else -> 1f
        }

        drawable.setVisible(loading, true)

        if(loading) {
            startAnimation()
        } else {
            stopAnimation()
        }
    }
}
