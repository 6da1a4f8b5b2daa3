/*
 * Records an ADDRESS_SELECTION / MODIFY_START_ADDRESS analytics event on each click, ignoring the
 * clicked view.
 */
package eu.syrelio.features.maps.address

import android.view.View
import eu.syrelio.features.analytics.Analytics

internal object ModifyStartClickListener : View.OnClickListener {
    override fun onClick(view: View) { 
        Analytics.track("ADDRESS_SELECTION", "MODIFY_START_ADDRESS", null) { }
    }
}
