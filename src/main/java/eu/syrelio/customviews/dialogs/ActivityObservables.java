package eu.syrelio.customviews.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import eu.syrelio.R;
import io.reactivex.Maybe;

/**
 * Message and error dialogs for a screen, and the permission rationale as Rx. The same dialog is
 * reachable under each of the names the screens use.
 */
public final class ActivityObservables {

    private ActivityObservables() {
    }

    /**
     * Shows a title, a message and an OK button; the listener, if any, runs when OK is pressed.
     */
    public static void showMessage(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    public static void showMessageDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        showMessage(context, title, message, listener);
    }

    public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        showMessage(context, title, message, listener);
    }

    public static void showAlertWithCallback(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        showMessage(context, title, message, listener);
    }

    public static void showActionDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        showMessage(context, title, message, listener);
    }

    public static void showPasswordResetDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        showMessage(context, title, message, listener);
    }

    public static void showErrorDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        showMessage(context, title, message, listener);
    }

    public static void showGenericError(Context context) {
        showMessage(context, context.getString(R.string.error_title), context.getString(R.string.generic_server_error_text), null);
    }

    public static void showErrorDialog(Context context) {
        showGenericError(context);
    }

    public static void showConnectionError(Context context) {
        showMessage(context, context.getString(R.string.error_connection), context.getString(R.string.error_connection_description), null);
    }

    public static void showNoConnection(Context context) {
        showConnectionError(context);
    }

    public static void showNetworkError(Context context) {
        showConnectionError(context);
    }

    /**
     * Hides the LoadingDialog shown for this context, if there is one.
     */
    public static void hideProgress(Context context) {
        LoadingDialog.dismissShown(context);
    }

    /**
     * Shows the permission rationale; emits true once the user agrees to be asked again.
     */
    public static Maybe<Boolean> requestConfirmation(Activity activity) {
        return PermissionRationaleDialog.show(activity);
    }

    public static Maybe<Boolean> resultFor(Activity activity) {
        return PermissionRationaleDialog.show(activity);
    }
}
