/*
 * Shares map-screen state between a fragment and its observers through relays for edge insets,
 * warnings, status text, connection state and location search status. Several accessors return the
 * same relay objects under other names. The content view is inflated from an OrderItem's layout.
 * Once the activity exists, its top padding is set to the bottom edge of the MapsActivity
 * navigation button. map is lateinit and must be assigned by the host before it is read.
 */
package eu.syrelio.features.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.Relay
import androidx.core.view.ViewCompat
import eu.syrelio.common.base.BaseFragment
import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.geo.MapInsets
import eu.syrelio.features.maps.insets.Inset
import eu.syrelio.features.maps.order.OrderItem
import eu.syrelio.status.OnlineStatusSource
import eu.syrelio.text.Text
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Base class that contains required callbacks to coordinate map state
 */
abstract class MapBaseFragment : BaseFragment(), OnlineStatusSource {
    /**
     * Subclasses override this to report their bottom sheet state.
     */
    open fun getBottomSheetState(): VisibilityMode {
        return VisibilityMode.HIDDEN
    }

    // starts with no edge and no insets
    protected val edgeRelay: BehaviorRelay<Inset> = BehaviorRelay.createDefault(Inset(
        0,
        MapInsets.NONE
    ))

    /**
     * Same object as edgeRelay, exposed only as an Observable.
     */
    val edgeObservable: Observable<Inset> = edgeRelay

    val setWarningRelay: Relay<Warning> = BehaviorRelay.createDefault<Warning>(Warning.None)

    val setTextRelay: Relay<Text> = BehaviorRelay.createDefault<Text>(Text.Empty)

    /**
     * These five accessors hand back the same relay instances, so a value pushed through one is
     * seen through all.
     */
    protected val insetRelay get() = edgeRelay
    protected val mapInsetsRelay get() = edgeRelay
    protected fun insetsRelay() = edgeRelay
    val warnings get() = setWarningRelay
    val statusTextRelay get() = setTextRelay

    /** Whether the car's live position comes through (see the active order). */
    val connectionRelay: Relay<ConnectionState> = BehaviorRelay.create()

    /**
     * Starts as Done, so new subscribers get a value at once.
     */
    private val locationStatus: Relay<LocationSearchStatus> = BehaviorRelay.createDefault(LocationSearchStatus.Done)
    fun locationStatusRelay() = locationStatus

    /**
     * The [DisplayMap] this fragment works with
     */
    lateinit var map: Single<out DisplayMap>

    /**
     * Only the top padding changes. It does nothing when onCreateView returned no view.
     */
    protected open fun setContentTopPadding(topPaddingFinal: Int) {
        val contentView = view
        if (contentView != null) {
            contentView.setPadding(
                contentView.paddingLeft,
                topPaddingFinal,
                contentView.paddingRight,
                contentView.paddingBottom
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws if the host activity is not a MapsActivity. It uses the button's bottom edge as
        // it stands at this call.
        val navigationButton: View = (activity as MapsActivity).findViewById<View>(R.id.navigation_button)
        setContentTopPadding(navigationButton.bottom)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val layoutResId = getLayoutResId()
        // A layout id of 0 means this fragment has no view.
        if (layoutResId == 0) return null
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asks for insets to be dispatched again so the new view receives them.
        ViewCompat.requestApplyInsets(view)
    }

    protected open fun getLayoutResId(): Int {
        // Fragments that are not OrderItem get 0 and so have no view unless they override this.
        return (this as? OrderItem)?.layoutId() ?: 0
    }
}
