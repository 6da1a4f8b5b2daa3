/*
 * Hosts a map screen that swaps one child screen (order, active order, order rating, app rating)
 * in response to a stream of screen events. In onCreate, order data from homeViewModel feeds two
 * paths: a "has pre-ordered" flag goes to the activity-wide LoadingViewModel, and the first order
 * that is not pre-ordered emits a ShowOrder event. onStart subscribes to the screen events and to
 * navigation events, adding both subscriptions to disposeOnStop, while the order subscriptions
 * live until onDestroy. Intents and back presses go through the same event stream and the
 * currently shown child.
 */
package eu.syrelio.features.maps

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.jakewharton.rxrelay2.BehaviorRelay
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import eu.syrelio.api.model.order.Order
import eu.syrelio.api.model.order.OrderStatus
import eu.syrelio.common.base.BaseFragment
import eu.syrelio.features.maps.active.ActiveOrderFragment
import eu.syrelio.features.maps.back.BackPressHandler
import eu.syrelio.features.maps.rating.RateAppFragment
import eu.syrelio.features.maps.order.OrderFragment
import eu.syrelio.features.maps.rating.RateOrderFragment
import eu.syrelio.features.analytics.Analytics
import eu.syrelio.resource.Resource
import eu.syrelio.tracking.ScreenNamed
import eu.syrelio.tracking.rx.trackioAnalytics
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.plusAssign
import javax.inject.Inject
import timber.log.Timber

class UserMapFragment : BaseFragment(),
        HasAndroidInjector, ScreenNamed, BackPressHandler {

    companion object {

        /**
         * Stores userId under "user_id", creating the arguments Bundle if none exists yet;
         * getUserId reads the same key back.
         */
        fun newInstance(userId : String): UserMapFragment {
            return UserMapFragment().apply {
                (arguments ?: Bundle().also { arguments = it }).apply {
                    putString("user_id", userId)
                }
            }
        }

    }

    @Inject lateinit var injector : DispatchingAndroidInjector<Any>

    /**
     * Obtained from the activity's ViewModel store in onCreate, so it is shared with other
     * fragments of that activity; homeViewModel is scoped to this fragment.
     */
    lateinit var mapsViewModel : LoadingViewModel

    lateinit var homeViewModel : HomeViewModel

    @Inject lateinit var checkDialogDataUseCase : CheckDialogDataUseCase

    /**
     * Starts at false, so a subscriber to hasChild receives a value even before any child fragment
     * is attached.
     */
    private val hasChildRelay = BehaviorRelay.createDefault<Boolean>(false)

    /**
     * Holds the last handled event and seeds startWith in onStart. If currentScreen is
     * ShowOrder("a") and screenEvents re-emits an equal ShowOrder("a"), distinctUntilChanged
     * merges the two and skip(1) drops them, so the screen is not rebuilt after a restart.
     */
    private var currentScreen : MapEvent = MapEvent.Initial

    private val ordersDisposables = CompositeDisposable()

    val hasChild : Observable<Boolean>
        get() = hasChildRelay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        homeViewModel = ViewModelProviders.of(this, viewModelFactory).get(HomeViewModel::class.java)
        mapsViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(LoadingViewModel::class.java)

        homeViewModel.forceUpdate()

        // Because of distinctUntilChanged, setActive runs only when the flag changes: flags true,
        // true, false lead to setActive(true), then setActive(false).
        ordersDisposables += homeViewModel.orders
                .map(PreOrderedFilter)
                .distinctUntilChanged()
                .subscribe {
                    mapsViewModel.setActive(it)
                }

        // Runs on every emission, even an unchanged list, so the same active order can be re-sent
        // as ShowOrder.
        ordersDisposables += homeViewModel.orders
                .subscribe {
                    checkActiveOrder(it)
                }

        // publishes whether the child fragment manager currently holds any fragments
        childFragmentManager.registerFragmentLifecycleCallbacks(ChildFragmentCountCallbacks { count ->
            hasChildRelay.accept(count > 0)
        }, false)
    }

    override fun onDestroy() {
        ordersDisposables.clear()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_map, container, false)
    }

    override fun onStart() {
        super.onStart()

        homeViewModel.startUpdates()

        val screenEvents = homeViewModel.screenEvents
                .startWith(currentScreen)
                .distinctUntilChanged()
                .skip(1)
                .observeOn(AndroidSchedulers.mainThread())

        trackioAnalytics(screenEvents, "Screen")

        disposeOnStop += screenEvents
                .subscribe { screenEvent ->
                    currentScreen = screenEvent
                    // Only these four event types map to a screen; any other type that gets past
                    // skip(1) throws.
                    val screen = when (screenEvent) {
                        is MapEvent.OpenUri -> {
                            OrderFragment.newInstance(screenEvent.uri)
                        }
                        is MapEvent.ShowOrder -> {
                            // A null order id becomes an empty string here and for the rating
                            // screen.
                            ActiveOrderFragment.create(screenEvent.orderId.orEmpty())
                        }
                        is MapEvent.ShowRating -> {
                            Analytics.track("ACTIVE_ORDER", "ORDER_RATE_SHOWED", null) { }
                            RateOrderFragment.newInstance(screenEvent.orderId.orEmpty())
                        }
                        is MapEvent.RateApp -> RateAppFragment()
                        else -> throw UnsupportedOperationException("${screenEvent::class.java.simpleName} not implemented")
                    }

                    replaceContent(screen)
                }

        // The order flow reports an order sent (followed from now on) or pre-ordered.
        disposeOnStop += ViewModelProviders.of(this, viewModelFactory).get(MapNavigationViewModel::class.java).events
                .subscribe { event ->
                    homeViewModel.forceUpdate()
                    // Every navigation event forces a refresh, and only OrderDetails also opens
                    // that order's screen.
                    if (event is MapEvent.OrderDetails) homeViewModel.screenEvents.accept(MapEvent.ShowOrder(event.id))
                }
    }

    /** The shown screen (order, active order) handles the back press, if it can. */
    override fun onBackPressed() = (childFragmentManager.findFragmentById(R.id.content) as? BackPressHandler)?.onBackPressed() ?: false

    override fun androidInjector(): AndroidInjector<Any> {
        return injector
    }

    fun handleIntent(intent: Intent) {
        // If the use case reports that it handled the intent, no screen event is emitted.
        if (checkDialogDataUseCase.check(intent)) {
            return
        }

        // "show_order" wins over "show_rating"; with neither extra, the intent's data, which may
        // be null, is opened as a URI.
        val screen = when {
            intent.hasExtra("show_order") -> {
                MapEvent.ShowOrder(intent.getStringExtra("show_order"))
            }
            intent.hasExtra("show_rating") -> {
                MapEvent.ShowRating(intent.getStringExtra("show_rating"))
            }
            else -> {
                MapEvent.OpenUri(intent.data)
            }
        }
        homeViewModel.screenEvents.accept(screen)
    }

    /**
     * The new child replaces whatever is in R.id.content and becomes the primary navigation
     * fragment; the transaction is not added to the back stack.
     */
    private fun replaceContent(fragment : Fragment) {
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.content, fragment)
        transaction.setPrimaryNavigationFragment(fragment)
        transaction.commit()
    }

    /**
     * A result without data is ignored. The first order whose status is not PRE_ORDERED counts as
     * the active one.
     */
    private fun checkActiveOrder(result : Resource<List<Order>>) {
        val orders = result.getData<List<Order>>() ?: return
        val order = orders.firstOrNull { it.orderStatus != OrderStatus.PRE_ORDERED }
        Timber.d("ActiveOrder check: ${order != null}")
        order?.let {
            homeViewModel.screenEvents.accept(MapEvent.ShowOrder(it.id))
        }
    }

    // true if any of the loaded orders is pre-ordered
    private object PreOrderedFilter : Function<Resource<List<Order>>, Boolean> {

        /**
         * A resource with no data yields false, as does an empty list.
         */
        override fun apply(res: Resource<List<Order>>): Boolean {
            val list = res.getData<List<Order>>()

            return list?.any { it.orderStatus == OrderStatus.PRE_ORDERED } ?: false
        }

    }

    fun getUserId(): String? {
        return arguments?.getString("user_id")
    }

}
