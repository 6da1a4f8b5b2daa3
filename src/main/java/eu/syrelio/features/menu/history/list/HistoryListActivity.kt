/*
 * Shows past orders in two pager tabs, done orders and pre-orders, each a HistoryListFragment
 * built for its OrderState. The tabs are set up only after the injected AccessVerifier's
 * verifyAccess succeeds; on an error the activity finishes instead. IntentFactory builds the
 * launch intents, and the pre-order intent adds an extra that opens the second tab.
 */
package eu.syrelio.features.menu.history.list

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import eu.syrelio.tracking.ScreenNamed
import eu.syrelio.common.base.BaseActivity
import eu.syrelio.features.main.map.OrderState

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

import javax.inject.Inject

import at.austrosoft.t4me.MB_TCA_Amsterdam.R

/**
 * Activity to display a list of all past orders and past PreOrders
 *
 *  @see HistoryListFragment
 */
class HistoryListActivity : BaseActivity(), ScreenNamed {
    @Inject
    lateinit var verification: AccessVerifier
    /**
     * Starts as an already disposed Disposable, so onDestroy can dispose it even when onCreate
     * never subscribed.
     */
    private var verificationDisposable: Disposable = Disposables.disposed()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_list)
        setupToolbar()

        val tabColor = ContextCompat.getColor(this, R.color.colorAccent)
        // The same color is given for the normal and selected states, so tabs do not differ by
        // text color.
        findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(tabColor, tabColor)

        // The pager gets an adapter only when verification succeeds; on an error the screen is
        // closed without tabs.
        verificationDisposable = verification.verifyAccess().subscribe(
            { setupTabs() },
            { finish() }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing keeps the verification callbacks from running on a destroyed activity.
        verificationDisposable.dispose()
    }

    private fun setupTabs() {
        val pager = findViewById<ViewPager>(R.id.tabPager)
        pager.adapter = HistoryPagerAdapter(supportFragmentManager, this)
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.tabPager))

        // This key must match the one written by newPreOrderIntent, and index 1 is the pre-order
        // page of HistoryPagerAdapter.
        if (intent.getBooleanExtra("preorderMode", false)) {
            pager.currentItem = 1
        }
    }

    companion object IntentFactory {
        fun newIntent(context: Context): Intent = Intent(context, HistoryListActivity::class.java)
        fun newPreOrderIntent(context: Context): Intent
            = newIntent(context).putExtra("preorderMode", true)
    }

    /**
     * Position 0 is the done-orders tab and every other position maps to pre-orders, so getCount
     * and both if-branches must change together if a tab is added.
     */
    private class HistoryPagerAdapter(fm: FragmentManager, private val context: Context) : FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) context.getString(R.string.history_list_tab_last)
            else context.getString(R.string.history_list_tab_preorder)
        }

        override fun getItem(position: Int): Fragment {
            return if (position == 0) HistoryListFragment.newInstance(OrderState.DONE)
            else HistoryListFragment.newInstance(OrderState.PRE_ORDER)
        }

        override fun getCount(): Int = 2
    }
}
