/*
 * Looks up the phone-number confirmation form's views by id in an activity, once, and keeps them
 * in public final fields.
 */
package eu.syrelio.features.profile.confirmphonenumber.views;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import eu.syrelio.R;

/**
 * The views of activity_confirm_phone_number.
 */
public class ConfirmPhoneNumberBinding {

    public final EditText firstNameInput;
    public final EditText lastNameInput;
    public final TextInputLayout lastNameLayout;
    public final Spinner countrySpinner;
    public final EditText phoneNumberInput;
    public final Button submitButton;

    /**
     * Call this only after setContentView. An id missing from the layout leaves its field null,
     * and a view of another type than its field throws ClassCastException at assignment.
     */
    public ConfirmPhoneNumberBinding(Activity activity) {
        firstNameInput = activity.findViewById(R.id.firstNameInput);
        lastNameInput = activity.findViewById(R.id.lastNameInput);
        lastNameLayout = activity.findViewById(R.id.lastNameLayout);
        countrySpinner = activity.findViewById(R.id.countrySpinner);
        phoneNumberInput = activity.findViewById(R.id.phoneNumberInput);
        submitButton = activity.findViewById(R.id.submitButton);
    }
}
