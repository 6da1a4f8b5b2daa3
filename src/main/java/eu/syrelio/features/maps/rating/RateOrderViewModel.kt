package eu.syrelio.features.maps.rating

import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.order.CriteriaRating
import eu.syrelio.api.model.order.OptionRating
import eu.syrelio.api.model.order.Order
import eu.syrelio.resource.Resource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

/**
 * The finished order [orderId] and its rating: the rating option with its criteria, and the
 * rating of each criterion, the ones given before and the ones the user gives now.
 */
class RateOrderViewModel(private val api: TaxiBackendApi, private val orderId: String) : ViewModel() {

    val order = BehaviorRelay.createDefault<Resource<Order>>(Resource.Empty())
    val options = BehaviorRelay.createDefault<Resource<OptionRating>>(Resource.Empty())
    val ratingModel = BehaviorRelay.createDefault<Resource<Pair<OptionRating?, Map<String, CriteriaRating>>>>(Resource.Empty())

    private val ratings = LinkedHashMap<String, CriteriaRating>()
    private val disposables = CompositeDisposable()

    init {
        refresh()
    }

    /** Loads the order again; ratings given meanwhile are kept. */
    fun refresh() {
        order.accept(Resource.Loading(order.value?.data))
        ratingModel.accept(Resource.Loading(ratingModel.value?.data))
        disposables += api.getOrder(orderId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loaded ->
                val option = loaded.options.firstOrNull { it is OptionRating } as OptionRating?
                // Criteria the backend holds a rating for start with it.
                option?.ratingCriteriaList?.filter { it.value > 0 && it.id !in ratings }
                    ?.forEach { ratings[it.id] = CriteriaRating(it.id, it.value, it.reason) }
                order.accept(Resource.Success(loaded))
                options.accept(if (option != null) Resource.Success(option) else Resource.Empty())
                ratingModel.accept(Resource.Success(Pair(option, ratings.toMap())))
            }, { error ->
                order.accept(Resource.Failure(error, order.value?.data))
                ratingModel.accept(Resource.Failure(error, ratingModel.value?.data))
            })
    }

    /** Replaces the rating of [rating]'s criterion. */
    fun updateRating(rating: CriteriaRating) {
        ratings[rating.id] = rating
        val model = ratingModel.value!!
        ratingModel.accept(model.withData(Pair(model.data?.first, ratings.toMap())))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
