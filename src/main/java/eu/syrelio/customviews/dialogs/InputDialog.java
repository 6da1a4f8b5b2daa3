package eu.syrelio.customviews.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eu.syrelio.R;
import eu.syrelio.text.Text;
import io.reactivex.Maybe;

/**
 * Asks for one line of text.
 */
public class InputDialog {

    private final Context context;

    public InputDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows the dialog on subscription, prefilled with value. Emits the text when the action
     * button is pressed and completes empty when the dialog is closed any other way.
     */
    public Maybe<String> show(Text title, String value, Text hint, Text description, int inputType, Text action) {
        return Maybe.create(emitter -> {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
            EditText input = view.findViewById(R.id.input);
            input.setInputType(inputType);
            input.setHint(hint.resolve(context));
            input.setText(value);
            TextView descriptionView = view.findViewById(R.id.description);
            descriptionView.setText(description.resolve(context));
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title.resolve(context))
                    .setView(view)
                    .setPositiveButton(action.resolve(context), (d, which) -> emitter.onSuccess(input.getText().toString()))
                    .setNegativeButton(R.string.cancel, null)
                    .setOnDismissListener(d -> emitter.onComplete())
                    .show();
            emitter.setCancellable(dialog::dismiss);
        });
    }
}
