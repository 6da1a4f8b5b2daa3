/*
 * Shows one welcome item per page: each page is a WelcomeFragment built from the item at its
 * position, and only the page on screen is resumed.
 */
package eu.syrelio.features.login.welcome

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import eu.syrelio.api.model.WelcomeItem

/** One [WelcomeFragment] a welcome page. */
class WelcomePagerAdapter(fragmentManager: FragmentManager, @Suppress("UNUSED_PARAMETER") context: Context) :
        FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var items: List<WelcomeItem> = emptyList()

    fun setItems(items: List<WelcomeItem>) {
        this.items = items
        // This makes the pager ask getCount again. Fragments FragmentPagerAdapter already created
        // are kept, because the default getItemPosition reports them unchanged.
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = WelcomeFragment.newInstance(items[position])

    override fun getCount(): Int = items.size
}
