/*
 * Replacement for NexusDialog (com.github.dkharrat:nexusdialog), which no registry serves: a field
 * whose input is not valid. Only the members the app calls.
 */
package com.github.dkharrat.nexusdialog.validations;

public class ValidationError {

    private final String fieldLabel;

    public ValidationError(String fieldLabel) {
        this.fieldLabel = fieldLabel;
    }

    public String getFieldLabel() {
        return fieldLabel;
    }
}
