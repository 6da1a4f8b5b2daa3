/*
 * Replacement for NexusDialog (com.github.dkharrat:nexusdialog), which no registry serves: a text
 * field of a form, optionally required. Only the members the app calls.
 */
package com.github.dkharrat.nexusdialog.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.github.dkharrat.nexusdialog.FormElementController;
import com.github.dkharrat.nexusdialog.validations.ValidationError;

import java.util.Collections;
import java.util.List;

/**
 * A text field writing its text into the form's model under its name and failing validation when
 * required and empty. The label shows only as a hint, without a placeholder; the library shows it
 * as a label beside the field.
 */
public class EditTextController extends FormElementController {

    private final String labelText;
    private final String placeholder;
    private final boolean required;
    private EditText editText;

    public EditTextController(Context context, String name, String labelText, String placeholder, boolean isRequired) {
        super(context, name);
        this.labelText = labelText;
        this.placeholder = placeholder;
        this.required = isRequired;
    }

    /**
     * Shows the label as the hint; what is typed goes into the model under the field's name.
     */
    @Override
    protected View createView() {
        editText = new EditText(getContext());
        editText.setHint(TextUtils.isEmpty(placeholder) ? labelText : placeholder);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getModel() != null) {
                    getModel().setValue(getName(), s.toString());
                }
            }
        });
        return editText;
    }

    @Override
    public void refresh() {
        Object value = getModel() == null ? null : getModel().getValue(getName());
        String text = value == null ? "" : value.toString();
        if (!text.equals(editText.getText().toString())) {
            editText.setText(text);
        }
    }

    /**
     * A required field without a value fails.
     */
    @Override
    public List<ValidationError> validateInput() {
        Object value = getModel() == null ? null : getModel().getValue(getName());
        if (required && (value == null || TextUtils.isEmpty(value.toString()))) {
            return Collections.singletonList(new ValidationError(labelText));
        }
        return Collections.emptyList();
    }
}
