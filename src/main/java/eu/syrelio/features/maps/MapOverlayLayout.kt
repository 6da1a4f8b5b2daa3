/*
 * Places child views at geographic locations over a map and draws one route drawable beneath them.
 * When the projection changes, onProjectionChanged asks the projector whether the camera or insets
 * moved; if so it refreshes the route and, unless a layout is already pending, reprojects every
 * child. updateChildPositions turns each child's location into screen coordinates, centers pinned
 * children on that point and puts the rest into sortedChildren. layoutChildren then walks that set
 * top to bottom, placing each label above or below its anchor in the room left by its neighbours.
 * The route shares this view's drawable state, visibility and callback, and its bounds are reset
 * lazily in onDraw.
 */
package eu.syrelio.features.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import eu.syrelio.features.map.MapProjection
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.map.geo.MapInsets
import eu.syrelio.features.maps.order.OverlayProjector
import eu.syrelio.features.maps.order.RouteOverlay
import java.util.Comparator
import java.util.TreeSet
import kotlin.math.max
import kotlin.math.min

class MapOverlayLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    /**
     * Optional adapter which is notified when it is attached to or detached from this layout.
     */
    var adapter: OverlayAdapter? = null
        set(value) {
            // Only a different adapter triggers callbacks; the old one is detached before the new
            // one is attached.
            if (field != value) {
                field?.onDetach(this)
                field = value
                value?.onAttach(this)
            }
        }

    var route: RouteOverlay? = null
        set(value) {
            // Identity check, so assigning the same drawable again does nothing.
            if (value === field) {
                return
            }
            val oldValue = field

            if (oldValue != null) {
                // unlink overlay from this view
                oldValue.setProjector(null)
                if (isAttachedToWindow) {
                    oldValue.setVisible(false, false)
                }
                oldValue.callback = null
                // Cancels any animation frames the old drawable had scheduled on this view.
                unscheduleDrawable(oldValue)
            }

            field = value

            if (value != null) {
                // dispatch new values
                value.setProjector(projector)
                if (value.isStateful) {
                    value.state = drawableState
                }
                if (isAttachedToWindow) {
                    // The second argument false asks the drawable not to restart its animation.
                    value.setVisible(windowVisibility == View.VISIBLE
                            && isShown, false)
                }
                // With this callback, the drawable's invalidate and schedule calls reach this
                // view, and verifyDrawable accepts them.
                value.callback = this
                // Bounds are applied on the next onDraw, where the view size is known.
                drawableBoundsDirty = true
            }

            invalidate()
        }

    var displayInsets = MapInsets.empty()
        set(value) {
            if (field != value) {
                field = value
                // A new layout pass makes layoutChildren use the new margins.
                requestLayout()
            }
        }

    /**
     * Reused for every child's projection, so projecting allocates nothing.
     */
    private val screenPosition = FloatArray(2)
    private val projector = OverlayProjector(this)
    private val displayRect = Rect()
    /**
     * Set when the route or view size changes; updateDrawableBounds clears it.
     */
    private var drawableBoundsDirty = false
    /**
     * Ordered by screenY, then screenX, read from the layout params. A child must be removed
     * before those values change and re-added afterwards, or the set loses track of it. Two
     * children at the same screen point are ordered by identity hash, so both are kept.
     */
    private val sortedChildren: TreeSet<View> = TreeSet(OrderComparator)

    init {
        // A ViewGroup skips onDraw by default, and the route is drawn there.
        setWillNotDraw(false)
    }

    /**
     * aboveBounds is the lowest edge claimed so far and belowBounds is the top the next label
     * would take above its own anchor. Example: minTop 0, screenY 100, measuredHeight 40, gap 10
     * gives childHeight 50 and heightAbove 100, so the label sits at top 50 and aboveBounds
     * becomes 90.
     */
    private fun layoutChildren() {
        val minTop = displayInsets.top
        val maxBottom = height - displayInsets.bottom

        var aboveBounds = minTop
        for (child in sortedChildren) {
            val lp = child.layoutParams as LatLngLayoutParams
            val childHeight = child.measuredHeight + lp.gap
            val screenY = lp.screenY
            val heightAbove = screenY - aboveBounds
            // higher() returns the next child in screen order, or null for the last one, which
            // falls back to maxBottom.
            val belowBounds = sortedChildren.higher(child)?.let {
                val belowLp = it.layoutParams as LatLngLayoutParams
                min(maxBottom, belowLp.screenY - it.measuredHeight - belowLp.gap)
            } ?: maxBottom
            val heightBelow = belowBounds - screenY

            val childTop: Int

            // place above or below the icon?
            when {
                // The last side is kept while it still fits, so labels do not flip on every camera
                // move. Otherwise the side with more room wins: heightAbove 30 and heightBelow 80
                // choose below and store side 1.
                lp.side == 0 && heightAbove >= childHeight -> {
                    // stick with above-position
                    childTop = screenY - childHeight
                }
                lp.side == 1 && heightBelow >= childHeight -> {
                    // stick with below-position
                    childTop = screenY + lp.gap
                }
                heightAbove >= heightBelow -> {
                    lp.side = 0
                    childTop = screenY - childHeight
                }
                else -> {
                    lp.side = 1
                    childTop = screenY + lp.gap
                }
            }
            // The next label's room above starts at this label's bottom edge, never above minTop.
            aboveBounds = max(child.measuredHeight + childTop, minTop)

            val childBottom = childTop + child.measuredHeight

            val screenX = lp.screenX
            val right = width - max(paddingRight, displayInsets.right)
            val left = paddingLeft
            val childRight = right - child.measuredWidth
            // childLeft centers the label on screenX and clamps it between the bounds. With width
            // 1000, no padding or insets and a child 200 wide, screenX 500 gives 400, 50 gives 0
            // and 950 gives 800.
            val maxLeft = max(left, displayInsets.left)

            // find a place, optimally centered above/below its icon
            val childLeft = min(
                max(childRight, screenX - child.measuredWidth),
                max(min(maxLeft, screenX), screenX - child.measuredWidth / 2)
            )

            // Inside a layout pass the child is laid out normally. Outside one, the camera moved
            // and offsets shift the child without requesting a new layout.
            if (child.isInLayout) {
                child.layout(childLeft, childTop, childLeft + child.measuredWidth, childBottom)
            } else {
                child.offsetLeftAndRight(childLeft - child.left)
                child.offsetTopAndBottom(childTop - child.top)
            }
        }
    }

    private fun placeCentered(child: View, x: Int, y: Int) {
        val width = child.measuredWidth
        val height = child.measuredHeight
        val left = x - width / 2
        val top = y - height / 2
        child.layout(left, top, left + width, top + height)
    }

    /**
     * Longitude and latitude are projected separately, then the pair is mapped through the
     * projector's matrix in place.
     */
    private fun projectToScreen(location: GeoPoint, screen: FloatArray) {
        screen[0] = projector.projectX(location.longitude)
        screen[1] = projector.projectY(location.latitude)
        projector.matrix.mapPoints(screen)
    }

    /**
     * GONE children leave the set so layoutChildren skips them. Unpinned children are removed
     * before their screen values change and re-added afterwards, as the sorted set requires.
     */
    private fun updateChildPositions() {
        val screenPosition = screenPosition

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val lp = child.layoutParams as LatLngLayoutParams

            if (child.visibility == View.GONE) {
                sortedChildren.remove(child)
                continue
            }

            projectToScreen(lp.location, screenPosition)
            // toInt() truncates the fraction toward zero.
            val x = screenPosition[0].toInt()
            val y = screenPosition[1].toInt()

            if (lp.pinned) {
                placeCentered(child, x, y)
            } else {
                sortedChildren.remove(child)
                lp.screenX = x
                lp.screenY = y
                sortedChildren.add(child)
            }
        }
        layoutChildren()
    }

    private fun updateDrawableBounds() {
        if (drawableBoundsDirty) {
            drawableBoundsDirty = false
            route?.setBounds(0, 0, width, height)
        }
    }

    private fun updateDrawableVisibility() {
        val nextVisible = visibility == View.VISIBLE
                && windowVisibility == View.VISIBLE
                && ((parent as? ViewGroup)?.isShown != false)

        route?.let {
            if (it.isVisible != nextVisible) {
                it.setVisible(nextVisible, false)
            }
        }
    }

    fun onProjectionChanged(projection: MapProjection) {
        val camera = projection.camera
        if (projector.hasChanged(camera, displayInsets)) {
            route?.updatePositions()
            // A pending layout runs updateChildPositions from onLayout anyway.
            if (!isLayoutRequested) {
                updateChildPositions()
            }
        }
    }

    /**
     * Any other params fail this check, and addView then replaces them with fresh defaults from
     * generateLayoutParams(p).
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean {
        return p is LatLngLayoutParams
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        route?.let {
            if (it.isStateful) {
                it.state = drawableState
            }
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return LatLngLayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * XML attributes are ignored, so every child wraps its content.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return generateDefaultLayoutParams()
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        route?.jumpToCurrentState()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateDrawableVisibility()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        updateDrawableVisibility()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        updateDrawableBounds()
        route?.draw(canvas)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (changed) {
            display.getRectSize(displayRect)
            projector.updateInsets(displayInsets)
            // A size change makes the route's full-view bounds stale.
            drawableBoundsDirty = true
            updateDrawableBounds()
        }

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val lp = child.layoutParams as LatLngLayoutParams
            // Visibility follows the location: an unknown location hides the child, and any other
            // location shows it again on each layout.
            if (lp.location == GeoPoint.unknown()) {
                child.visibility = View.GONE
                continue
            } else {
                child.visibility = View.VISIBLE
            }
        }

        updateChildPositions()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Children may use the width inside the horizontal padding and the full height, but no
        // more.
        val widthSize = MeasureSpec.getSize(widthMeasureSpec) - (paddingLeft + paddingRight)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val childWidthSpec =
            MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST)
        val childHeightSpec =
            MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST)

        for (i in 0 until childCount) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec)
        }
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        // Keeps the sorted set in step with the actual children.
        sortedChildren.remove(child)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateDrawableVisibility()
    }

    override fun onWindowVisibilityChanged(windowVisibility: Int) {
        super.onWindowVisibilityChanged(windowVisibility)
        updateDrawableVisibility()
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        return who === route || super.verifyDrawable(who)
    }

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams {
        return generateDefaultLayoutParams()
    }

    /**
     * The view draws only a route and labels, so content behind it must still be drawn.
     */
    override fun isOpaque(): Boolean {
        return false
    }

    /**
     * updateChildPositions writes screenX and screenY; gap is the space between the anchor point
     * and the label, and side remembers the last placement.
     */
    class LatLngLayoutParams(width: Int, height: Int) : LayoutParams(width, height) {
        var location: GeoPoint = GeoPoint.unknown()
            set(value) {
                val doLayout = field != value
                field = value
            }

        var pinned = false
        var gap = 0
        var screenX = 0
        var screenY = 0

        // 0: placed above the anchor, 1: placed below it
        var side = 0
    }

    private object OrderComparator : Comparator<View> {
        override fun compare(a: View, b: View): Int {
            val lpa = a.layoutParams as LatLngLayoutParams
            val lpb = b.layoutParams as LatLngLayoutParams
            return lpa.screenY.compareTo(lpb.screenY).takeIf { it != 0 }
                ?: lpa.screenX.compareTo(lpb.screenX).takeIf { it != 0 }
                ?: System.identityHashCode(a).compareTo(System.identityHashCode(b))
        }
    }

    /**
     * The adapter setter calls these in pairs when an adapter replaces another.
     */
    interface OverlayAdapter {
        fun onAttach(overlay: MapOverlayLayout)
        fun onDetach(overlay: MapOverlayLayout)
    }
}
