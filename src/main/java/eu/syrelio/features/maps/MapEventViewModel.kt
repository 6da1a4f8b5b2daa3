package eu.syrelio.features.maps

import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

/** Whether the map's camera follows the user's location; it stops once the user picked a place. */
class MapEventViewModel : ViewModel() {

    private val following = BehaviorRelay.createDefault(true)

    val followingLocation: Observable<Boolean> get() = following

    fun setFollowingLocation(follow: Boolean) = following.accept(follow)
}
