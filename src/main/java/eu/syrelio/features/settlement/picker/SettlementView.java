/*
 * Turns presenter calls into UI. The types go into a PaymentMethodSettlementDialog shown under the
 * tag "settlement". Both a finished change and the error dialog's button end in Listener.onRetry,
 * so the owner handles either one the same way.
 */
package eu.syrelio.features.settlement.picker;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.payment.SettlementType;
import eu.syrelio.customviews.dialogs.AlertDialogs;
import eu.syrelio.features.payment.overview.dialogs.PaymentMethodSettlementDialog;

import java.util.List;

/**
 * Shows the settlement types in the settlement bottom sheet, and a failed change as an error whose
 * button retries through the listener.
 */
public class SettlementView {

	public interface Listener {
		void onRetry();
	}

	private final Activity activity;
	private final FragmentManager fragmentManager;
	private final Listener listener;

	public SettlementView(Activity activity, FragmentManager fragmentManager, Listener listener) {
		this.activity = activity;
		this.fragmentManager = fragmentManager;
		this.listener = listener;
	}

	public void showSettlementTypes(List<SettlementType> types, PaymentMethodSettlementDialog.OnSettlementSelectedListener selected) {
		PaymentMethodSettlementDialog dialog = PaymentMethodSettlementDialog.newInstance();
		dialog.setSettlementTypes(types);
		dialog.setListener(selected);
		dialog.show(fragmentManager, "settlement");
	}

	/**
	 * Success reuses onRetry, so the owner's retry handler also refreshes the screen after a
	 * successful change.
	 */
	public void onSettlementTypeUpdated() {
		listener.onRetry();
	}

	public void showError(BackendError error) {
		AlertDialogs.showError(activity, error, (dialog, which) -> listener.onRetry());
	}
}
