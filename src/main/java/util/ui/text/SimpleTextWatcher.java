package util.ui.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that hands on the changed text only: subclasses override
 * {@link #onTextUpdated(String)} or {@link #onTextChanged(String)}.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    public void onTextUpdated(String text) {
        onTextChanged(text);
    }

    public void onTextChanged(String text) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextUpdated(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
