/*
 * Maps a view to its measured height as a reusable function object.
 */
package eu.syrelio.processinganimation

import android.view.View

internal object MeasuredHeightSelector : (View) -> Int {

    override fun invoke(child: View) = measuredHeightOf(child)

    private fun measuredHeightOf(child: View) = child.measuredHeight

}
