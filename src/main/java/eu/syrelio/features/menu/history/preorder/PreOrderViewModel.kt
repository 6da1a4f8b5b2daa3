/*
 * Holds one pre-order in a BehaviorRelay of Resource, from which trip and options are derived, so
 * each reload updates the route and the form together. loadOrder must run first, because it sets
 * the lateinit orderId that later updates use. Each change goes out through update, which reports
 * through status and then loads the whole order again instead of changing it locally.
 */
package eu.syrelio.features.menu.history.preorder

import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.OptionDate
import eu.syrelio.api.model.order.Order
import eu.syrelio.api.model.order.OrderUpdate
import eu.syrelio.api.model.order.ProductOption
import eu.syrelio.api.model.order.Value
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.maps.order.product.ProductMapper
import eu.syrelio.forms.FormOption
import eu.syrelio.resource.Resource
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import org.threeten.bp.LocalDateTime

/**
 * One pre-order from the backend, its trip and its options as a form. A changed option is sent to
 * the backend and the order loaded again; a clicked option is handed to the screen.
 */
class PreOrderViewModel(private val api: TaxiBackendApi, private val mapper: ProductMapper) : ViewModel() {

    /** The trip to show: both ends and the points of the route between them. */
    data class Trip(val start: Address?, val destination: Address?, val waypoint: List<GeoPoint>)

    private lateinit var orderId: String
    /**
     * Starts as Empty, so value is never null, and each load can carry the last order while
     * loading or after a failure.
     */
    private val order = BehaviorRelay.createDefault<Resource<Order>>(Resource.Empty())
    private val status = BehaviorRelay.createDefault<Resource<Unit>>(Resource.Empty())
    /**
     * Publishes clicks without replay, so only subscribers present at the time of a click receive
     * it.
     */
    private val selections = PublishRelay.create<ProductOption<*>>()
    private val disposables = CompositeDisposable()

    fun order(): BehaviorRelay<Resource<Order>> = order

    /**
     * Emits only for resources that carry an order, so Loading with old data repeats the last
     * trip; a missing route gives an empty waypoint list.
     */
    fun trip(): Observable<Trip> = order.filter { it.data != null }.map { resource ->
        val order = resource.data!!
        Trip(order.startAddress, order.destinationAddress,
            order.route.orEmpty().map { GeoPoint(it.latitude, it.longitude) })
    }

    /**
     * Maps every resource and keeps its state, converting the options with no preset values; a
     * resource without data carries no options.
     */
    fun options(): Observable<Resource<List<FormOption<*>>>> =
        order.map { resource -> resource.withData(resource.data?.let { mapper.mapOptions(it.options.asSequence(), emptyMap()) }) }

    /** How the last change of an option went. */
    fun status(): Observable<Resource<Unit>> = status

    fun optionSelections(): Observable<ProductOption<*>> = selections

    fun loadOrder(orderId: String) {
        this.orderId = orderId
        // Keeps the previous order as the data of Loading, so the screen can go on showing it.
        order.accept(Resource.Loading(order.value!!.data))
        disposables += api.getOrder(orderId)
            .subscribe({ order.accept(Resource.Success(it)) }, { order.accept(Resource.Failure(it, order.value!!.data)) })
    }

    fun onOptionClicked(option: FormOption<*>) {
        // Finds the backend option with the form's id; with no loaded order or an unknown id,
        // nothing is published.
        order.value!!.data?.options?.firstOrNull { it.id == option.form.id }?.let(selections::accept)
    }

    /** Only a chosen value is sent: a choice's selection, a flag or a text. */
    fun onOptionChanged(option: FormOption<*>) {
        // Any other option kind returns without sending anything.
        val value: Any? = when (option) {
            is FormOption.ChoiceOption.SingleChoiceOption -> option.selected
            is FormOption.BooleanOption -> option.value
            is FormOption.TextOption -> option.text
            else -> return
        }
        update(Value(option.form.id, value, null))
    }

    fun onDateSelected(date: LocalDateTime) {
        // Uses the order's first date option; an order without one ignores the picked date.
        val option = order.value!!.data?.options?.filterIsInstance<OptionDate>()?.firstOrNull() ?: return
        update(Value(option.id, date, null))
    }

    private fun update(value: Value<Any?>) {
        status.accept(Resource.Loading())
        // The reload is started only after the update completes, and status turns Success once
        // loadOrder has been called, not when the new order arrives.
        disposables += api.updateOrder(orderId, OrderUpdate(listOf(value), Any::class.java))
            .andThen(Completable.fromAction { loadOrder(orderId) })
            .subscribe({ status.accept(Resource.Success(Unit)) }, { status.accept(Resource.Failure(it)) })
    }

    /**
     * Disposes the pending requests when the view model is cleared.
     */
    override fun onCleared() = disposables.clear()
}
