package eu.syrelio.features.maps

import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay

/**
 * What the order flow tells the map home (scoped to the home): an order sent
 * ([MapEvent.OrderDetails]) or pre-ordered ([MapEvent.PreOrder]).
 */
class MapNavigationViewModel : ViewModel() {

    val events: Relay<MapEvent> = PublishRelay.create()

    private val bottomSheetShown = BehaviorRelay.createDefault(true)

    fun hideBottomSheet() = bottomSheetShown.accept(false)
}
