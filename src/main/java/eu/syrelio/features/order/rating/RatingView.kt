/*
 * What the rating screen shows: a view per criterion at its position, the sent ratings, an error,
 * and a tracking event for the driver.
 */
package eu.syrelio.features.order.rating

import eu.syrelio.api.model.BackendError
import eu.syrelio.api.model.order.CriteriaRating
import eu.syrelio.api.model.order.RatingCriteria

interface RatingView {
    fun addCriteriaView(criteria: RatingCriteria, position: Int)
    fun submitRatings(ratings: Collection<CriteriaRating>)
    fun showError(error: BackendError?)
    fun trackDriverCreated()
}
