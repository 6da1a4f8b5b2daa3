/*
 * A text view drawn as a rounded bubble, tinted with the theme's accent color, with a triangle on
 * its bottom edge. It starts fully transparent. showDelayed queues a task that shows it through
 * MapOverlays after 750 ms. dismiss removes that queued task before hiding the view, so a pending
 * show cannot bring it back.
 */
package eu.syrelio.features

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.DrawableCompat
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import androidx.core.view.ViewCompat
import eu.syrelio.features.maps.MapOverlays
import eu.syrelio.forms.Dimension
import eu.syrelio.theme.ColorApplier
import eu.syrelio.theme.ProductColors
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.shape.TriangleEdgeTreatment

class TutorialTextView (context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs, 0) {

    init {
        val shape = MaterialShapeDrawable(ShapeAppearanceModel.builder().apply {
            setAllCorners(RoundedCornerTreatment()); setAllCornerSizes(resources.getDimension(R.dimen.corner_radius))
            // An 8 dp triangle; the false flag makes it point outward from the edge instead of
            // cutting into the bubble.
            setBottomEdge(TriangleEdgeTreatment(Dimension.Dp(8).toPx(context), false))
        }.build())
        background = shape

        // Tint the background with the theme's accent color
        val typedValue = TypedValue()
        val theme = context.theme
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        ViewCompat.setBackgroundTintList(this,ColorStateList.valueOf(typedValue.data))

        val textColor = textColors
        // Icons take the text's color state list so they change with the text; empty drawable
        // slots are null and skipped.
        for(drawable in compoundDrawables) {
            drawable?.let {
                DrawableCompat.setTintList(it, textColor)
            }
        }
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
        // The view must be attached to a window here, because View.getHandler returns null before
        // that.
        handler.postDelayed(showTutorialTask, 750)
    }

    fun cancelPending() {
        handler?.removeCallbacks(showTutorialTask)
    }

    private val showTutorialTask = Runnable {
        MapOverlays.setVisible(this, true)
    }
}
