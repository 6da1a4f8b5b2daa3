/*
 * Draws a map pin beneath a single inflated card and moves both as the destination state changes.
 * Setting address changes which card views are visible and how the card background corners are
 * rounded. When the state type changes, it also animates a level between 0 (lowered) and 1
 * (raised). setLevel feeds that level into the child's translation, the shadow drawable level and
 * the drawn pin line. Layout anchors the card's bottom pinHeight above the vertical center, and
 * mapInsets and parentInsets shift everything by half their difference. Clicks on the card hand
 * the current address to onPinClickedListener.
 */
package eu.syrelio.features.maps.order.target

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.R.id.address_layout
import eu.syrelio.R.id.caption_minutes
import eu.syrelio.R.id.card_edge
import eu.syrelio.R.id.chevron
import eu.syrelio.R.id.duration
import eu.syrelio.R.id.duration_minutes
import eu.syrelio.R.id.icon_empty
import eu.syrelio.R.id.subtitle
import eu.syrelio.R.id.title
import eu.syrelio.api.model.order.Address
import eu.syrelio.features.map.geo.MapInsets
import eu.syrelio.features.maps.order.ContentLoadingFrameLayout
import timber.log.Timber
import java.text.NumberFormat

/**
 * Shows pin and destination picker.
 */
class DestinationMarkerView(
    context: Context,
    attrs: AttributeSet?
) : ViewGroup(context, attrs) {

    /**
     * Drawn centered in onDraw; its bounds are reset to its intrinsic size in each onMeasure, and
     * its drawable level follows the pin level.
     */
    private val pinShadow: Drawable
    /**
     * Stroke for the pin line in onDraw; init replaces its width with the dmv_c_lineWidth
     * attribute, default 2dp.
     */
    private val pinPaint: Paint = Paint().apply {
        color = Color.argb(245, 0, 0, 0)
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth
    }
    /**
     * Length of the drawn pin line and the gap between the card's bottom and the view center,
     * default 56dp.
     */
    private val pinHeight: Int
    /**
     * Distance the card and line rise at level 1, default 24dp; at level 0.5 they sit 12dp above
     * their lowered position.
     */
    private val pinTravel: Float
    /**
     * Only the GradientDrawables found in the card background during init are reshaped by
     * updateViews.
     */
    private val cornerDrawables: List<GradientDrawable>

    /**
     * The initial value goes straight into the backing field, so no animation or updateViews runs
     * until the first assignment.
     */
    var address: AddressTarget = AddressTarget.OrderTargetAddress()
        set(value) {
            if (field != value) {
                // Only a change of state type animates: replacing one OrderTargetAddress with
                // another, for example one with a new eta, updates the views but leaves the pin
                // where it is.
                if (field.javaClass != value.javaClass) {
                    // Raise the pin while there is no target, lower it otherwise
                    val level = when (value) {
                        AddressTarget.AddressTargetNone -> 1f
                        is AddressTarget.OrderTargetAddress -> 0f
                        AddressTarget.AddressTargetLoading -> 0f
                    }

                    animateTo(level)
                }
                // Stored before updateViews reads it; the animation's end listener reads address
                // later and so sees this value.
                field = value
                updateViews()
            }
        }

    private val numberFormat: NumberFormat = NumberFormat.getIntegerInstance()
    /**
     * Filled lazily by findCachedView, which init already calls, so this declaration must stay
     * above the init block.
     */
    private var viewCache: MutableMap<Int, View?>? = null
    private var animator: Animator? = null
    /**
     * Current pin level, 0 lowered and 1 raised, written only through setLevel.
     */
    private var level = 0.0f
    private val cornerRadius: Float
    /**
     * Both the card position and the drawn line depend on mapInsetTranslation, so a change moves
     * the card and redraws.
     */
    var mapInsets: MapInsets = MapInsets.empty().copy(bottom = 500)
        set(value) {
            field = value
            updateTranslation()
            invalidate()
        }
    /**
     * Only the card's translation is updated here; the drawn line picks up the change at the next
     * redraw.
     */
    var parentInsets: MapInsets = MapInsets.empty()
        set(value) {
            field = value
            updateTranslation()
        }

    /**
     * Reports pinShadow as belonging to this view in addition to the drawables the superclass
     * recognizes.
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        return who === pinShadow || super.verifyDrawable(who)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Saved so both translations below are undone together by restoreToCount.
        val index = canvas.save()
        canvas.translate(
            ((width - pinShadow.intrinsicWidth) / 2).toFloat(),
            mapInsetTranslation + (height - pinShadow.intrinsicHeight) / 2
        )
        pinShadow.draw(canvas)
        canvas.translate(pinShadow.bounds.exactCenterX(), pinShadow.bounds.exactCenterY())
        // Draws upward from the shadow center: with pinHeight 56, pinTravel 24 and level 1 the
        // line runs from y -80 to -24, rising with the card while keeping its length.
        canvas.drawLine(0F, -pinHeight - pinTravel * level, 0F, -pinTravel * level, pinPaint)
        canvas.restoreToCount(index)
    }

    /**
     * Passes the address under the pin to the click listener.
     */
    private fun notifyPinClickedListener() {
        // Any state other than OrderTargetAddress, or one without an address, passes null.
        val selectedAddress = (address as? AddressTarget.OrderTargetAddress)?.address
        onPinClickedListener?.invoke(selectedAddress)
    }

    /**
     * Vertical offset of the map center caused by the difference between map insets and parent insets.
     */
    private val mapInsetTranslation: Float
        get() {
            val top = mapInsets.top / 2f
            val bottom = mapInsets.bottom / 2f
            val parentTop = parentInsets.top / 2f
            val parentBottom = parentInsets.bottom / 2f

            // Example: mapInsets top 0 and bottom 500 with empty parentInsets gives 0 - 0 - 250 +
            // 0 = -250, moving the pin 250 px up.
            return top - parentTop - bottom + parentBottom
        }

    /**
     * Updates the pin translation.
     */
    private fun updateTranslation() {
        getChildAt(0)?.apply {
            // At level 1 the card sits pinTravel above the inset-adjusted position, matching the
            // line drawn in onDraw.
            translationY = mapInsetTranslation - pinTravel * level
        }
    }

    /**
     * When the pin clicked we got informed about it with this listener
     */
    var onPinClickedListener: ((address: Address?) -> Unit)? = null


    /**
     * Updates the child views for the current [address].
     */
    private fun updateViews() {
        when (val state = address) {
            is AddressTarget.AddressTargetNone -> {
                (findCachedView(card_edge) as ContentLoadingFrameLayout).hideLoading()
                (findCachedView(address_layout) as LinearLayout).visibility = View.GONE
                (findCachedView(chevron) as ImageView).visibility = View.GONE
                (findCachedView(duration_minutes) as TextView).visibility = View.GONE
                (findCachedView(caption_minutes) as TextView).visibility = View.GONE
                // No address row is shown, so all four corners are rounded.
                cornerDrawables.forEach {
                    it.cornerRadius = cornerRadius
                }
            }
            is AddressTarget.AddressTargetLoading -> {
                (findCachedView(card_edge) as ContentLoadingFrameLayout).showLoading()
                (findCachedView(address_layout) as LinearLayout).visibility = View.VISIBLE
                (findCachedView(chevron) as ImageView).visibility = View.VISIBLE
                (findCachedView(caption_minutes) as TextView).visibility = View.GONE
                (findCachedView(duration_minutes) as TextView).visibility = View.VISIBLE
                (findCachedView((duration_minutes)) as TextView).text = "?"
                (findCachedView(title) as TextView).visibility = View.GONE
                (findCachedView(subtitle) as TextView).setText(R.string.destination_selection_overlay_title_unknown_location)

                // setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the left corners are rounded.
                cornerDrawables.forEach {
                    it.setCornerRadii(
                        floatArrayOf(
                            cornerRadius,
                            cornerRadius,
                            0f,
                            0f,
                            0f,
                            0f,
                            cornerRadius,
                            cornerRadius
                        )
                    )
                }
            }
            is AddressTarget.OrderTargetAddress -> {
                val waitMinutes = state.eta
                val noWaitTime = waitMinutes == null
                // A null or negative eta, for example -1, swaps the duration row for the empty
                // icon; only a null eta also keeps the card from being marked loaded.
                val noTaxisComming = waitMinutes == null || waitMinutes < 0
                (findCachedView(duration) as LinearLayout).visibility =
                    if (noTaxisComming) View.GONE else View.VISIBLE
                (findCachedView(icon_empty) as ImageView).visibility =
                    if (noTaxisComming) View.VISIBLE else View.GONE
                val showPickupAddress = state.address != null

                (findCachedView(card_edge) as ContentLoadingFrameLayout).apply {
                    // Loaded needs both an address and an eta, so an address with eta -1 still
                    // counts as loaded.
                    setLoaded(showPickupAddress && !noWaitTime)
                }

                if (showPickupAddress) {
                    cornerDrawables.forEach {
                        it.setCornerRadii(
                            floatArrayOf(
                                cornerRadius,
                                cornerRadius,
                                0f,
                                0f,
                                0f,
                                0f,
                                cornerRadius,
                                cornerRadius
                            )
                        )
                    }
                } else {
                    cornerDrawables.forEach {
                        it.cornerRadius = cornerRadius
                    }
                }

                (findCachedView(title) as TextView).visibility = View.VISIBLE
                (findCachedView(caption_minutes) as TextView).visibility = View.VISIBLE
                (findCachedView(duration_minutes) as TextView).visibility = View.VISIBLE
                // With a null eta the minutes text is left as it was, for example the "?" from the
                // loading state.
                waitMinutes?.apply {
                    (findCachedView(duration_minutes) as TextView).text =
                        numberFormat.format(this)
                }
                (findCachedView(address_layout) as LinearLayout).visibility = if (showPickupAddress) View.VISIBLE else View.GONE
                (findCachedView(chevron) as ImageView).visibility = if (showPickupAddress) View.VISIBLE else View.GONE
                (findCachedView(subtitle) as TextView).text = state.address?.displayLines?.firstOrNull()
            }
        }
    }

    /**
     * Helper method for finding cache view by id.
     *
     * @param id the id of the view to find.
     */
    private fun findCachedView(id: Int): View? {
        val viewCache = this.viewCache ?: HashMap<Int, View?>().also { this.viewCache = it }

        // getOrPut treats a stored null like a missing key, so an id that is not found is looked
        // up again on every call.
        return viewCache.getOrPut(id) { findViewById<View>(id) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The superclass sets this view's own size; only the shadow bounds and the single child
        // are handled here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        pinShadow.setBounds(0, 0, pinShadow.intrinsicWidth, pinShadow.intrinsicHeight)
        // Every other method reads the card as getChildAt(0), so the inflated layout must supply
        // exactly one root child.
        if (childCount != 1) throw IllegalStateException("Must have 1 child")
        // The child may take up to the full size offered but is not forced to fill it.
        getChildAt(0).measure(
            MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.AT_MOST
            ),
            MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec),
                MeasureSpec.AT_MOST
            )
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        getChildAt(0).let {
            val cl = (width - it.measuredWidth) / 2
            // Puts the card's bottom pinHeight above the vertical center, where the top of the
            // lowered pin line ends.
            val ct = height / 2 - it.measuredHeight - pinHeight
            it.layout(cl, ct, cl + it.measuredWidth, ct + it.measuredHeight)
        }

        // Reapplies the translation for the current insets and level after placing the child.
        updateTranslation()
        invalidate()
    }

    /**
     * Applies the pin level between 0 (lowered) and 1 (raised).
     */
    private fun setLevel(level: Float) {
        this.level = level
        updateTranslation()
        // Drawable levels run from 0 to 10000, so level 0.5 becomes 5000.
        pinShadow.level = (level * 10000).toInt()
        invalidate()
    }

    /**
     * Animates the pin to the given level.
     */
    private fun animateTo(level: Float) {
        // Cancelling first stops an older animation from overwriting the level, and its listener
        // then skips the haptic feedback.
        animator?.cancel()
        // If the pin is already at the target, for example a lowered pin asked to lower again,
        // nothing starts.
        if (this.level == level) return
        animator = ValueAnimator.ofFloat(this.level, level).apply {
            // Raising eases in and out; lowering only accelerates.
            interpolator = when (level) {
                1f -> {
                    AccelerateDecelerateInterpolator()
                }
                else -> AccelerateInterpolator()
            }
            duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            addUpdateListener {
                // Every frame goes through setLevel, so translation, shadow level and line stay in
                // step.
                setLevel(it.animatedValue as Float)
                Timber.d("Animate to ${this@DestinationMarkerView.level}")
            }
            start()

            addListener(object : Animator.AnimatorListener {
                private var cancelled = false

                override fun onAnimationRepeat(animator: Animator) = Unit

                override fun onAnimationEnd(animator: Animator) {
                    // Here level is the animateTo target, so feedback plays only when an
                    // uncancelled lowering to 0 ends and the current address asks for it, even if
                    // system touch feedback is off.
                    if (!cancelled && level == 0f && address.let { it is AddressTarget.OrderTargetAddress && it.hapticFeedback }) {
                        performHapticFeedback(
                            HapticFeedbackConstants.KEYBOARD_TAP,
                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                        )
                    }
                }

                override fun onAnimationCancel(animator: Animator) {
                    // onAnimationEnd still follows a cancel, so this flag is what suppresses the
                    // vibration.
                    cancelled = true
                }

                override fun onAnimationStart(animator: Animator) = Unit


            })
        }
    }

    init {
        // Resolved with !!, so a null drawable fails construction.
        pinShadow = ContextCompat.getDrawable(context, R.drawable.pin_shadow)!!
        cornerRadius = resources.getDimension(R.dimen.corner_radius)

        View.inflate(context, R.layout.view_destination_marker, this)

        // ViewGroups skip onDraw by default; without this the shadow and line would not be drawn.
        setWillNotDraw(false)

        getChildAt(0).setOnClickListener { notifyPinClickedListener() }

        val ta = context.obtainStyledAttributes(attrs, eu.syrelio.R.styleable.DestinationMarkerView, 0, 0)
        val dp = resources.displayMetrics.density
        // Defaults scale with density, for example 56dp is 112 px at density 2.
        pinHeight = ta.getDimensionPixelSize(eu.syrelio.R.styleable.DestinationMarkerView_dmv_b_pinHeight, (56 * dp).toInt())
        pinTravel = ta.getDimension(eu.syrelio.R.styleable.DestinationMarkerView_dmv_a_pinTravel, 24 * dp)
        pinPaint.strokeWidth = ta.getDimension(eu.syrelio.R.styleable.DestinationMarkerView_dmv_c_lineWidth, 2 * dp)
        ta.recycle()

        // Traverse cardEdge drawable to get references to the GradientDrawable's.
        cornerDrawables = (findCachedView(card_edge) as ContentLoadingFrameLayout).background
            .flattenDrawable()
            .filterIsInstance(GradientDrawable::class.java)
    }
}
