package eu.syrelio.features.maps.order.product

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * Centers its child horizontally, directly above the bottom sheet of the anchor view.
 */
class TutorialBehavior(context: Context, attrs: AttributeSet?) :
  CoordinatorLayout.Behavior<View>(context, attrs) {

  private var anchorView: View? = null

  override fun layoutDependsOn(
    parent: CoordinatorLayout,
    child: View,
    dependency: View
  ): Boolean {
    // Only a sibling with a bottom sheet behavior counts as a dependency, and anchorView holds it.
    if (findBottomSheetBehavior(dependency) == null) return false
    anchorView = dependency
    return true
  }

  override fun onDependentViewChanged(
    parent: CoordinatorLayout,
    child: View,
    dependency: View
  ): Boolean {
    return positionAboveDependency(dependency, child, parent)
  }

  override fun onDependentViewRemoved(parent: CoordinatorLayout, child: View, dependency: View) {
    // Cleared only when the anchor itself is removed.
    if (dependency === anchorView) anchorView = null
  }

  override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
    // Returning false when there is no anchor lets CoordinatorLayout lay out the child itself.
    return positionAboveDependency(anchorView, child, parent)
  }

  private fun positionAboveDependency(dependency: View?, child: View, parent: CoordinatorLayout): Boolean {
    if (dependency == null) return false
    val sheetBehavior = findBottomSheetBehavior(dependency) ?: run {
      // Hide the view when the dependency has no bottom sheet behavior.
      child.visibility = View.GONE
      return false
    }

    // Bottom edge of the child: above the bottom sheet, minus the child's bottom margin.
    val availableTop = parent.height - sheetBehavior.peekHeight
    val bottomMargin = (child.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    val childY = availableTop - bottomMargin

    // Get centered position on the available space.
    var childX = parent.paddingLeft + (parent.width - parent.paddingLeft - parent.paddingRight - child.measuredWidth) / 2

    // Place above
    child.layout(childX, childY - child.measuredHeight, childX + child.measuredWidth, childY)
    return true
  }

  private fun findBottomSheetBehavior(view: View?): LockableBottomSheetBehavior<View>? {
    // Null when the view has no CoordinatorLayout params or uses another behavior type.
    return (view?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? LockableBottomSheetBehavior<View>
  }
}
