/*
 * Replacement for NexusDialog (com.github.dkharrat:nexusdialog), which no registry serves: the
 * values of a form's fields by field name. Only the members the app calls.
 */
package com.github.dkharrat.nexusdialog;

import java.util.HashMap;
import java.util.Map;

public class FormModel {

    private final Map<String, Object> values = new HashMap<>();

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }
}
