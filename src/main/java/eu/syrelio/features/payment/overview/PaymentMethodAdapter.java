/*
 * Binds payment methods to rows showing icon, title, text and a check mark, and tracks two kinds
 * of check: one default id and a list of selected methods. selectionMode decides which one the
 * check mark shows. Methods are matched by id, not by object identity, so fresh objects from a
 * reload still match. Every change except a single removal redraws all rows.
 */
package eu.syrelio.features.payment.overview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import eu.syrelio.R;

import eu.syrelio.api.model.order.PaymentMethod;
import eu.syrelio.customviews.imageview.TaxiImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of payment methods. The default method (the one the backend marks as selected, or the
 * one set later) is checked; in selection mode the selected methods are checked instead.
 */
public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.Holder> {

	public interface OnItemClickListener {
		void onItemClick(PaymentMethod item, View view);
	}

	private final List<PaymentMethod> methods = new ArrayList<>();
	private final List<PaymentMethod> selectedMethods = new ArrayList<>();
	/**
	 * Survives setMethods when no method in the new list is marked selected; for example, default
	 * "A" stays after loading a list with none marked. If several are marked, the last one wins.
	 */
	private String defaultMethodId;
	private boolean selectionMode;
	private OnItemClickListener listener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setMethods(List<PaymentMethod> list) {
		methods.clear();
		if (list != null)
			methods.addAll(list);
		for (PaymentMethod method : methods) {
			// Boolean.TRUE.equals treats a null flag as not selected.
			if (Boolean.TRUE.equals(method.isSelected()))
				defaultMethodId = method.getId();
		}
		notifyDataSetChanged();
	}

	public void setDefaultMethod(String methodId) {
		defaultMethodId = methodId;
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first method with that id and does nothing if none matches; the selected
	 * list is left as it is.
	 */
	public void removeMethod(String methodId) {
		for (int i = 0; i < methods.size(); i++) {
			if (methods.get(i).getId().equals(methodId)) {
				methods.remove(i);
				notifyItemRemoved(i);
				return;
			}
		}
	}

	public void setSelectedMethods(List<PaymentMethod> list) {
		selectedMethods.clear();
		if (list != null)
			selectedMethods.addAll(list);
		notifyDataSetChanged();
	}

	/** Selects the method, or unselects it when it is selected. */
	public void selectMethod(PaymentMethod method) {
		// Toggles by id: selecting A twice adds it and then removes it again, leaving the list as
		// before.
		if (!removeSelected(method.getId()))
			selectedMethods.add(method);
		notifyDataSetChanged();
	}

	private boolean removeSelected(String methodId) {
		for (int i = 0; i < selectedMethods.size(); i++) {
			if (selectedMethods.get(i).getId().equals(methodId)) {
				selectedMethods.remove(i);
				return true;
			}
		}
		return false;
	}

	public List<PaymentMethod> getSelectedMethods() {
		// Returns a copy, so callers cannot change the adapter's own list.
		return new ArrayList<>(selectedMethods);
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		notifyDataSetChanged();
	}

	/**
	 * Example: with selectionMode off and default "B", only the row for "B" is checked; with it
	 * on, rows whose id is in selectedMethods are checked, whatever the default.
	 */
	private boolean isChecked(PaymentMethod method) {
		if (!selectionMode)
			return method.getId().equals(defaultMethodId);
		for (PaymentMethod selected : selectedMethods) {
			if (selected.getId().equals(method.getId()))
				return true;
		}
		return false;
	}

	@NonNull
	@Override
	public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_method, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull Holder holder, int position) {
		PaymentMethod method = methods.get(position);
		holder.icon.setIcon(method.getIcon());
		holder.title.setText(method.getTitle());
		// Inactive methods show their inactive-reason text in place of the normal text.
		holder.text.setText(method.isActive() ? method.getText() : method.getInactiveReasonText());
		// INVISIBLE keeps the check mark's space, so the rows stay aligned.
		holder.check.setVisibility(isChecked(method) ? View.VISIBLE : View.INVISIBLE);
		// Rows of inactive methods are set disabled.
		holder.itemView.setEnabled(method.isActive());
		// The listener is read when the click happens, so one set after binding is still used; the
		// method passed is the one bound to this row.
		holder.itemView.setOnClickListener(v -> {
			if (listener != null)
				listener.onItemClick(method, v);
		});
	}

	@Override
	public int getItemCount() {
		return methods.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		final TaxiImageView icon;
		final TextView title;
		final TextView text;
		final View check;

		Holder(View view) {
			super(view);
			icon = view.findViewById(R.id.icon);
			title = view.findViewById(R.id.title);
			text = view.findViewById(R.id.text);
			check = view.findViewById(R.id.check);
		}
	}
}
