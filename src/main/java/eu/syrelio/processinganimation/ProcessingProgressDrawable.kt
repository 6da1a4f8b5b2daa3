/*
 * Draws a bar along the bottom edge, filled to a width in pixels set by setProgress, and, while
 * running, particles that fall through the bounds. setParticles picks their look and clears their
 * positions. start schedules the frame runnable every FRAME_MILLIS; it moves the particles and
 * invalidates until stop cancels it and clears them. Positions are kept relative to the bounds'
 * top-left corner, and draw offsets them by bounds.left and bounds.top.
 */
package eu.syrelio.processinganimation

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import androidx.core.content.ContextCompat
import kotlin.random.Random

/**
 * Background of the processing header: a bar along the bottom edge filled up to
 * [setProgress] pixels, and while started, particles falling over the whole area.
 */
class ProcessingProgressDrawable(context: Context) : Drawable(), Animatable {

    /**
     * Multiplies every dp value into pixels; for example, speedDp 6 at density 2 gives 12 px per
     * frame.
     */
    private val density = context.resources.displayMetrics.density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.processing_progress)
    }
    private val particlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val random = Random(SystemClock.uptimeMillis())
    private val positions = mutableListOf<PointF>()
    /**
     * Its count is 0, so moveParticles adds no positions and only the bar is drawn.
     */
    private var particles = defaultParticles()
    private var progress = 0
    private var running = false

    /**
     * Reschedules itself only while running is set, so clearing that flag in stop ends the loop
     * after at most one more frame.
     */
    private val frame = object : Runnable {
        override fun run() {
            moveParticles()
            invalidateSelf()
            if (running) {
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS)
            }
        }
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidateSelf()
    }

    fun setParticles(particles: Particles) {
        this.particles = particles
        particlePaint.color = particles.color
        // Stroke width matters only for streak lines; dots are filled circles sized by radius in
        // draw.
        particlePaint.strokeWidth = particles.sizeDp * density
        positions.clear()
        invalidateSelf()
    }

    override fun start() {
        // Without this guard a second start would schedule another copy of the loop, and particles
        // would move twice per frame.
        if (running) return
        running = true
        scheduleSelf(frame, SystemClock.uptimeMillis() + FRAME_MILLIS)
    }

    override fun stop() {
        running = false
        unscheduleSelf(frame)
        // Cleared so the next start fills the area anew instead of resuming old positions.
        positions.clear()
        invalidateSelf()
    }

    override fun isRunning() = running

    /**
     * New particles start at a random place across the top; a particle that leaves the bottom
     * starts over at the top.
     */
    private fun moveParticles() {
        val width = bounds.width().toFloat()
        val height = bounds.height().toFloat()
        // Bounds are empty before layout; skipping here avoids placing particles in a zero-sized
        // area.
        if (width <= 0f || height <= 0f) return
        while (positions.size < particles.count) {
            positions += PointF(random.nextFloat() * width, random.nextFloat() * height)
        }
        positions.forEach {
            it.y += particles.speedDp * density
            // Sideways jitter of up to ±driftDp per frame, e.g. driftDp 0.6 at density 2 moves x
            // by at most 1.2 px either way.
            it.x += (random.nextFloat() * 2f - 1f) * particles.driftDp * density
            if (it.y > height) {
                it.set(random.nextFloat() * width, 0f)
            }
        }
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        val barHeight = BAR_HEIGHT_DP * density
        // Clamping keeps the bar inside the bounds: progress 500 on a 300 px wide area fills all
        // 300, and a negative progress draws nothing.
        canvas.drawRect(b.left.toFloat(), b.bottom - barHeight, b.left + progress.coerceIn(0, b.width()).toFloat(),
            b.bottom.toFloat(), barPaint)
        val radius = particles.sizeDp * density
        positions.forEach {
            if (particles.streak) {
                // A streak is eight times the particle size long, e.g. sizeDp 1 at density 3 draws
                // a 24 px line below the point.
                canvas.drawLine(b.left + it.x, b.top + it.y, b.left + it.x, b.top + it.y + radius * STREAK_LENGTH, particlePaint)
            } else {
                canvas.drawCircle(b.left + it.x, b.top + it.y, radius, particlePaint)
            }
        }
    }

    override fun setAlpha(alpha: Int) {
        barPaint.alpha = alpha
        particlePaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        barPaint.colorFilter = colorFilter
        particlePaint.colorFilter = colorFilter
    }

    @Suppress("OverridingDeprecatedMember")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    private companion object {
        const val FRAME_MILLIS = 16L
        const val BAR_HEIGHT_DP = 4f
        const val STREAK_LENGTH = 8f
    }
}
