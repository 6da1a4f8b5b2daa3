/*
 * Keeps ratings in a map keyed by criterion id, which setCriteria fills and setRating overwrites;
 * submit reads the map once and reports to the RatingView on the main thread.
 */
package eu.syrelio.features.order.rating

import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.client.taxibackend.RetrofitException
import eu.syrelio.api.model.order.CriteriaRating
import eu.syrelio.api.model.order.OptionRating
import eu.syrelio.api.model.order.OrderUpdate
import eu.syrelio.api.model.order.RatingCriteria
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Holds one rating per criteria of [option], starting with the one the order has, and sends the
 * given ones (1 to 5 stars; 0 is unrated) to the order's rating option on submit.
 */
class RatingPresenterImpl(
    private val view: RatingView,
    private val api: TaxiBackendApi,
    private val option: OptionRating,
    private val orderId: String
) : RatingPresenter {

    /**
     * Insertion order keeps the order of the criteria, so the sent list follows it.
     */
    private val ratings = LinkedHashMap<String, CriteriaRating>()

    override fun setCriteria(criteria: List<RatingCriteria>) {
        criteria.forEachIndexed { position, it ->
            ratings[it.id] = CriteriaRating(it.id, it.value, it.reason)
            view.addCriteriaView(it, position)
        }
    }

    override fun setRating(criteriaId: String, rating: Int, reasonId: String?, reasonText: String?) {
        // Replaces the whole entry, so a null reason clears any earlier one.
        ratings[criteriaId] = CriteriaRating(criteriaId, rating, reasonId, reasonText)
    }

    /**
     * Throws for an id that setCriteria never added.
     */
    override fun getCriteriaRating(criteriaId: String): CriteriaRating = ratings.getValue(criteriaId)

    override fun submit() {
        // Ratings of 0 or below are left out; for example, ratings 4, 0 and 2 send two entries.
        val given = ratings.values.filter { it.rating > 0 }
        // On success the view gets the sent list; an error that is not a RetrofitException reaches
        // showError as null.
        api.sendRating(orderId, OrderUpdate.ofValues(option.id, given, CriteriaRating::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.submitRatings(given) }, { view.showError((it as? RetrofitException)?.backendError) })
    }
}
