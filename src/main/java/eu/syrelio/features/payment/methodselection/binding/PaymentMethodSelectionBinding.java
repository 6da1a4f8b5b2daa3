/*
 * Finds the selection screen's list and progress bar under the given root once; each field is null
 * if the layout lacks that id.
 */
package eu.syrelio.features.payment.methodselection.binding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.syrelio.R;

/**
 * The views of fragment_payment_method_selection.
 */
public class PaymentMethodSelectionBinding {

	public final RecyclerView recyclerView;
	public final View progressBar;

	public PaymentMethodSelectionBinding(View view) {
		recyclerView = view.findViewById(R.id.recyclerView);
		progressBar = view.findViewById(R.id.progressBar);
	}
}
