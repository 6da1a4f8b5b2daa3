/*
 * Builds the Epoxy list on the order-rating sheet. The list always starts with a fixed header,
 * followed by exactly one section chosen by the state of criteria: criterion rows, a loading row,
 * an error row with retry, or an empty row. Each criterion row reports a change as the criterion
 * id plus the new value through onRatingChanged.
 */
package eu.syrelio.features.maps.rating

import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.airbnb.epoxy.EpoxyController
import eu.syrelio.api.model.order.CriteriaRating
import eu.syrelio.api.model.order.RatingCriteria
import eu.syrelio.features.maps.order.target.DragIndicatorModel
import eu.syrelio.features.maps.order.target.ErrorModel
import eu.syrelio.forms.ObservableValue
import eu.syrelio.resource.Resource

class RateOrderController(
    private val onRatingChanged: (String, Float) -> Unit,
    private val onRetryClicked: () -> Unit
) : EpoxyController() {

    var criteria: Resource<Pair<List<RatingCriteria>, Map<String, CriteriaRating>>> by ObservableValue(Resource.Empty())

    override fun buildModels() {
        DragIndicatorModel(R.layout.item_rate_order_header).id("header").addTo(this)

        // Reading the delegated property once gives every branch the same snapshot.
        val currentCriteria = criteria

        when {
            currentCriteria is Resource.Success -> {
                // A Success with null data falls back to empty lists, so only the header is shown.
                val (criteria, rating) = currentCriteria.data
                    ?: Pair(emptyList(), emptyMap())

                showCriteria(criteria, rating)
            }
            currentCriteria is Resource.Loading -> {
                DragIndicatorModel(R.layout.item_rate_order_loading).id("loading").addTo(this)
            }
            currentCriteria is Resource.Failure -> {
                // Shares the id "empty" with the Empty branch. The two branches exclude each
                // other, so one build never holds both.
                ErrorModel(R.layout.item_rate_order_error, onRetryClicked)
                    .id("empty")
                    .addTo(this)
            }
            currentCriteria is Resource.Empty -> {
                DragIndicatorModel(R.layout.item_rate_order_empty).id("empty").addTo(this)
            }
        }
    }

    private fun showCriteria(criteria: List<RatingCriteria>, rating: Map<String, CriteriaRating>) {
        for (criterion in criteria) {
            // Has no entry for a criterion that has no rating yet, so the row receives null.
            RatingCriteriaModel(criterion, rating[criterion.id]) {
                onRatingChanged(criterion.id, it)
            }
                .id("criteria", criterion.id)
                .addTo(this)
        }
    }
}
