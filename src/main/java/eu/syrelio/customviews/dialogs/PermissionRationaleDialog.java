package eu.syrelio.customviews.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import eu.syrelio.R;
import io.reactivex.Maybe;

/**
 * Explains why the app needs the location before it asks for the permission again.
 */
public final class PermissionRationaleDialog {

    private PermissionRationaleDialog() {
    }

    /**
     * Shows the dialog on subscription. Emits true when the user agrees and completes empty when
     * the dialog is closed any other way; disposing closes the dialog.
     */
    public static Maybe<Boolean> show(Activity activity) {
        return Maybe.create(emitter -> {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.permission_rationale_title)
                    .setMessage(R.string.permission_rationale_location)
                    .setPositiveButton(R.string.ok, (d, which) -> emitter.onSuccess(true))
                    .setNegativeButton(R.string.cancel, null)
                    .setOnDismissListener(d -> emitter.onComplete())
                    .show();
            emitter.setCancellable(dialog::dismiss);
        });
    }
}
