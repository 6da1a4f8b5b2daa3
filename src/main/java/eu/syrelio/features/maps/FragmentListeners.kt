package eu.syrelio.features.maps

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.jakewharton.rxrelay2.BehaviorRelay
import eu.syrelio.features.map.geo.MapInsets
import io.reactivex.Observable

/** The fragments of [type] that have a view, in the order their views were made. */
open class FragmentTypeListener<T>(private val type: Class<T>) : FragmentManager.FragmentLifecycleCallbacks() {

    private val relay = BehaviorRelay.createDefault<List<T>>(emptyList())

    val fragments: Observable<List<T>> get() = relay

    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        if (type.isInstance(f)) relay.accept(relay.value!! + type.cast(f)!!)
    }

    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
        if (type.isInstance(f)) relay.accept(relay.value!!.filter { it !== f })
    }
}

/** The insets the map screens with a view ask for, per edge the largest. */
class BottomInsetFragmentListener : FragmentTypeListener<MapBaseFragment>(MapBaseFragment::class.java) {

    val insets: Observable<MapInsets> = fragments.switchMap { screens ->
        if (screens.isEmpty()) Observable.just(MapInsets.NONE)
        else Observable.combineLatest(screens.map { it.edgeObservable }) { latest ->
            latest.fold(MapInsets.NONE) { all, inset -> all.combine((inset as eu.syrelio.features.maps.insets.Inset).insets) }
        }
    }
}

/** How the newest map screen with a view covers the map (see [MapBaseFragment.getBottomSheetState]). */
class OverlayListener : FragmentTypeListener<MapBaseFragment>(MapBaseFragment::class.java) {

    val status: Observable<VisibilityMode> = fragments.map { it.lastOrNull()?.getBottomSheetState() ?: VisibilityMode.HIDDEN }
        .distinctUntilChanged()
}
