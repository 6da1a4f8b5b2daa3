package eu.syrelio.customviews.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import eu.syrelio.R;

/**
 * A plain dialog with a title, a text and an OK button.
 */
public final class InfoDialogs {

    private InfoDialogs() {
    }

    /**
     * The listener, if any, runs when OK is pressed.
     */
    public static void show(Context context, String title, String text, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }
}
