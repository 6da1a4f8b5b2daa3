/*
 * Receives the input view once it has been built for a backend input field.
 */
package eu.syrelio.features.inputfields.views;

import android.view.View;

import eu.syrelio.api.model.order.InputField;

public interface BarcodeListener {

    void onInputFieldReady(InputField inputField, View view);
}
