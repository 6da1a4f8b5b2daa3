/*
 * Shows a dialog asking whether changed data should be saved or discarded, and forwards the button
 * choice to an optional ChangedDataListener. Callers create it with newInstance and attach a
 * listener through setListener before showing it.
 */
package eu.syrelio.features.profile.overview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

public class ChangedDataDialogFragment extends AppCompatDialogFragment {

    /**
     * The arguments bundle stays empty; nothing is passed to the dialog this way.
     */
    public static ChangedDataDialogFragment newInstance() {
        Bundle args = new Bundle();
        ChangedDataDialogFragment fragment = new ChangedDataDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Held only in a field and not in the arguments, so a fragment the system recreates has no
     * listener until setListener is called again.
     */
    private ChangedDataListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.dialog_changed_data_title);
        builder.setMessage(R.string.dialog_changed_data_text);

        builder.setNegativeButton(R.string.dialog_changed_action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a listener the button only closes the dialog.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        builder.setPositiveButton(R.string.action_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onSave();
                }
            }
        });

        return builder.create();
    }

    public void setListener(ChangedDataListener listener) {
        this.listener = listener;
    }

    /**
     * onSave is called from the positive button and onCancel from the negative button, each only
     * when a listener is set.
     */
    public interface ChangedDataListener {
        void onSave();
        void onCancel();
    }
}
