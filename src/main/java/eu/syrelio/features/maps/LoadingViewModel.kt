package eu.syrelio.features.maps

import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

/**
 * Flags the screens of the map home share through their activity: whether a pre-order is
 * active, whether a screen is loading and whether the active order must be reloaded.
 */
class LoadingViewModel : ViewModel() {

    private val activeRelay = BehaviorRelay.createDefault(false)
    private val loadingRelay = BehaviorRelay.createDefault(false)
    private val reloadRelay = BehaviorRelay.createDefault(false)

    val isActive: Observable<Boolean> get() = activeRelay.distinctUntilChanged()

    val isLoading: Observable<Boolean> get() = loadingRelay.distinctUntilChanged()

    val isReloadRequired: Observable<Boolean> get() = reloadRelay.distinctUntilChanged()

    fun setActive(active: Boolean) = activeRelay.accept(active)

    fun setLoading(loading: Boolean) = loadingRelay.accept(loading)

    fun setReloadRequired(required: Boolean) = reloadRelay.accept(required)
}
