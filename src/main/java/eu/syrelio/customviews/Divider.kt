/*
 * View that draws the theme's android:listDivider drawable inside its padding. The drawable is
 * read once at construction, its bounds are set on each layout, and it is drawn on each onDraw.
 * Unless the parent gives an exact height, the view measures to the drawable's intrinsic height.
 */
package eu.syrelio.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.getDrawableOrThrow
import eu.syrelio.forms.Dimension

/**
 * A custom "divider view". It uses Androids own divider attribute.
 *
 *
 * Unless an exact height is given, the height is the intrinsic height of the divider.
 */
class Divider @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null
) : View(context, attrs) {

	private val divider: Drawable

	init {
		val array = context.obtainStyledAttributes(LIST_DIVIDER_ATTRS)
		// Throws if the theme defines no listDivider.
		divider = array.getDrawableOrThrow(0)
		array.recycle()
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		divider.draw(canvas)
	}

	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		super.onLayout(changed, left, top, right, bottom)
		divider.setBounds(
			getPaddingLeft(),
			paddingTop,
			width - paddingRight,
			height - paddingBottom
		)
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		val modeH = MeasureSpec.getMode(heightMeasureSpec)
		// Example: with intrinsic height 1 under wrap_content (AT_MOST 300), the view measures 1
		// pixel tall; an EXACTLY 8 spec keeps 8.
		if (modeH == MeasureSpec.UNSPECIFIED || modeH == MeasureSpec.AT_MOST) {
			super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(divider.intrinsicHeight, MeasureSpec.EXACTLY)
			)
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		}
	}

	fun setPaddingEnd(dimension: Dimension) {
		val context = context
		val padding = dimension.toPixels(context)
		// Uses relative padding, so start and end follow the layout direction; the other sides
		// keep their values.
		setPaddingRelative(paddingStart, paddingTop, padding, getPaddingBottom())
	}

	fun setPaddingStart(dimension: Dimension) {
		val context = context
		val padding = dimension.toPixels(context)
		setPaddingRelative(padding, paddingTop, paddingEnd, getPaddingBottom())
	}

	companion object {
		private val LIST_DIVIDER_ATTRS = intArrayOf(android.R.attr.listDivider)
	}
}
