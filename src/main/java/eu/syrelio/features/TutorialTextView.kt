package eu.syrelio.features

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.y
import androidx.core.graphics.drawable.DrawableCompat
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import e.h.l.t
import eu.syrelio.features.maps.MapOverlays
import eu.syrelio.forms.Dimension
import eu.syrelio.theme.ColorApplier
import eu.syrelio.theme.ProductColors
import g.c.a.e.c0.g_2
import g.c.a.e.c0.j_2
import g.c.a.e.c0.n_2
import g.c.a.e.c0.p_2

class TutorialTextView (context: Context, attrs: AttributeSet) : y(context, attrs, 0) {

    init {
        val shape = g_2(n_2().apply {
            z(j_2(resources.getDimension(R.dimen.corner_radius)))
            A(p_2(Dimension.Dp(8).toPx(context), false))
        })
        background = shape

        // Tint the background with the theme's accent color
        val typedValue = TypedValue()
        val theme = context.theme
        // With resolveRefs set to true, references are followed, so typedValue.data holds the
        // final color value.
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        t.p0(this,ColorStateList.valueOf(typedValue.data))

        // The compound drawables get the text's color state list, so the icons follow the text
        // color in every state.
        val textColor = textColors
        for(drawable in compoundDrawables) {
            drawable?.let {
                DrawableCompat.setTintList(it, textColor)
            }
        }
        // The view starts fully transparent.
        alpha = 0f
    }

    fun applyColors(colors : ProductColors){
        ColorApplier.applyTo(this, colors)
        ColorApplier.applyFill(8, this, colors.fillColor)
    }


    fun dismiss() {
        cancelPending()
        MapOverlays.setVisible(this, false)
    }

    fun showDelayed() {
        // The view must be attached when this is called, because handler is null before that. The
        // tutorial is shown after 750 ms.
        handler.postDelayed(showTutorialTask, 750)
    }

    fun cancelPending() {
        // The ?. lets this run on a detached view, where handler is null.
        handler?.removeCallbacks(showTutorialTask)
    }

    private val showTutorialTask = Runnable {
        MapOverlays.setVisible(this, true)
    }
}
