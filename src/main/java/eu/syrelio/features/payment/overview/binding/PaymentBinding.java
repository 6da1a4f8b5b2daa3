/*
 * Looks up the payment overview's views by id under one root view, once, in the constructor, and
 * keeps them in public final fields so callers reach them without searching the tree again.
 */
package eu.syrelio.features.payment.overview.binding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.syrelio.R;

import eu.syrelio.customviews.payment.tipsbutton.TipsButtonView;

/**
 * The views of fragment_payment.
 */
public class PaymentBinding {

	public final View errorView;
	public final View contentView;
	public final View emptyView;
	public final View methodsProgress;
	public final View otherMethodsProgress;
	public final View otherMethodsPlaceholder;
	public final View otherMethodsContainer;
	public final View tipsContainer;
	public final View retryButton;
	public final RecyclerView methodsList;
	public final RecyclerView otherMethodsList;
	/**
	 * Typed as CompoundButton, so the view under this id may be any checkable button such as a
	 * switch or a checkbox.
	 */
	public final CompoundButton roundUpSwitch;
	public final TipsButtonView tipsButton;
	public final TextView messageText;

	/**
	 * The root must already hold the inflated layout. An id missing under it leaves its field
	 * null. findViewById casts to each field's type, so a view of another type fails here with a
	 * ClassCastException.
	 */
	public PaymentBinding(View view) {
		errorView = view.findViewById(R.id.errorView);
		contentView = view.findViewById(R.id.contentView);
		emptyView = view.findViewById(R.id.emptyView);
		methodsProgress = view.findViewById(R.id.methodsProgress);
		otherMethodsProgress = view.findViewById(R.id.otherMethodsProgress);
		otherMethodsPlaceholder = view.findViewById(R.id.otherMethodsPlaceholder);
		otherMethodsContainer = view.findViewById(R.id.otherMethodsContainer);
		tipsContainer = view.findViewById(R.id.tipsContainer);
		retryButton = view.findViewById(R.id.retryButton);
		methodsList = view.findViewById(R.id.methodsList);
		otherMethodsList = view.findViewById(R.id.otherMethodsList);
		roundUpSwitch = view.findViewById(R.id.roundUpSwitch);
		tipsButton = view.findViewById(R.id.tipsButton);
		messageText = view.findViewById(R.id.messageText);
	}
}
