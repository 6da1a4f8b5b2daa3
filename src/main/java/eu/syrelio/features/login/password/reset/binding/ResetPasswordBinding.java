/*
 * Looks up the reset screen's input field and button once, from an inflated view.
 */
package eu.syrelio.features.login.password.reset.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import eu.syrelio.R;

/**
 * The views of fragment_reset_password.
 */
public class ResetPasswordBinding {

    public final EditText emailEdit;
    public final Button resetButton;

    public ResetPasswordBinding(View view) {
        // findViewById returns null when the layout lacks the ID.
        emailEdit = view.findViewById(R.id.emailEdit);
        resetButton = view.findViewById(R.id.resetButton);
    }
}
