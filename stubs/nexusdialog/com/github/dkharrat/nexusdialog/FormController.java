/*
 * Replacement for NexusDialog (com.github.dkharrat:nexusdialog), which no registry serves: a form
 * of sections, its model and its validation. Only the members the app calls.
 */
package com.github.dkharrat.nexusdialog;

import android.content.Context;
import android.view.ViewGroup;

import com.github.dkharrat.nexusdialog.controllers.FormSectionController;
import com.github.dkharrat.nexusdialog.validations.ValidationError;

import java.util.ArrayList;
import java.util.List;

public class FormController {

    private final FormModel model = new FormModel();
    private final List<FormSectionController> sections = new ArrayList<>();

    public FormController(Context context) {
    }

    public FormModel getModel() {
        return model;
    }

    public List<FormSectionController> getSections() {
        return sections;
    }

    public void addSection(FormSectionController section) {
        sections.add(section);
    }

    /**
     * Puts the views of every section's elements into the container, bound to this form's model.
     */
    public void recreateViews(ViewGroup container) {
        container.removeAllViews();
        for (FormSectionController section : sections) {
            for (FormElementController element : section.getElements()) {
                element.setModel(model);
                if (element.getView().getParent() != null) {
                    ((ViewGroup) element.getView().getParent()).removeView(element.getView());
                }
                container.addView(element.getView());
                element.refresh();
            }
        }
    }

    public List<ValidationError> validateInput() {
        List<ValidationError> errors = new ArrayList<>();
        for (FormSectionController section : sections) {
            for (FormElementController element : section.getElements()) {
                element.setModel(model);
                errors.addAll(element.validateInput());
            }
        }
        return errors;
    }

    public boolean isValidInput() {
        return validateInput().isEmpty();
    }
}
