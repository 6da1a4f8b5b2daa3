/*
 * Maps a view to its top position relative to its parent.
 */
package eu.syrelio.features.maps.active

import android.view.View

object TopOffsetMapper : (View) -> Int {

    override fun invoke(view: View): Int = topOf(view)

    fun topOf(it: View): Int = it.top
}
