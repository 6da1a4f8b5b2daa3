package eu.syrelio.features.maps

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Tells [onCountChanged] how many fragments the watched fragment manager holds, each time one
 * comes or goes.
 */
class ChildFragmentCountCallbacks(private val onCountChanged: (Int) -> Unit) : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) = onCountChanged(fm.fragments.size)

    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) = onCountChanged(fm.fragments.size)
}
