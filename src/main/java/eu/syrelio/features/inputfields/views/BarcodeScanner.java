/*
 * Builds an input view for a backend field and reports it to a listener.
 */
package eu.syrelio.features.inputfields.views;

import eu.syrelio.api.model.order.InputField;

public interface BarcodeScanner {

    void createInputView(InputField inputField);
}
