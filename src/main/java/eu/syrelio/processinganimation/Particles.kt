package eu.syrelio.processinganimation

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * How the particles of a [ProcessingProgressDrawable] look and move: [count] particles of [color]
 * and [sizeDp], falling [speedDp] and drifting sideways [driftDp] per frame; [streak] draws them
 * as falling lines (rain) instead of dots.
 */
class Particles(
    val count: Int,
    @ColorInt val color: Int,
    val sizeDp: Float,
    val speedDp: Float,
    val driftDp: Float,
    val streak: Boolean
)

/** Autumn leaves. */
fun herbstParticles() = Particles(14, Color.rgb(0xD2, 0x69, 0x1E), 4f, 1.2f, 0.6f, false)

/** Snow. */
fun winterParticles() = Particles(30, Color.WHITE, 2.5f, 0.8f, 0.3f, false)

/** Rain. */
fun regenParticles() = Particles(40, Color.rgb(0x64, 0xB5, 0xF6), 1f, 6f, 0f, true)

/** No particles, only the progress bar. */
fun defaultParticles() = Particles(0, Color.TRANSPARENT, 0f, 0f, 0f, false)
