/*
 * Looks up the welcome screen's views from the activity. The activity's content view must be set
 * before this is built, or the non-null fields throw.
 */
package eu.syrelio.features.login.welcome.views

import android.app.Activity
import android.view.View
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import eu.syrelio.R

/** The views of activity_welcome. */
class WelcomeViews(activity: Activity) {

    @JvmField val signUpButton: Button = activity.findViewById(R.id.signUpButton)
    @JvmField val signInButton: View = activity.findViewById(R.id.signInButton)
    @JvmField val registerButton: View = activity.findViewById(R.id.registerButton)
    @JvmField val pager: ViewPager = activity.findViewById(R.id.pager)
    @JvmField val pageIndicator: PageIndicatorView = activity.findViewById(R.id.pageIndicator)
}
