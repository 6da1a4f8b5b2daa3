/*
 * Finds the description, the submit button and the container that criterion views are added to,
 * once for each inflated rating layout.
 */
package eu.syrelio.features.order.rating.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import eu.syrelio.R;

/**
 * The views of fragment_order_rating.
 */
public class RatingViews {

    public final TextView descriptionText;
    public final Button submitButton;
    public final ViewGroup criteriaContainer;

    public RatingViews(View view) {
        descriptionText = view.findViewById(R.id.descriptionText);
        submitButton = view.findViewById(R.id.submitButton);
        criteriaContainer = view.findViewById(R.id.criteriaContainer);
    }
}
