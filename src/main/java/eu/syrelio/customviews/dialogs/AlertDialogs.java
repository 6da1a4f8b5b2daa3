package eu.syrelio.customviews.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import eu.syrelio.R;
import eu.syrelio.api.model.BackendError;

/**
 * Dialogs that show an error the backend sent.
 */
public final class AlertDialogs {

    private AlertDialogs() {
    }

    public static void showBackendError(Context context, BackendError error) {
        showError(context, error, null);
    }

    public static void showError(Context context, BackendError error) {
        showError(context, error, null);
    }

    /**
     * Shows the backend's error text; an error without text shows the generic server error. The
     * listener runs when the OK button is pressed.
     */
    public static void showError(Context context, BackendError error, DialogInterface.OnClickListener listener) {
        String text = error == null ? null : error.getErrorText();
        new AlertDialog.Builder(context)
                .setTitle(R.string.error_title)
                .setMessage(TextUtils.isEmpty(text) ? context.getString(R.string.generic_server_error_text) : text)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }
}
