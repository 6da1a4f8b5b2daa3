/*
 * Looks up the six password views of the set-password screen once, from an inflated view.
 */
package eu.syrelio.features.login.password.set.binding;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import eu.syrelio.R;

/**
 * The views of fragment_set_password.
 */
public class SetPasswordBinding {

    /**
     * This field is typed as a plain View, so callers can only change things such as its
     * visibility, for example to hide it when the account has no old password.
     */
    public final View oldPasswordLayout;
    public final EditText oldPasswordEdit;
    /**
     * The TextInputLayout wrappers can show error text under their fields, while the EditTexts
     * hold the typed values.
     */
    public final TextInputLayout passwordLayout;
    public final EditText passwordEdit;
    public final TextInputLayout confirmLayout;
    public final EditText confirmEdit;

    public SetPasswordBinding(View view) {
        oldPasswordLayout = view.findViewById(R.id.oldPasswordLayout);
        oldPasswordEdit = view.findViewById(R.id.oldPasswordEdit);
        passwordLayout = view.findViewById(R.id.passwordLayout);
        passwordEdit = view.findViewById(R.id.passwordEdit);
        confirmLayout = view.findViewById(R.id.confirmLayout);
        confirmEdit = view.findViewById(R.id.confirmEdit);
    }
}
