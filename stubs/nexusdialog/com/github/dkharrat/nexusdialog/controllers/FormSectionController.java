/*
 * Replacement for NexusDialog (com.github.dkharrat:nexusdialog), which no registry serves: a group
 * of form elements. Only the members the app calls.
 */
package com.github.dkharrat.nexusdialog.controllers;

import android.content.Context;

import com.github.dkharrat.nexusdialog.FormElementController;

import java.util.ArrayList;
import java.util.List;

public class FormSectionController {

    private final List<FormElementController> elements = new ArrayList<>();

    public FormSectionController(Context context) {
    }

    public void addElement(FormElementController element) {
        elements.add(element);
    }

    public List<FormElementController> getElements() {
        return elements;
    }
}
