/*
 * Returns the parent of the given view, or null once that parent is the child view held here.
 */
package eu.syrelio.features.maps.active

import android.view.View

class ParentViewFinder(private val child: View) : (View) -> View? {

    override fun invoke(currentView: View): View? {
        // Throws when the view has no parent.
        val parent = currentView.parent!!
        return if (child == parent) null else parent as View
    }
}
