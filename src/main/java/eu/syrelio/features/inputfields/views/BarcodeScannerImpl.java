package eu.syrelio.features.inputfields.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import eu.syrelio.api.model.order.InputField;

/**
 * Makes the text input of a backend input field (a code that may also be scanned): one line,
 * numbers only for numeric fields, at most the field's maximum length, its description as hint.
 */
public class BarcodeScannerImpl implements BarcodeScanner {

    private final BarcodeListener listener;
    private final Context context;

    public BarcodeScannerImpl(BarcodeListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void createInputView(InputField inputField) {
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(inputField.isNumeric() ? InputType.TYPE_CLASS_NUMBER
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        if (inputField.getMax() > 0)
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputField.getMax())});
        editText.setHint(inputField.getDescription());
        if (inputField.getValue() != null)
            editText.setText(inputField.getValue());
        listener.onInputFieldReady(inputField, editText);
    }
}
