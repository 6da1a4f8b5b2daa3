package eu.syrelio.features.maps

import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.order.Order
import eu.syrelio.features.maps.rating.PromptStorage
import eu.syrelio.resource.Resource
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import java.util.concurrent.TimeUnit

/**
 * The map home's state: the user's open orders from the backend, polled while the home lives,
 * and the screen it shows.
 */
class HomeViewModel(private val api: TaxiBackendApi, private val prompt: PromptStorage) : ViewModel() {

    private val ordersRelay = BehaviorRelay.createDefault<Resource<List<Order>>>(Resource.Empty())
    private val homeEvents = PublishRelay.create<MapEvent>()
    private val disposables = CompositeDisposable()
    private var updates: Disposable? = null

    /** The open orders; a failed load keeps the orders loaded before. */
    val orders: Observable<Resource<List<Order>>> get() = ordersRelay

    /** The screen to show; the latest is replayed. */
    val screenEvents: Relay<MapEvent> = BehaviorRelay.create()

    /** What the active order tells the home. */
    val events: Relay<MapsEvent> = PublishRelay.create()

    /** What the other child screens tell the home. */
    fun events(): Relay<MapEvent> = homeEvents

    init {
        disposables += events.subscribe { event ->
            when (event) {
                is MapsEvent.Rating -> screenEvents.accept(MapEvent.ShowRating(event.orderId))
                is MapsEvent.OrderFinished -> showOrdering()
            }
        }
        // After a rating was sent the prompt to rate the app comes first, while it is due.
        disposables += homeEvents.subscribe { if (it is MapEvent.Refresh && prompt.isDue) screenEvents.accept(MapEvent.RateApp) else showOrdering() }
    }

    private fun showOrdering() {
        forceUpdate()
        screenEvents.accept(MapEvent.OpenUri(null))
    }

    /** Loads the open orders now. */
    fun forceUpdate() {
        lateinit var load: Disposable
        load = api.getOpenOrders()
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate { disposables.delete(load) }
            .subscribe(
                { ordersRelay.accept(Resource.Success(it)) },
                { ordersRelay.accept(Resource.Failure(it, ordersRelay.value?.data)) }
            )
        disposables += load
    }

    /** Reloads the open orders every [UPDATE_SECONDS] from now on; once started it keeps going. */
    fun startUpdates() {
        if (updates != null) return
        updates = Observable.interval(UPDATE_SECONDS, UPDATE_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe { forceUpdate() }
            .also { disposables += it }
    }

    /** Drops the order [orderId] from the loaded orders, e.g. once it was cancelled. */
    fun removeOrder(orderId: String) {
        val current = ordersRelay.value!!
        ordersRelay.accept(current.withData(current.data?.filter { it.id != orderId }))
    }

    override fun onCleared() {
        disposables.clear()
    }

    private companion object {
        const val UPDATE_SECONDS = 10L
    }
}
