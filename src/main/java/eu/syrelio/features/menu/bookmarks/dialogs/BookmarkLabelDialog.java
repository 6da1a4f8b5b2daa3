/*
 * Asks the user for a bookmark label in an alert dialog with a text field, OK and Cancel. The
 * caller sets the bookmark and a listener before the dialog is created. onCreateDialog builds the
 * view, fills the title from the bookmark's street and number, and attaches a watcher to the
 * field. OK starts disabled when the dialog shows and is enabled only while the field holds text;
 * pressing it hands the typed text to the listener.
 */
package eu.syrelio.features.menu.bookmarks.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.api.model.Bookmark;
import eu.syrelio.features.menu.bookmarks.dialogs.binding.BookmarkLabelBinding;
import util.ui.text.KeyboardHelper;
import util.ui.text.SimpleTextWatcher;

public class BookmarkLabelDialog extends DialogFragment {

    public static BookmarkLabelDialog newInstance() {

        Bundle args = new Bundle();

        BookmarkLabelDialog fragment = new BookmarkLabelDialog();
        fragment.setArguments(args);
        return fragment;
    }


    public BookmarkLabelDialog() {
    }

    public interface LabelChangeListener {
        void onLabelChanged(String label);
    }

    private LabelChangeListener listener;
    private BookmarkLabelBinding binding;
    private AlertDialog dialog;
    private Bookmark bookmark;

    /**
     * Runs on each edit of the field: typing "Home" (length 4) enables OK, and clearing the field
     * (length 0) disables it again.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextUpdated(String s) {
            dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(s.length() > 0);
        }
    };

    /**
     * Without a bookmark the title view keeps its layout text.
     */
    private void updateTitle() {
        if (bookmark == null) {
            return;
        }
        binding.titleText.setText(getString(R.string.bookmark_label_dialog_title,bookmark.getStreetWithNumber()));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bookmark_label, null, false);
        binding = new BookmarkLabelBinding(view);
        binding.labelInput.addTextChangedListener(textWatcher);
        updateTitle();



        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.bookmark_save_title);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The text is passed as typed and not trimmed, so a label made only of spaces
                // still counts as non-empty.
                if(listener != null) {
                    listener.onLabelChanged(binding.labelInput.getText().toString());
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Disabled here, once the buttons exist, so an empty field can't be confirmed
                // before the first edit.
                dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                KeyboardHelper.showKeyboard(binding.labelInput);
            }
        });

        return dialog;
    }

    public void setListener(LabelChangeListener listener) {
        this.listener = listener;
    }

    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
    }
}
