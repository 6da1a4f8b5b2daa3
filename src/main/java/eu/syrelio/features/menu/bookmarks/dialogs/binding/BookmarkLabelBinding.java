/*
 * Looks up the label dialog's title and text input once from its inflated view, so callers read
 * them as fields.
 */
package eu.syrelio.features.menu.bookmarks.dialogs.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import eu.syrelio.R;

/**
 * The views of dialog_bookmark_label.
 */
public class BookmarkLabelBinding {

    public final TextView titleText;
    public final EditText labelInput;

    public BookmarkLabelBinding(View view) {
        titleText = view.findViewById(R.id.titleText);
        labelInput = view.findViewById(R.id.labelInput);
    }
}
