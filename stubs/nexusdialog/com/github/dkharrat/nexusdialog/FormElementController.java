/*
 * Replacement for NexusDialog (com.github.dkharrat:nexusdialog), which no registry serves: one
 * element of a form, with its view and its value in the form's model. Only the members the app
 * calls.
 */
package com.github.dkharrat.nexusdialog;

import android.content.Context;
import android.view.View;

import com.github.dkharrat.nexusdialog.validations.ValidationError;

import java.util.Collections;
import java.util.List;

public abstract class FormElementController {

    private final Context context;
    private final String name;
    private FormModel model;
    private View view;

    protected FormElementController(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public FormModel getModel() {
        return model;
    }

    public void setModel(FormModel model) {
        this.model = model;
    }

    /**
     * Created on first use.
     */
    public View getView() {
        if (view == null) {
            view = createView();
        }
        return view;
    }

    protected abstract View createView();

    /**
     * Shows the model's current value.
     */
    public abstract void refresh();

    public List<ValidationError> validateInput() {
        return Collections.emptyList();
    }
}
