/*
 * Rating screen actions: load the criteria, store one criterion's stars and reason, read that
 * rating back, and send the ratings.
 */
package eu.syrelio.features.order.rating

import eu.syrelio.api.model.order.CriteriaRating
import eu.syrelio.api.model.order.RatingCriteria

interface RatingPresenter {
    fun setCriteria(criteria: List<RatingCriteria>)
    fun setRating(criteriaId: String, rating: Int, reasonId: String?, reasonText: String?)
    fun getCriteriaRating(criteriaId: String): CriteriaRating
    fun submit()
}
