/*
 * An Epoxy row for one rating criterion: the title, and a star bar set from the stored rating,
 * which reports only the ratings the user sets by hand.
 */
package eu.syrelio.features.maps.rating

import android.view.View
import android.widget.TextView
import eu.syrelio.R
import com.airbnb.epoxy.EpoxyModel
import eu.syrelio.api.model.order.CriteriaRating
import eu.syrelio.api.model.order.RatingCriteria

/** One rating criterion with its stars; a rating by the user is reported. */
class RatingCriteriaModel(
    private val criteria: RatingCriteria,
    private val rating: CriteriaRating?,
    private val onRatingChanged: (Float) -> Unit
) : EpoxyModel<View>() {

    override fun getDefaultLayout() = R.layout.item_rate_order_criteria

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.criteria_title).text = criteria.title
        val stars = view.findViewById<RatingBar>(R.id.rating_bar)
        // Removing the old listener first means that setting the rating can't call back into an
        // earlier bound model's callback. A null rating shows no stars.
        stars.setOnRatingBarChangeListener(null)
        stars.rating = rating?.rating?.toFloat() ?: 0f
        stars.setOnRatingBarChangeListener { _, value, fromUser -> if (fromUser) onRatingChanged(value) }
    }

    override fun equals(other: Any?) =
        super.equals(other) && other is RatingCriteriaModel && criteria == other.criteria && rating == other.rating

    override fun hashCode() = 31 * (31 * super.hashCode() + criteria.hashCode()) + rating.hashCode()
}
