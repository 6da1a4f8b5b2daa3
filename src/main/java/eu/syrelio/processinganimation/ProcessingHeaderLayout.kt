/*
 * Draws a header whose background is a ProcessingProgressDrawable and plays a car-and-content
 * animation in phases. showProcessing slides the car in from the left while raising the drawable's
 * progress, and then moveCarRandomly keeps it drifting. endAnimation either reveals the content at
 * once, if nothing is processing, or runs startExitAnimation, which chains into finishAnimation:
 * the car leaves to the right while the content slides in from the left. The processing and ended
 * flags gate these public entry points, and each change to state is reported to stateListener. All
 * phases share the car's one ViewPropertyAnimator, so handovers cancel it and drop the old update
 * listener.
 */
package eu.syrelio.processinganimation

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.core.view.children
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class ProcessingHeaderLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    companion object {

        /**
         * Only idle is public; the start (0) and end (1) phases reach stateListener as raw ints.
         */
        const val ANIMATION_IDLE = 2

        private const val ANIMATION_START = 0

        private const val ANIMATION_END = 1

    }

    private val random = Random(System.currentTimeMillis())

    private val progressDrawable: ProcessingProgressDrawable

    val car: ImageView

    private lateinit var content: View

    private var processing = false
    private var ended = false

    var stateListener: ((Int) -> Unit)? = null

    /**
     * Each assignment, even of an unchanged value, calls stateListener synchronously.
     */
    var state = ANIMATION_IDLE
        private set(value) {
            field = value
            stateListener?.invoke(value)
        }

    init {
        inflate(context, R.layout.view_processing_header, this)
        progressDrawable = ProcessingProgressDrawable(context)
        background = progressDrawable
        car = findViewById(R.id.car)
    }

    private fun startProcessingAnimation() {
        processing = true
        ended = false
        state = ANIMATION_START
        val duration = TimeUnit.SECONDS.toMillis(3)
        progressDrawable.start()
        // Puts the car's right edge on the parent's left edge, fully off screen: left 200 and
        // width 100 give -300.
        car.translationX = -car.left - car.width.toFloat()
        content.visibility = View.INVISIBLE
        car.visibility = View.VISIBLE
        car.animate().translationX(0f)
                .setDuration(duration)
                .setInterpolator(DecelerateInterpolator())
                .setStartDelay(750)
                .withEndAction {
                    // The random drift sets no update listener, so the old one must be cleared
                    // here or it would keep writing progress.
                    car.animate().cancel()
                    car.animate().setUpdateListener(null)
                    moveCarRandomly()
                }
                .setUpdateListener { animation ->
                    val progress = animation.animatedFraction
                    // Progress is width*1000*fraction/3000, a third of the width at the end: width
                    // 900 reaches 300.
                    progressDrawable.setProgress((width * 1000 * progress / duration).toInt())
                }
                .start()
    }

    private fun finishAnimation() {
        car.animate().cancel()
        car.animate().setUpdateListener(null)
        val duration = TimeUnit.MILLISECONDS.toMillis(1500)
        // In integer math this equals width (900 gives 900), so the drawable is set to that value
        // before the car leaves.
        val from = width * 1000 * 3 / 3000
        progressDrawable.setProgress(from)
        content.translationX = -content.width.toFloat()
        content.visibility = View.VISIBLE
        // Moves the car's left edge to the parent's right edge, off screen to the right.
        car.animate().translationX(width.toFloat() - car.left)
                .setDuration(duration)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction {
                    car.animate().cancel()
                    car.animate().setUpdateListener(null)
                    car.visibility = View.GONE
                    progressDrawable.stop()
                    processing = false
                    // Sets ended, so later endAnimation and showInfo calls return early.
                    ended = true
                    state = ANIMATION_IDLE
                }
                .setUpdateListener { animation ->
                    val progress = animation.animatedFraction
                    // The content moves from -width to 0 on the same eased fraction as the car.
                    content.translationX = -1.0f * content.width * (1.0f - progress)
                }
                .start()
    }

    private fun startExitAnimation() {
        processing = true
        ended = false
        state = ANIMATION_END
        car.animate().cancel()
        car.animate().setUpdateListener(null)
        val duration = TimeUnit.SECONDS.toMillis(2)
        // This target puts the car's left edge at the parent's left edge.
        car.animate().translationX(-car.left.toFloat())
                .setDuration(duration)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction {
                    car.animate().cancel()
                    car.animate().setUpdateListener(null)
                    // This runs only on normal completion, because a cancelled
                    // ViewPropertyAnimator skips its end action.
                    finishAnimation()
                }
                .setUpdateListener { animator ->
                    var fraction = animator.animatedFraction.toDouble()
                    // Progress ramps over the first half of the animation and holds its maximum
                    // for the second half.
                    fraction = if (fraction < 0.5) fraction / 0.5 else 1.0
                    val from = 2.0
                    // Progress is width*1000*(1+2f)/2001: for width 900 it goes from 449 at f=0 to
                    // 1349 at f=1.
                    progressDrawable.setProgress(((width * 1000) * (1 + from * fraction) / (1 + from * 1000)).toInt())
                }
                .start()
    }

    private fun moveCarRandomly() {
        val distance = width / 2
        // A zero width would make nextInt(0) throw, so the drift stops instead.
        if (distance == 0) {
            return
        }

        var baseDuration = TimeUnit.SECONDS.toMillis(3)
        val extraDuration = TimeUnit.SECONDS.toMillis(4)

        // Adds a random offset in [-distance/2, distance/2) to the current position and then
        // halves the result, which pulls the car toward its laid-out spot: width 800, roll 300 and
        // translation 40 give (300-200+40)/2 = 70.
        var desiredTranslation = random.nextInt(distance).toFloat() - distance / 2.0f + car.translationX
        desiredTranslation /= 2

        car.animate().cancel()
        val animator = car.animate().translationX(desiredTranslation)
        // Rightward moves take 3000 to 6999 ms. Leftward moves take 1500 ms plus a random part
        // plus a small term: 100 px against distance 400 adds (1500*0.25)/400, which truncates to
        // 0.
        val duration = if (desiredTranslation - car.translationX > 0) {
            baseDuration + random.nextLong(extraDuration)
        } else {
            val absDistance = Math.abs(desiredTranslation - car.translationX)
            val absRelative = absDistance / distance
            val extra = ((baseDuration / 2 * absRelative) / distance).toLong()
            baseDuration /= 2
            baseDuration + extra + random.nextLong(extraDuration)
        }
        animator.setDuration(duration)
        animator.setInterpolator(AccelerateDecelerateInterpolator())
        // The drift restarts itself indefinitely; only a cancel ends the loop.
        animator.withEndAction { moveCarRandomly() }
        animator.start()
    }

    fun endAnimation() {
        Log.d("ProcessingHeaderLayout", "endAnimation started $processing, ended $ended")
        if (ended) {
            return
        }

        // With no processing animation running, the content appears at once without any car
        // motion.
        if (!processing) {
            showInfo()
        } else {
            startExitAnimation()
        }
    }

    fun showInfo() {
        Log.d("ProcessingHeaderLayout", "showInfo started $processing, ended $ended")
        if (ended) {
            return
        }

        car.animate().cancel()

        ended = true
        processing = false
        state = ANIMATION_IDLE
        car.visibility = View.INVISIBLE
        content.translationX = 0.0f
        content.visibility = View.VISIBLE
    }

    fun showProcessing(style: String) {
        Log.d("ProcessingHeaderLayout", "showProcessing started $processing, ended $ended")
        // Only processing blocks a restart; startProcessingAnimation clears ended, so a new run
        // can begin after the end sequence.
        if (processing) {
            return
        }

        // Unknown style strings fall back to the default particle set.
        val particles = when (style) {
            "herbst" -> herbstParticles()
            "winter" -> winterParticles()
            "regen" -> regenParticles()
            else -> defaultParticles()
        }
        progressDrawable.setParticles(particles)
        startProcessingAnimation()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        car.visibility = INVISIBLE
        // content is whichever child is last at this point.
        content = getChildAt(childCount - 1)
    }

    override fun onLayout(changed: Boolean,
                          l: Int,
                          t: Int,
                          r: Int,
                          b: Int) {
        val width = measuredWidth
        val height = measuredHeight

        // Layout content
        children
                .filter { it != car }
                .forEach {
                    // Every child except the car fills the whole measured box, overlapping the
                    // car's area.
                    it.layout(0, 0, width, height)
                }

        // Layout car
        val childLeft = (width - car.measuredWidth) / 2

        // The cast holds because checkLayoutParams admits only MarginLayoutParams and the
        // generateLayoutParams overrides produce them.
        val params = car.layoutParams as MarginLayoutParams
        val childTop = height / 2 + params.topMargin

        car.layout(childLeft, childTop,
                childLeft + car.measuredWidth,
                childTop + car.measuredHeight)

    }

    override fun onMeasure(widthMeasureSpec: Int,
                           heightMeasureSpec: Int) {
        // Measures every child with this view's specs and takes the tallest as the height; with no
        // children maxOrNull returns null and !! throws.
        val contentHeight = children
                .onEach { measureChild(it, widthMeasureSpec, heightMeasureSpec) }
                .map(MeasuredHeightSelector)
                .maxOrNull()!!

        // Width is the spec size whatever the mode.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, contentHeight)
    }

    override fun checkLayoutParams(params: LayoutParams?): Boolean {
        return params is MarginLayoutParams && super.checkLayoutParams(params)
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams {
        return MarginLayoutParams(p)
    }

}
