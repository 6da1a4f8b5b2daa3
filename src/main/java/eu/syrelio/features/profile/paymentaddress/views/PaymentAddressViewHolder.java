/*
 * Looks up the billing address form's views by id under one root view, once, and keeps them in
 * public final fields.
 */
package eu.syrelio.features.profile.paymentaddress.views;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import eu.syrelio.R;

/**
 * The views of fragment_payment_address.
 */
public class PaymentAddressViewHolder {

    public final EditText etFirstName;
    public final EditText etLastName;
    public final EditText etCompany;
    public final EditText etStreetName;
    public final EditText etStreetNumber;
    public final EditText etZipCode;
    public final EditText etCity;
    public final Spinner countryPicker;

    /**
     * The root must already hold the inflated layout. An id missing under it leaves its field
     * null, and a view of another type than its field throws ClassCastException.
     */
    public PaymentAddressViewHolder(View view) {
        etFirstName = view.findViewById(R.id.etFirstName);
        etLastName = view.findViewById(R.id.etLastName);
        etCompany = view.findViewById(R.id.etCompany);
        etStreetName = view.findViewById(R.id.etStreetName);
        etStreetNumber = view.findViewById(R.id.etStreetNumber);
        etZipCode = view.findViewById(R.id.etZipCode);
        etCity = view.findViewById(R.id.etCity);
        countryPicker = view.findViewById(R.id.countryPicker);
    }
}
