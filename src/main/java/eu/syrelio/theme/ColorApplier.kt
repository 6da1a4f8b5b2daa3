package eu.syrelio.theme

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.textfield.TextInputLayout
import eu.syrelio.R

/** Puts product colours on views. Sizes are given in dp. */
object ColorApplier {

    /** Tints the view's background; a null colour leaves it as it is. */
    fun applyBackgroundColor(view: View, color: Int?) {
        if (color != null) applyBackground(view, color)
    }

    /** A null colour leaves the text colour as it is. */
    fun applyTextColor(view: TextView, color: Int?) {
        if (color != null) view.setTextColor(color)
    }

    /** Background in the product colour, text in its text colour. */
    fun applyColors(view: View, colors: ProductColors) {
        applyBackground(view, colors.primary)
        (view as? TextView)?.setTextColor(colors.textColor)
    }

    /** The same as [applyColors]. */
    fun applyTo(view: View, colors: ProductColors) = applyColors(view, colors)

    /** Tints the icons of a text view and sets them [paddingDp] apart from the text. */
    fun applyTint(paddingDp: Int, view: View, color: Int) {
        val textView = view as? TextView ?: return
        textView.compoundDrawablePadding = px(view, paddingDp)
        TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(color))
    }

    /**
     * Fills the background with [color]. A shape background keeps its shape; any other becomes a
     * rectangle with corners of [radiusDp].
     */
    fun applyFill(radiusDp: Int, view: View, color: Int) {
        val background = view.background
        if (background is MaterialShapeDrawable) {
            background.fillColor = ColorStateList.valueOf(color)
        } else {
            view.background = GradientDrawable().apply {
                cornerRadius = px(view, radiusDp).toFloat()
                setColor(color)
            }
        }
    }

    /** Tints a check box or switch and sets its text [paddingDp] apart from it. */
    fun tint(paddingDp: Int, button: CompoundButton, color: Int) {
        CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(color))
        button.setPaddingRelative(px(button, paddingDp), button.paddingTop, button.paddingEnd, button.paddingBottom)
    }

    /** A filled button in the product colour, paler while disabled. */
    fun styleButton(button: Button, colors: ProductColors) {
        val states = arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf())
        ViewCompat.setBackgroundTintList(button, ColorStateList(states, intArrayOf(ColorUtils.setAlphaComponent(colors.primary, 0x61), colors.primary)))
        button.setTextColor(ColorStateList(states, intArrayOf(ColorUtils.setAlphaComponent(colors.textColor, 0x99), colors.textColor)))
    }

    /** A text button whose label takes [color], as [applyReadableTextColor] does. */
    fun tintButton(button: Button, color: Int) = applyReadableTextColor(button, color)

    /** Text in [color] where it reads at least 4.5:1 on white, else in the app's dark accent. */
    fun applyReadableTextColor(view: TextView, color: Int) = view.setTextColor(
            if (ColorUtils.calculateContrast(color, Color.WHITE) >= 4.5) color else ContextCompat.getColor(view.context, R.color.colorAccent))

    fun tintInputLayout(layout: TextInputLayout, colors: ProductColors) {
        layout.boxStrokeColor = colors.primary
        layout.hintTextColor = ColorStateList.valueOf(colors.primary)
    }

    fun applyBackground(view: View, color: Int) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color))
    }

    /** Fills the button with [color]; its label turns dark or white, whichever reads on it. */
    fun applyButtonColor(button: View, color: Int) {
        applyBackground(button, color)
        (button as? TextView)?.setTextColor(if (ColorUtils.calculateLuminance(color) > 0.5) ContextCompat.getColor(button.context, R.color.colorAccent) else Color.WHITE)
    }

    /** Tints the icon of an image button. */
    fun applyImageButtonColor(button: ImageView, color: Int) {
        ImageViewCompat.setImageTintList(button, ColorStateList.valueOf(color))
    }

    private fun px(view: View, dp: Int) = (dp * view.resources.displayMetrics.density).toInt()
}
