/*
 * Shows a bottom sheet that lists settlement types and passes the tapped one to an optional
 * listener. Callers create it with newInstance and should call setSettlementTypes and setListener
 * before the sheet is built. At that point setupDialog inflates the layout and hands the stored
 * list to the adapter, and the click handler later looks up the tapped item in that same list by
 * position.
 */
package eu.syrelio.features.payment.overview.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import eu.syrelio.api.model.payment.SettlementType;

import java.util.List;

public class PaymentMethodSettlementDialog extends BottomSheetDialogFragment {
    private SettlementTypeAdapter adapter;
    private List<SettlementType> settlementTypes;
    private OnSettlementSelectedListener listener;

    public static PaymentMethodSettlementDialog newInstance() {
        Bundle args = new Bundle();
        PaymentMethodSettlementDialog fragment = new PaymentMethodSettlementDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_settlement, null);
        setupListView(contentView);
        dialog.setContentView(contentView);
    }

    /**
     * The adapter gets the list held at this moment, and the click handler reads the field, so a
     * tapped position maps to the item shown as long as the list was set before setupDialog.
     */
    private void setupListView(View view) {
        adapter = new SettlementTypeAdapter(getActivity());
        adapter.setSettlementTypes(settlementTypes);
        ListView listView = view.findViewById(R.id.settlementList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // The sheet is dismissed before the listener runs, so the listener sees the sheet
            // already closing.
            dismiss();
            // The listener is optional; without one, a tap only dismisses the dialog.
            if (listener != null) {
                listener.onSettlementSelected(settlementTypes.get(position));
            }
        });
    }

    public void setListener(OnSettlementSelectedListener listener) {
        this.listener = listener;
    }

    public void setSettlementTypes(List<SettlementType> settlementTypes) {
        this.settlementTypes = settlementTypes;
    }

    @FunctionalInterface
    public interface OnSettlementSelectedListener {
        void onSettlementSelected(SettlementType settlementType);
    }
}
