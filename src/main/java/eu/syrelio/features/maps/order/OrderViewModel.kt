package eu.syrelio.features.maps.order

import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.Station
import eu.syrelio.api.model.VehiclesResult
import eu.syrelio.api.model.order.DistanceInfo
import eu.syrelio.api.model.order.NewOrder
import eu.syrelio.api.model.order.OptionValueEmpty
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.OptionValue
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.api.model.order.Product
import eu.syrelio.api.model.order.ProductOption
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.route.RouteService
import eu.syrelio.forms.FormOption
import eu.syrelio.resource.Resource
import eu.syrelio.storage.DefaultOptionsStore
import eu.syrelio.theme.ProductColors
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import java.util.concurrent.TimeUnit

/**
 * The order being put together on the map: the option values by option id ("A-ADR"/"Z-ADR" the
 * start and destination address, "A-HST"/"Z-HST" a station), the products offered at the start
 * and the chosen one. The products are asked for again whenever the start changes or an option
 * that requires a reload is set; the chosen product stays chosen while it is still offered.
 */
class OrderViewModel(private val api: TaxiBackendApi, private val routeService: RouteService, private val defaults: DefaultOptionsStore) : ViewModel() {

    private val values = BehaviorRelay.createDefault<Map<String, OptionValue>>(emptyMap())
    private val selection = BehaviorRelay.createDefault<Resource<ProductSelection>>(Resource.Empty())
    private val nextStep = PublishRelay.create<Boolean>()
    private val preOrders = PublishRelay.create<Unit>()
    private val startRequests = PublishRelay.create<Unit>()
    private val disposables = CompositeDisposable()
    private val productsRequest = SerialDisposable()

    val productState: BehaviorRelay<Resource<Product>> = BehaviorRelay.createDefault(Resource.Empty())
    val product get() = productState
    fun selectedProduct() = productState

    val orderDataState: BehaviorRelay<Resource<OrderDraft>> = BehaviorRelay.createDefault(Resource.Empty())
    val draft: Observable<Resource<OrderDraft>> get() = orderDataState

    /** true while an order is being sent. */
    val sendingStepRelay: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    /** A request to go on to the next step; true when the user asked for it. */
    val onNextStepSelected: Observable<Boolean> get() = nextStep
    val onPreOrderClicked: Observable<Unit> get() = preOrders
    val startAddressRequests: Observable<Unit> get() = startRequests

    /** Whether a start address is known; the branding's default start applies while it is not. */
    val startAddressState: Observable<Boolean> get() = values.map { startOf(it).address != null }.distinctUntilChanged()

    val trip: Observable<OrderState> = values.map { tripOf(it) }.distinctUntilChanged { a, b ->
        a.start == b.start && a.destination == b.destination
    }.replay(1).autoConnect()
    val currentTrip: OrderState get() = tripOf(values.value!!)
    fun currentTripInfo() = currentTrip

    /** The deep link's destination and product id, if the order was opened from one. */
    var deepLinkTarget: Pair<GeoPoint, String?>? = null
        private set

    /** The trip with the chosen product's price estimate for it. */
    val tripInfo: Observable<PricedTrip> = Observables.combineLatest(trip, productState.map { it.data?.id.orEmpty() }.distinctUntilChanged())
        .switchMap { (trip, productId) -> priceEstimate(trip, productId).map { PricedTrip(trip.start, trip.destination, it) } }
        .replay(1).autoConnect()

    private val vehicleState = BehaviorRelay.createDefault<Resource<VehiclesResult>>(Resource.Empty())
    private val optionClickRelay = PublishRelay.create<Pair<ProductOption<*>, OptionValue>>()

    init {
        disposables += Observables.combineLatest(productState, values, trip, selection) { product, options, trip, products ->
            product.withData(product.data?.let { OrderDraft(it, options, trip, products.withData(products.data?.products)) })
        }.subscribe(orderDataState)
    }

    private fun priceEstimate(trip: OrderState, productId: String): Observable<Resource<DistanceInfo>> {
        val product = productState.value!!.data
        if (product == null || product.id != productId || trip.start.address == null || !product.priceEstimateAvailable) return Observable.just(Resource.Empty())
        val addresses = values.value!!.filterKeys { it in setOf(START_ADDRESS, DESTINATION_ADDRESS, START_STATION, DESTINATION_STATION) }
        return api.getPriceEstimate(NewOrder(productId, addresses.values.toList()))
            .map<Resource<DistanceInfo>> { Resource.Success(it) }
            .onErrorReturn { Resource.Failure(it) }
            .toObservable().observeOn(AndroidSchedulers.mainThread()).startWith(Resource.Loading())
    }

    /** The taxis near the start (of the chosen product), asked for every 15 s; a failed call gives a Failure and the next call follows at the interval. */
    fun vehicles(): Observable<Resource<VehiclesResult>> = trip.map { listOfNotNull(it.start.address) }.distinctUntilChanged()
        .switchMap { start ->
            if (start.isEmpty()) Observable.just(Resource.Empty())
            else Observable.interval(0, 15, TimeUnit.SECONDS).concatMapSingle {
                api.getVehicles(start[0].latitude, start[0].longitude, productState.value!!.data?.id).map<Resource<VehiclesResult>> { Resource.Success(it) }.onErrorReturn { Resource.Failure(it) }
            }.observeOn(AndroidSchedulers.mainThread()).startWith(Resource.Loading(vehicleState.value!!.data))
        }
        .doOnNext(vehicleState)

    /** The minutes until the nearest taxi is at the start. */
    fun eta(): Observable<Resource<Int>> = vehicleState.map { it.withData(it.data?.timeToArrival) }

    /** The option rows tapped that open a screen of their own (date, cost centre, help), with their value. */
    fun optionClicks(): Observable<Pair<ProductOption<*>, OptionValue>> = optionClickRelay

    fun onOptionClicked(option: FormOption<*>) {
        val productOption = productState.value!!.data?.allOptions?.firstOrNull { it.id == option.id } ?: return
        optionClickRelay.accept(productOption to (values.value!![option.id] ?: OptionValueEmpty(option.id, productOption.type)))
    }

    /** Clears the value of [option]. */
    fun clearSelection(option: FormOption<*>) = setOptionValue(option.id, null)

    /** true while the order is being sent. */
    fun loadingStep(): Observable<Boolean> = sendingStepRelay

    /** Asks for the products again; [clearOptions] also drops the values other than the trip's ends. */
    fun reset(clearOptions: Boolean) {
        if (clearOptions) values.accept(values.value!!.filterKeys { it in setOf(START_ADDRESS, DESTINATION_ADDRESS, START_STATION, DESTINATION_STATION) })
        loadProducts(false)
    }

    /** Keeps the chosen product's option values as its defaults in the start's city, taken up when it is chosen there again. */
    fun saveAsDefaultCompletable(): Completable = Completable.fromAction {
        val product = productState.value!!.data ?: return@fromAction
        val city = startOf(values.value!!).address?.locality ?: return@fromAction
        defaults.put(city, product.id, values.value!!.filterKeys { id -> product.allOptions.any { it.id == id && it.id != START_ADDRESS && it.id != DESTINATION_ADDRESS } }.values)
    }

    /** The city whose saved values the draft was last given, the product they were given for, and the values given in that city. */
    private var given: Triple<String, String, Map<String, OptionValue>>? = null

    /**
     * Gives the options of [productId] that have no value the defaults saved for it in the start's city, when the
     * product is chosen [anew] or the products load for another city or product (a value cleared or changed stays so
     * while they reload); in another city the values the last city's defaults gave, left as they were, give way.
     */
    private fun applyDefaults(productId: String, anew: Boolean) {
        val city = startOf(values.value!!).address?.locality ?: return
        val last = given
        if (!anew && last?.first == city && last.second == productId) return
        val saved = defaults.get(city, productId)
        val own = values.value!!.filterNot { (id, value) -> last != null && last.first != city && last.third[id] == value }
        given = Triple(city, productId, if (last?.first == city) last.third + saved else saved)
        val merged = saved + own
        if (merged != values.value) values.accept(merged)
    }

    fun products(): Observable<Resource<ProductSelection>> = selection
    fun productResponse(): Observable<Resource<ProductSelection>> = selection

    fun colors(): Observable<ProductColors> = productState
        .map { resource -> resource.data?.let { ProductColors(it.productColor, it.buttonCaptions.color) } ?: ProductColors.defaultColors() }
        .distinctUntilChanged()
    fun productColor() = colors()

    /**
     * Sets the value of option [id]; null removes it. A value given off the main thread (a geocoding
     * answer) is set on it, as the screens read the order there.
     */
    fun setOptionValue(id: String, value: OptionValue?) = onMainThread {
        val old = values.value!!
        values.accept(if (value == null) old - id else old + (id to value))
        val reload = id == START_ADDRESS || id == START_STATION ||
            productState.value!!.data?.allOptions?.any { it.id == id && it.changeRequiresReload } == true
        if (reload && old[id] != value) loadProducts(false)
    }

    /** Runs [action] now on the main thread, or hands it over to the main thread from any other. */
    private fun onMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else AndroidSchedulers.mainThread().scheduleDirect(action)
    }

    fun setAddress(id: String, value: OptionValueAddress) = setOptionValue(id, value)
    fun setOption(id: String, value: OptionValueAddress) = setOptionValue(id, value)
    fun putOption(id: String, value: OptionValueAddress) = setOptionValue(id, value)
    fun updateOption(id: String, value: OptionValue?) = setOptionValue(id, value)
    fun setStation(value: OptionValueAddress) = setOptionValue(value.id, value)
    fun setPickupAddress(address: Address) = setOptionValue(START_ADDRESS, OptionValueAddress(START_ADDRESS, address))
    /** The products and taxis at [address] (the map's position) while no start is set. */
    // Checked where it is set, on the main thread, so the first answer sets the start and a start set meanwhile stays.
    fun loadProduct(address: Address) = onMainThread { if (currentTrip.start.address == null) setPickupAddress(address) }

    fun removeOption(option: ProductOption<*>) = setOptionValue(option.id, null)

    /** Forgets the order; only the start stays, as the map still shows it. */
    fun clearOrder() {
        values.accept(values.value!!.filterKeys { it == START_ADDRESS || it == START_STATION })
        deepLinkTarget = null
        given = null
    }

    /** Takes up a saved order again. */
    fun restore(draft: OrderDraft) {
        values.accept(draft.options)
        draft.product?.let { productState.accept(Resource.Success(it)) }
        loadProducts(false)
    }

    /** Asks the backend for the products offered at the start, then goes on to choosing one (the start is given). */
    fun requestProducts() = loadProducts(true)

    /** Set by [requestProducts]: the next products loaded (or failed) go on to choosing one, even if the start changed meanwhile. */
    private var proceedWhenLoaded = false

    private fun loadProducts(proceed: Boolean) {
        if (proceed) proceedWhenLoaded = true
        val start = startOf(values.value!!).address ?: return run { productsRequest.set(null); selection.accept(Resource.Empty()) }
        selection.accept(Resource.Loading(selection.value!!.data))
        productsRequest.set(api.getProducts(start.latitude, start.longitude).observeOn(AndroidSchedulers.mainThread()).subscribe({ products ->
            // The product chosen while the request ran stays chosen.
            val selectedId = productState.value!!.data?.id ?: deepLinkTarget?.second
            val chosen = products.firstOrNull { it.id == selectedId } ?: products.firstOrNull()
            selection.accept(Resource.Success(ProductSelection(products, chosen?.id)))
            chosen?.let { applyDefaults(it.id, false) }
            productState.accept(if (chosen != null) Resource.Success(chosen) else Resource.Empty())
            if (proceedWhenLoaded && chosen != null) {
                proceedWhenLoaded = false
                nextStep.accept(false)
            }
        }, { error ->
            selection.accept(Resource.Failure(error, selection.value!!.data))
            productState.accept(Resource.Failure(error, productState.value!!.data))
            // The product step shows the failure with its retry.
            if (proceedWhenLoaded) { proceedWhenLoaded = false; nextStep.accept(false) }
        }))
    }

    fun reload() = loadProducts(false)

    fun selectProduct(id: String) {
        val current = selection.value!!.data ?: return
        val product = current.products.firstOrNull { it.id == id } ?: return
        // Under a failed (or loading) products call the tapped product is chosen, and the error with its retry stays.
        selection.accept(selection.value!!.withData(current.copy(selectedId = id)))
        applyDefaults(id, true)
        productState.accept(productState.value!!.withData(product))
    }

    /** Goes on to the next step as the user asked. */
    fun proceed() = nextStep.accept(true)
    fun continueOrder() = proceed()
    fun preOrder() = preOrders.accept(Unit)

    /** Puts the start step up again, the start taken from the current trip. */
    fun abort() = startRequests.accept(Unit)

    /**
     * Reads a deep link: `lat` and `lng` give the destination, `product` the product to choose.
     * A link without a destination (or no link) leaves no target.
     */
    fun handleDeepLink(uri: Uri?, referrer: Uri?) {
        val latitude = uri?.getQueryParameter("lat")?.toDoubleOrNull()
        val longitude = uri?.getQueryParameter("lng")?.toDoubleOrNull()
        deepLinkTarget = if (latitude != null && longitude != null) Pair(GeoPoint(latitude, longitude), uri.getQueryParameter("product")) else null
    }

    /** Takes the deep link's [address] as the destination and asks for [productId]'s product. */
    fun applyDeepLinkAddress(address: Address, productId: String?) {
        setOptionValue(DESTINATION_ADDRESS, OptionValueAddress(DESTINATION_ADDRESS, address))
        if (productId != null) selectProduct(productId)
    }

    override fun onCleared() {
        disposables.dispose()
        productsRequest.dispose()
    }

    private fun startOf(options: Map<String, OptionValue>) = waypoint(options, START_ADDRESS, START_STATION)

    private fun tripOf(options: Map<String, OptionValue>): OrderState {
        val start = startOf(options)
        val destination = waypoint(options, DESTINATION_ADDRESS, DESTINATION_STATION)
        val from = start.address
        val to = destination.address
        val route = if (from != null && to != null) routeService.route(from.toGeoPoint(), to.toGeoPoint()).cache() else Maybe.empty()
        return OrderState(start, destination, route)
    }

    /** A station value wins over an address value of the same end. */
    private fun waypoint(options: Map<String, OptionValue>, addressId: String, stationId: String): Waypoint {
        val station = (options[stationId] as? OptionValueAddress)?.value
        return if (station?.stationId != null) {
            Waypoint.StationPoint(Station(station.stationId, station.stationName ?: "", station.latitude, station.longitude), emptyList(), station)
        } else {
            Waypoint.AddressPoint((options[addressId] as? OptionValueAddress)?.value)
        }
    }

    companion object {
        /** Shows [view] at [alpha]; fully transparent views are made invisible. */
        @JvmStatic
        fun applyAlpha(view: View, alpha: Float) {
            view.alpha = alpha
            view.visibility = if (alpha == 0f) View.INVISIBLE else View.VISIBLE
        }

        const val START_ADDRESS = "A-ADR"
        const val DESTINATION_ADDRESS = "Z-ADR"
        const val START_STATION = "A-HST"
        const val DESTINATION_STATION = "Z-HST"
    }
}
