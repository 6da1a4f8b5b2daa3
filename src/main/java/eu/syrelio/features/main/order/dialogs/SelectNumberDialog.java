package eu.syrelio.features.main.order.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.common.adapter.ItemArrayAdapter;
import eu.syrelio.text.Text;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A dialog for selection one number of different {@link NumberOption}s.
 */
public class SelectNumberDialog extends AppCompatDialogFragment {

    /**
     * Filled from the arguments in onCreateDialog and null before that.
     */
    private List<NumberOption> items;

    /**
     * Labels keep the order of items, so one list position indexes both.
     */
    private String[] getItemNames() {
        final String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getLabel();
        }
        return names;
    }

    public static SelectNumberDialog newInstance(final Text title, final List<NumberOption> items, final ItemSelectedListener listener) {
        final Bundle bundle = new Bundle();
        // An ArrayList is stored as is. Any other list is copied, because the bundle only accepts
        // an ArrayList.
        if (items instanceof ArrayList)
            bundle.putParcelableArrayList("data", (ArrayList) items);
        else
            bundle.putParcelableArrayList("data", new ArrayList<>(items));
        bundle.putParcelable("title", title);
        // The listener is stored in the arguments as Serializable, which is why
        // ItemSelectedListener extends Serializable.
        bundle.putSerializable("action", listener);
        final SelectNumberDialog dialog = new SelectNumberDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    private void setupList(final View view, final ItemSelectedListener listener) {
        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        final ItemArrayAdapter adapter = new ItemArrayAdapter(requireContext(), getItemNames());
        listView.setAdapter(adapter);
        // The position maps straight into items because the adapter was built from getItemNames in
        // the same order.
        listView.setOnItemClickListener((parent, view1, position, id) -> listener.onItemSelected(SelectNumberDialog.this, items.get(position)));
    }

    // Creates the dialog shown by this fragment.
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Must be set before setupList, which reads items through getItemNames.
        items = getArguments().getParcelableArrayList("data");
        final ItemSelectedListener listener = (ItemSelectedListener) getArguments().getSerializable("action");
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // There is no parent here because the view is handed to the dialog builder.
        final View view = inflater.inflate(R.layout.dialog_list, null, false);
        setupList(view, listener);
        final Text title = getArguments().getParcelable("title");
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(view);
        builder.setTitle(title.resolve(requireContext()));
        return builder.create();
    }

    /**
     * A listener which is notified if a {@link NumberOption} was selected.
     */
    @FunctionalInterface
    public interface ItemSelectedListener extends Serializable {

        /**
         * Callback which is called if one of the {@link NumberOption}s was selected.
         *
         * @param dialog The dialog this call occurred.
         * @param item   The selected number option.
         */
        void onItemSelected(final DialogFragment dialog, final NumberOption item);
    }
}
