package eu.syrelio.features.tracking

import android.os.Bundle
import eu.syrelio.features.analytics.Analytics

enum class Categories { ADDRESS_SELECTION }

enum class Actions { POI_SELECTED, LAST_ADDRESS_SELECTED, FAVORITE_PLACE_SELECTED }

/** Events with a fixed category and action, recorded through [Analytics]. */
object TrackingEvents {

    fun track(category: Categories, action: Actions, label: String?, params: Bundle.() -> Unit) =
            Analytics.track(category.name, action.name, label, params)
}
