/*
 * Shows a product as a centred title over an icon with a badge below it, and animates into a
 * selected state where a detail block opens beside the icon. Selection changes start a
 * ValueAnimator whose frames go through setAnimationProgress. applyAnimationProgress turns each
 * progress value into alpha, scale, slide and rotation. The following requestLayout makes
 * onMeasure widen the view by the revealed share of the content block. onMeasure also stores
 * iconOffset and titleBlockHeight, which onLayout reads, so layout always uses the sizes from the
 * most recent measure pass.
 */
package eu.syrelio.features.maps.order.product

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import eu.syrelio.common.extensions.StringExtensions
import eu.syrelio.features.maps.order.ContentLoadingFrameLayout
import eu.syrelio.features.maps.order.OrderViewModel
import eu.syrelio.imageloader.ImageLoader
import eu.syrelio.imageloader.TextDrawableTarget
import kotlin.math.max

class ProductView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
  private lateinit var titleView: TextView
  private lateinit var contentHolder: View
  private lateinit var iconView: ImageView
  lateinit var contentLayout: ContentLoadingFrameLayout
  private lateinit var badgeView: TextView
  private var animationProgress = 0.0f
  /**
   * Starts at -1 so that the first dispatchSetSelected call always animates, even an unselect,
   * because neither 0 nor 1 matches it.
   */
  private var selectedTarget = -1f
  private val interpolator = AccelerateDecelerateInterpolator()
  private var animator: ValueAnimator? = null
  private var iconUrl = ""
  /**
   * Set in onMeasure to the icon's measured width, not the content holder's width.
   */
  private var contentWidth = 0.0
  private var iconOffset = 0
  private var titleBlockHeight = 0
  private var product = Product.empty()
  /**
   * A value of -1 or below means no cap, and onMeasure then measures the content holder
   * UNSPECIFIED.
   */
  private var selectedMaxWidth = -1

  init {
    inflate(context, R.layout.view_product, this)
    titleView = findViewById(R.id.title)
    contentHolder = findViewById(R.id.content_holder)
    iconView = findViewById(R.id.icon)
    contentLayout = findViewById(R.id.content_layout)
    badgeView = findViewById(R.id.badge)
    // Badge icon sized to the badge's text size in dp
    Glide.with(badgeView)
      .load(R.drawable.icon_persons)
      .into(TextDrawableTarget(badgeView, 8,
          badgeView.textSize / badgeView.resources.displayMetrics.density,
          TextDrawableTarget.SizeMode.FIT))
    // With progress 0 the title is opaque, the content is transparent and the icon sits at 0.84
    // scale.
    applyAnimationProgress(animationProgress)
  }

  override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
    return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
  }

  override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams {
    return LayoutParams(context, attrs)
  }

  /**
   * Params of any other type are replaced by wrap-content defaults, and their width, height and
   * margins are lost.
   */
  override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams {
    return generateDefaultLayoutParams()
  }

  override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean {
    return p is LayoutParams
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    val width = width
    val height = height
    var contentTop = paddingTop
    // Centres the title in the padded width; for example, a width of 200, padding of 10 on each
    // side and a title 80 wide give a left edge of 10 + (180 - 80) / 2 = 60.
    val titleLeft = paddingLeft +
        (width - paddingLeft - paddingEnd - titleView.measuredWidth) /
        2
    val titleRight = titleLeft + titleView.measuredWidth
    val titleBottom = contentTop + titleView.measuredHeight
    titleView.layout(titleLeft, contentTop, titleRight, titleBottom)
    // The icon starts below titleBlockHeight, which is at least the title's height, so the two
    // never overlap.
    contentTop += titleBlockHeight
    iconView.layout(paddingLeft,
        contentTop,
        paddingLeft + iconView.measuredWidth,
        contentTop + iconView.measuredHeight)
    // The badge is centred under the icon's horizontal midpoint and bottom-aligned to the padded
    // bottom edge.
    val badgeLeft = (iconView.left + iconView.right) / 2 -
        badgeView.measuredWidth / 2
    val badgeBottom = height - paddingBottom
    val badgeTop = badgeBottom - badgeView.measuredHeight
    badgeView.layout(badgeLeft,
        badgeTop,
        badgeLeft + badgeView.measuredWidth,
        badgeBottom)
    val layoutParams =
        contentHolder.layoutParams as MarginLayoutParams
    // Content is vertically centered within the padded area
    contentTop = (height - paddingTop - paddingBottom) /
        2 + paddingTop - contentHolder.measuredHeight / 2
    val contentBottom = contentTop + contentHolder.measuredHeight
    // The content block keeps its full measured size at every progress; only this view's width and
    // the block's alpha change as it opens.
    val contentLeft = iconView.right +
        layoutParams.getMarginStart()
    val contentRight = contentLeft + contentHolder.measuredWidth
    contentHolder.layout(contentLeft,
        contentTop,
        contentRight,
        contentBottom)
  }

  override fun onMeasure(_widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Sets a provisional size, which setMeasuredDimension replaces at the end.
    super.onMeasure(_widthMeasureSpec, heightMeasureSpec)
    val paddedWidth = MeasureSpec.getSize(_widthMeasureSpec)
    val paddedHeight = MeasureSpec.getSize(heightMeasureSpec)
    val innerWidthSpec = if (selectedMaxWidth > 0) MeasureSpec.makeMeasureSpec(
        selectedMaxWidth, MeasureSpec.AT_MOST) else MeasureSpec.makeMeasureSpec(
        paddedWidth, MeasureSpec.UNSPECIFIED)
    val heightMeasureSpec = MeasureSpec.makeMeasureSpec(paddedHeight, MeasureSpec.AT_MOST)
    contentHolder.measure(innerWidthSpec, heightMeasureSpec)
    val imageLayoutParams = iconView.layoutParams
    // The icon's layout params must hold fixed pixel sizes, because they are used directly as
    // EXACTLY specs.
    val imageWidthMeasureSpec = MeasureSpec.makeMeasureSpec(imageLayoutParams.width,
        MeasureSpec.EXACTLY)
    val imageHeightMeasureSpec = MeasureSpec.makeMeasureSpec(imageLayoutParams.height,
        MeasureSpec.EXACTLY)
    iconView.measure(imageWidthMeasureSpec, imageHeightMeasureSpec)
    // The width reveal finishes in the first half of the animation; progress 0.25 maps to
    // getInterpolation(0.5) = 0.5, and anything from 0.5 up maps to 1.
    val mappedAnimationProgress: Float =
        if (animationProgress < 0.5f) interpolator.getInterpolation(animationProgress / 0.5f) else 1.0f
    val layoutParams = contentHolder.layoutParams as MarginLayoutParams
    // Example: a 120-pixel content block with margins of 8 on each side at mapped progress 0.5
    // gives (120 + 16) * 0.5 = 68.
    val normalizedContentWidth = ((contentHolder.measuredWidth + layoutParams.marginStart +
        layoutParams.marginEnd).toFloat() * mappedAnimationProgress).toInt()
    val iconWidth = iconView.measuredWidth
    val iconHeight = iconView.measuredHeight
    val iconRotation = -32.0

    contentWidth = iconWidth.toDouble()
    // For a 100x100 icon: 100 * cos 122° ≈ -53.0 and 100 * cos(-32°) ≈ 84.8, so contentHeight ≈
    // 31.8, and iconOffset below becomes (31 - 100) / 2 = -34.
    val contentHeight = iconHeight * Math.cos(Math.toRadians(122.0)) +
        contentWidth * Math.cos(Math.toRadians(iconRotation))
    // The title may grow as wide as the icon plus the content width revealed so far.
    val titleWidthSpec = MeasureSpec.makeMeasureSpec(
        contentWidth.toInt() +
            normalizedContentWidth, MeasureSpec.AT_MOST)
    val heightSpec = MeasureSpec.makeMeasureSpec(paddedHeight,
        MeasureSpec.AT_MOST)
    titleView.measure(titleWidthSpec, heightSpec)
    iconOffset = (contentHeight.toInt() - iconView.measuredHeight) / 2
    titleBlockHeight = max(titleView.measuredHeight, iconOffset)
    val badgeWidthSpec = MeasureSpec.makeMeasureSpec(contentWidth.toInt(),
        MeasureSpec.AT_MOST)
    val badgeHeightSpec = MeasureSpec.makeMeasureSpec(paddedHeight, MeasureSpec.AT_MOST)
    badgeView.measure(badgeWidthSpec, badgeHeightSpec)
    // Icon width plus revealed content plus horizontal padding, so the view widens frame by frame
    // during the animation.
    val finalWidth = contentWidth.toInt() + normalizedContentWidth +
        paddingLeft + paddingRight
    // Below the icon, reserves the larger of iconOffset and half the badge height; with the -34
    // example above, half the badge height wins.
    val finalHeight = iconView.measuredHeight + titleBlockHeight +
        max(iconOffset, badgeView.measuredHeight / 2) +
        paddingTop + paddingBottom
    setMeasuredDimension(finalWidth, finalHeight)
  }

  override fun dispatchSetSelected(selected: Boolean) {
    super.dispatchSetSelected(selected)
    val targetAnimationProgress = if (selected) 1f else 0f
    // Repeated calls with the same selection state do not restart the animation.
    if (selectedTarget == targetAnimationProgress) return
    selectedTarget = targetAnimationProgress
    // The new animator starts from the current progress, so reversing halfway continues from where
    // the view is instead of jumping.
    animator?.cancel()
    val animator = ValueAnimator.ofFloat(animationProgress,
        targetAnimationProgress)
    animator.duration = resources.getInteger(android.R.integer.config_longAnimTime)
        .toLong()
    animator.addUpdateListener { valueAnimator -> setAnimationProgress(
        valueAnimator.animatedValue as Float) }
    this.animator = animator
    animator.start()
  }

  fun getIconUrl(): String {
    return iconUrl
  }

  fun setIconUrl(value: String) {
    iconUrl = value
    // The car placeholder shows until the image loads; iconUrl is kept only so getIconUrl can
    // return it.
    ImageLoader.with(this)
        .load(value)
        .apply(RequestOptions.placeholderOf(R.drawable.approaching_car))
        .into(iconView)
  }

  fun getProduct(): Product {
    return product
  }

  fun setProduct(product: Product) {
    // Data-class equality includes the private id, so an equal product leaves the texts untouched.
    if (this.product == product) return
    this.product = product
    val title = product.title

    titleView.setText(title)
    // The detail title inside the content block shows the same text as the collapsed title.
    val titleDetail = contentHolder.findViewById<TextView>(R.id.title_detail)
    titleDetail.setText(title)
    badgeView.setText(product.badge)
  }

  fun getSelectedMaxWidth(): Int {
    return selectedMaxWidth
  }

  fun setSelectedMaxWidth(selectedMaxWidth: Int) {
    if (this.selectedMaxWidth == selectedMaxWidth) return
    this.selectedMaxWidth = selectedMaxWidth
    requestLayout()
  }

  private fun setAnimationProgress(animationProgress: Float) {
    // Skips duplicate frames, which avoids needless invalidate and layout passes.
    if (this.animationProgress == animationProgress) return
    this.animationProgress = animationProgress
    applyAnimationProgress(animationProgress)
    invalidate()
    // A layout pass is needed because onMeasure derives the width from animationProgress.
    requestLayout()
  }

  private fun applyAnimationProgress(animationProgress: Float) {
    // Title and content cross-fade between progress 0.2 and 0.6; at 0.4 the raw value is 0.5,
    // which interpolates to 0.5, so both alphas are 0.5.
    val contentProgress = if (animationProgress <= 0.2f) {
      0.0f
    } else if (animationProgress <= 0.6f) {
      val rawContentAlpha = (animationProgress - 0.2f) / (0.6f - 0.2f)
      interpolator.getInterpolation(rawContentAlpha)
    } else {
      1.0f
    }
    OrderViewModel.applyAlpha(titleView, 1 - contentProgress)
    OrderViewModel.applyAlpha(contentHolder, contentProgress)
    if (StringExtensions.hasText(product.badge)) {
      OrderViewModel.applyAlpha(badgeView, contentProgress)
    } else {
      badgeView.visibility = INVISIBLE
    }
    // Icon shrinks and shifts left first, then grows back while rotating
    var iconScale = 0.84f
    val translationX: Float
    var rotation = 0.0f
    if (animationProgress <= 0.6f) {
      // Up to 0.6 the icon stays at 0.84 scale and slides left by up to 8% of its width, which is
      // 8 pixels for a 100-pixel icon; before the first layout its width is 0, so it does not
      // move.
      val maxTranslation = iconView.width * (1 - 0.84f) / 2.0f
      translationX = interpolator.getInterpolation(animationProgress / 0.6f) * -maxTranslation
    } else {
      // After 0.6 the scale grows to 1, the offset shrinks from -8 back to 0 and the rotation
      // reaches -32°; at exactly 0.6 both branches give scale 0.84 and an offset of -8, so the
      // motion has no jump.
      val interpolated =
          interpolator.getInterpolation((animationProgress - 0.6f) / (1 - 0.6f))
      iconScale = 0.84f + (1 - 0.84f) * interpolated
      translationX = -(iconView.width * (1 - iconScale) / 2.0f)
      rotation = interpolated * -32.0f
    }
    iconView.scaleX = iconScale
    iconView.scaleY = iconScale
    iconView.translationX = translationX
    iconView.rotation = rotation
  }

  /**
   * checkLayoutParams accepts only this type.
   */
  class LayoutParams : MarginLayoutParams {
    constructor(c: Context, attrs: AttributeSet?) : super(c, attrs)
    constructor(width: Int, height: Int) : super(width, height)
  }

  data class Product(
    private val id: String,
    val title: String,
    val badge: String?
  ) {

    override fun toString(): String {
      return "Product(id=$id, title=$title, badge=$badge)"
    }

    companion object {
      /**
       * Shared initial product, so a setProduct call with an equal empty product does nothing.
       */
      private val EMPTY = Product("", "", "")
      fun empty(): Product {
        return EMPTY
      }
    }
  }
}
