/*
 * A ViewPager that turns on nested scrolling when it is built, so it can dispatch nested scroll
 * events to a cooperating scrolling parent.
 */
package eu.syrelio.features.main.map.productinfo

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import androidx.core.view.ViewCompat

class NestedViewPager
constructor(context: Context, attrs: AttributeSet?)
    : ViewPager(context, attrs) {

    init {
        ViewCompat.setNestedScrollingEnabled(this, true)
    }

}
