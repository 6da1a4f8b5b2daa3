package eu.syrelio.features.maps.active

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Fades [views] out as the sheet opens: fully shown collapsed, gone expanded. */
class ViewAlphaCallback(private vararg val views: View) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {}

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        views.forEach { it.alpha = 1f - slideOffset.coerceIn(0f, 1f) }
    }
}
