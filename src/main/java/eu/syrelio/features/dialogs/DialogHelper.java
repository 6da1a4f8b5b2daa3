package eu.syrelio.features.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import eu.syrelio.R;

/**
 * Small input dialogs, such as the label for a favourite driver.
 */
public final class DialogHelper {

    public interface InputListener {
        void onInput(String text);
    }

    public interface DialogConfirmedCallback {
        void onNamePicked(String title);
    }

    private DialogHelper() {
    }

    /**
     * Asks for one line of text, prefilled with value. The listener gets the text as typed when
     * OK is pressed, also when it is empty.
     */
    public static void showInputDialog(Context context, String title, String value, InputListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        EditText input = view.findViewById(R.id.input);
        input.setText(value);
        view.findViewById(R.id.description).setVisibility(View.GONE);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.ok, (dialog, which) -> listener.onInput(input.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Asks for the label of a favourite driver, prefilled with the driver's name.
     */
    public static void showInputDialog(Context context, String driverName, InputListener listener) {
        showInputDialog(context, context.getString(R.string.favorite_driver_label_title), driverName, listener);
    }

    public static void showLabelDialog(Context context, String label, InputListener listener) {
        showInputDialog(context, label, listener);
    }

    public static void showSetFavoriteDialog(Context context, String driverName, DialogConfirmedCallback callback) {
        showInputDialog(context, driverName, callback::onNamePicked);
    }
}
