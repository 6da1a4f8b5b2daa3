package eu.syrelio.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import eu.syrelio.forms.R

/**
 * Layout for exactly two [View]s, usually [TextView]s: the title (first child) is placed at the
 * start and the value (second child) at the end, both vertically centered.
 *
 * Some goals of this class:
 *
 * * only provide the children with the necessary width.
 * Never force the view to a fixed width.
 * * Don't let you put something else in it.
 * There are only two children.
 *
 *
 * #### How it works
 *
 * To work this view needs **always** two [View] instances as children.
 * The first measurement measures both child views with [MeasureSpec.AT_MOST] and the whole
 * available width.
 *
 * If both fit next to each other, this measurement is used.
 *
 * If they don't fit, [titleMaxPercent] splits the available width: if one child fits into its
 * share, it keeps its width and the other one gets the rest. Otherwise both are limited to
 * their share.
 */
class TextLineAligningView(
	context: Context,
	attrs: AttributeSet?
) : ViewGroup(context, attrs, 0) {

	/**
	 * The maximum width for the title (the first child).
	 *
	 * This value can be a float between `0` and `1`.
	 * It is only used if the two views won't fit next to each other
	 * and will produce a different horizontal separation position.
	 *
	 * If the value is `0`, the title will use as little space as possible.
	 * If the value is `1` it can occupy the whole line.
	 */
	var titleMaxPercent: Float = .3f
		set(value) {
			// Skips the layout request when the same value is set again, as from init with the
			// default.
			if (field != value) {
				field = value
				requestLayout()
			}
		}

	init {
		val attributes = context.obtainStyledAttributes(
			attrs,
			R.styleable.TextLineAligningView,
			0,
			0
		)
		// The tla_bias attribute defaults to 0.3, matching the property.
		titleMaxPercent = attributes.getFloat(
			R.styleable.TextLineAligningView_tla_bias,
			0.3f
		)
		attributes.recycle()
	}

	override fun addView(child: View?, index: Int, params: LayoutParams?) {
		super.addView(child, index, params)
		// Forces WRAP_CONTENT width on every child, whatever was given, so widths come only from
		// onMeasure.
		child?.layoutParams?.width = LayoutParams.WRAP_CONTENT
	}

	/**
	 * onLayout and the margin helpers cast child params to MarginLayoutParams.
	 */
	override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

	override fun generateDefaultLayoutParams(): LayoutParams =
		MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

	override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams =
		MarginLayoutParams(context, attrs)

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		// x cursor from the left padding, moved past the title and its margins. The value's
		// position does not use it.
		var paddingStart = paddingLeft

		val title = getChildAt(0)
		val value = getChildAt(1)

		if (title.visibility != View.GONE) {
			val layoutParams = title.layoutParams as MarginLayoutParams
			paddingStart += layoutParams.leftMargin
			val measuredHeight = title.measuredHeight
			// Centered in the full height, e.g. height 100 and child 40 give top 30. Top padding
			// is not added.
			val startTopMargin = (getHeight() - measuredHeight) / 2
			title.layout(
				paddingStart,
				startTopMargin,
				paddingStart + title.measuredWidth,
				startTopMargin + title.measuredHeight
			)
			paddingStart += title.measuredWidth + layoutParams.rightMargin
		}

		if (value.visibility != View.GONE) {

			val layoutParams = value.layoutParams as MarginLayoutParams

			val measuredHeight = value.measuredHeight
			val endTopMargin = (getHeight() - measuredHeight) / 2

			// The value is anchored to the right edge, e.g. width 500, paddingRight 16, margin 8,
			// child 120 give end 476 and start 356.
			val end = measuredWidth - paddingRight - layoutParams.rightMargin
			val start = end - value.measuredWidth
			value.layout(
				start,
				endTopMargin,
				end,
				endTopMargin + value.measuredHeight
			)

		}
	}

	/**
	 * Discards the incoming sizes and margins, so the child gets WRAP_CONTENT with zero margins.
	 */
	override fun generateLayoutParams(p: LayoutParams?): LayoutParams {
		return generateDefaultLayoutParams()
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)

		val outerWidth = MeasureSpec.getSize(widthMeasureSpec)

		// Throws IllegalStateException for any other child count. This runs after super.onMeasure.
		check(childCount == 2) {
			"this view only works for 2 children, was $childCount"
		}

		val title = getChildAt(0)
		val value = getChildAt(1)

		val titleNeededMargins = title.computeHorizontalMargins()
		val valueNeededMargins = value.computeHorizontalMargins()
		val neededMargin = titleNeededMargins + valueNeededMargins

		// Width left for both children, e.g. 400 minus 16 of margins and 32 of padding gives 352.
		val maxSpace = outerWidth - neededMargin -
			paddingLeft - paddingRight

		val maxTextWidth = maxSpace
		val forTexts = MeasureSpec.makeMeasureSpec(maxTextWidth, MeasureSpec.AT_MOST)

		// A GONE child is not measured and counts as width 0.
		val titleWidth = if (title.visibility != View.GONE) {
			title.measure(forTexts, heightMeasureSpec)
			title.measuredWidth
		} else {
			0
		}
		val valueWidth = if (value.visibility != View.GONE) {
			value.measure(forTexts, heightMeasureSpec)
			value.measuredWidth
		} else {
			0
		}

		//TODO: discussion - should spacing be included in desired width?
		val desiredWidth = titleWidth + valueWidth
		// Both fit, so the first AT_MOST measurements stay. The own width is always outerWidth,
		// and the height is the taller visible child, at least minimumHeight.
		if (desiredWidth <= maxTextWidth) { //they are not fighting, the happy case
			val height = title.visibleMeasuredHeight.coerceAtLeast(value.visibleMeasuredHeight)
			setMeasuredDimension(outerWidth, minimumHeight.coerceAtLeast(height))
			return
		}

		// With 0.3 and 352 this gives 105 and 246. Truncation can leave a pixel unused.
		val maxTitle = (titleMaxPercent * maxTextWidth).toInt()
		val maxValue = ((1 - titleMaxPercent) * maxTextWidth).toInt()

		// The title fits its share, so only the value is remeasured with the rest, e.g. title 80
		// leaves the value at most 272.
		if (titleWidth <= maxTitle) {
			val widthToTakeToValue = maxTextWidth - titleWidth
			val fixedValue = MeasureSpec.makeMeasureSpec(widthToTakeToValue, MeasureSpec.AT_MOST)
			value.measure(fixedValue, heightMeasureSpec)
		} else if (valueWidth <= maxValue) {
			val widthToTakeToTitle = maxTextWidth - valueWidth
			val fixedTitle = MeasureSpec.makeMeasureSpec(widthToTakeToTitle, MeasureSpec.AT_MOST)
			title.measure(fixedTitle, heightMeasureSpec)
		} else {
			// Neither fits its share, so each is capped at that share.
			val forMaxTitle = MeasureSpec.makeMeasureSpec(maxTitle, MeasureSpec.AT_MOST)
			val forMaxValue = MeasureSpec.makeMeasureSpec(maxValue, MeasureSpec.AT_MOST)

			//in this case we will take whatever we neeDs
			title.measure(forMaxTitle, heightMeasureSpec)
			value.measure(forMaxValue, heightMeasureSpec)
		}

		// now more importantly: what is the maximum we scren get in height?
		val height = title.visibleMeasuredHeight.coerceAtLeast(value.visibleMeasuredHeight)
		// the absolute minimum is set by:
		setMeasuredDimension(outerWidth, minimumHeight.coerceAtLeast(height))
	}

	/**
	 * Returns the start and end margins of the view, or `0` if the view is GONE.
	 */
	private fun View.computeHorizontalMargins(): Int = when {
		// Margins of a GONE child take no space.
		visibility == View.GONE -> 0
		else ->
			(layoutParams as MarginLayoutParams).run { marginStart + marginEnd }
	}

	/**
	 * A view which is hidden is not interesting.
	 */
	private val View.visibleMeasuredHeight
		get() = when (visibility) {
			// A GONE child adds no height. An INVISIBLE one still counts.
			View.GONE -> 0
			else -> measuredHeight
		}
}
