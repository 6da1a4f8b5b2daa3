package eu.syrelio.features.maps.active

import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.PublishRelay
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.dialog.DialogData
import eu.syrelio.api.model.order.ProductOption
import eu.syrelio.forms.FormOption
import eu.syrelio.resource.Resource
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * The active order [orderId]: loaded again every poll interval the order names while it is open,
 * and what the user does with its options.
 */
class OrderViewModel(private val api: TaxiBackendApi, private val orderId: String) : ViewModel() {

    val orderData = OrderData()

    private val optionClicks = PublishRelay.create<ProductOption<*>>()
    private val favoriteDriverEdits = PublishRelay.create<Resource<String?>>()
    private val dialogs = PublishRelay.create<DialogData>()
    private val disposables = CompositeDisposable()
    private var nextPoll: Disposable? = null
    private var shownDialogId: String? = null

    /** Loads the order now; the old order stays shown meanwhile. */
    fun reload() {
        nextPoll?.let { disposables.remove(it) }
        orderData.onNext(OrderState(Resource.Loading(orderData.value.order.data)))
        var request: Disposable? = null
        request = api.getOrder(orderId)
            // A new dialog of the order goes out first, so that it is up before the order can end the screen.
            .flatMap { order -> order.dialogId?.takeIf { it != shownDialogId }?.let { showDialog(it).toSingleDefault(order) } ?: Single.just(order) }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { request?.let { disposables.delete(it) } }
            .subscribe({ order ->
                orderData.onNext(OrderState(Resource.Success(order)))
                if (!order.showCheckout && !order.showRating) {
                    pollAgain(order.pollIntervalSeconds)
                }
            }, { error ->
                orderData.onNext(OrderState(Resource.Failure(error, orderData.value.order.data)))
                // Polled again at the shown order's interval (the shortest without one), so the ride comes back by itself.
                pollAgain(orderData.value.order.data?.pollIntervalSeconds ?: 1)
            })
            .also { disposables += it }
    }

    private fun pollAgain(seconds: Int) {
        nextPoll = Observable.timer(seconds.coerceAtLeast(1).toLong(), TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { reload() }
            .also { disposables += it }
    }

    private fun showDialog(dialogId: String): Completable = api.getDialog(dialogId)
        .doOnSuccess { shownDialogId = dialogId; dialogs.accept(it) }
        .ignoreElement().onErrorComplete()

    /** Hands the order's option behind the form row [option] to [onOptionClicked]. */
    fun onOptionClick(option: FormOption<*>) {
        orderData.value.order.data?.allOptions?.firstOrNull { it.id == option.id }?.let { optionClicks.accept(it) }
    }

    /** The user wants to name the driver [label] as a favourite. */
    fun onFavoriteDriverClick(label: String?) = favoriteDriverEdits.accept(Resource.Success(label))

    fun onEditFavoriteDriver(): Observable<Resource<String?>> = favoriteDriverEdits

    fun favoriteDriverClicked(label: String?) = onFavoriteDriverClick(label)

    fun formOptionClicked(option: FormOption<*>) = onOptionClick(option)

    fun refresh() = reload()

    fun onOptionClicked(): Observable<ProductOption<*>> = optionClicks

    fun onShowDialog(): Observable<DialogData> = dialogs

    override fun onCleared() {
        disposables.clear()
    }

    /** The order's states; the latest is replayed and is always there. */
    class OrderData : Observable<OrderState>() {
        private val subject = BehaviorSubject.createDefault(OrderState(Resource.Empty()))

        val value: OrderState get() = subject.value!!

        fun onNext(state: OrderState) = subject.onNext(state)

        override fun subscribeActual(observer: Observer<in OrderState>) = subject.subscribe(observer)
    }
}
