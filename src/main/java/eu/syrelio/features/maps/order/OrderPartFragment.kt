/*
 * Base for fragments nested under an OrderFragment, giving them a way to reach it.
 */
package eu.syrelio.features.maps.order

import androidx.fragment.app.Fragment
import eu.syrelio.features.maps.MapBaseFragment

abstract class OrderPartFragment : MapBaseFragment() {

    // Walks up the parent fragments until the enclosing OrderFragment is found.
    protected fun findOrderFragment(fragment: Fragment = this): Fragment {
        // The search starts at this fragment and climbs one parentFragment per call.
        if (fragment is OrderFragment) return fragment

        val parent = fragment.parentFragment
            ?: throw IllegalStateException("no order fragment found")

        return findOrderFragment(parent)
    }

    /**
     * All three helpers are the same search, each returning it as a plain Fragment.
     */
    protected fun findHostFragment() = findOrderFragment()
    protected fun parentOrderFragment() = findOrderFragment()
    protected fun orderFragment() = findOrderFragment()
}
