/*
 * Lets the signed-in user confirm first name, last name and phone number before they go to SMS
 * validation. onCreate builds the view binding and reads the current user, then setUpViews creates
 * the user-data and phone-code presenters, fills the fields and ties the submit button's enabled
 * state to the fields' validity. Phone codes load separately; onPhoneCodesLoaded attaches the
 * spinner adapter and preselects a country. Submitting disables the button and hands a UserData to
 * the presenter; onUserDataSavedForValidation replaces this screen with the SMS code screen, while
 * showError and onNetworkError re-enable the button for a retry.
 */
package eu.syrelio.features.profile.confirmphonenumber;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;
import com.jakewharton.rxbinding2.widget.RxTextView;

import eu.syrelio.App;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.signup.PhoneCode;
import eu.syrelio.api.model.signup.UserData;
import eu.syrelio.api.model.user.User;
import eu.syrelio.api.model.user.UserPhoneNumber;
import eu.syrelio.common.base.BaseActivity2;
import eu.syrelio.common.session.SessionCleaner;
import eu.syrelio.common.validation.MinLengthTextWatcher;
import eu.syrelio.customviews.dialogs.ActivityObservables;
import eu.syrelio.customviews.dialogs.AlertDialogs;
import eu.syrelio.features.login.signin.PhoneNumberView;
import eu.syrelio.features.login.signin.UserDataPresenter;
import eu.syrelio.features.login.smscode.SmsCodeActivity;
import eu.syrelio.features.profile.confirmphonenumber.views.ConfirmPhoneNumberBinding;
import eu.syrelio.features.userdata.UserDataPresenterImpl;
import eu.syrelio.features.userdata.phonecode.PhoneCodeAdapter;
import eu.syrelio.features.userdata.phonecode.PhoneCodePresenter;
import eu.syrelio.features.userdata.phonecode.PhoneCodePresenterImpl;
import eu.syrelio.features.userdata.phonecode.PhoneCodeView;
import eu.syrelio.session.UserSession;

import io.reactivex.Observable;

import java.util.List;

public class ConfirmPhoneNumberActivity extends BaseActivity2 implements PhoneNumberView, PhoneCodeView {

    private UserDataPresenter presenter;
    private User user;

    private PhoneCodePresenter phoneCodePresenter;
    private PhoneCodeAdapter countryAdapter;

    private ConfirmPhoneNumberBinding binding;

    public static Intent createIntent(Context context) {
        return new Intent(context, ConfirmPhoneNumberActivity.class);
    }

    /**
     * Reads the selected phone code from phoneCodePresenter, so a code must already be selected;
     * the button only becomes enabled after a code whose iso code is not "-1" has been emitted.
     */
    private void submit() {
        String firstName = binding.firstNameInput.getText().toString();
        String lastName = binding.lastNameInput.getText().toString();

        UserPhoneNumber phoneNumber = new UserPhoneNumber(
                phoneCodePresenter.getSelectedPhoneCode().getPhoneCode(),
                binding.phoneNumberInput.getText().toString());

        UserData userData = new UserData();
        userData.setFirstName(firstName);
        userData.setLastName(lastName);
        userData.setUserPhoneNumber(phoneNumber);

        // Disabled before saving so a second tap cannot send a duplicate request; only the error
        // callbacks turn it back on.
        binding.submitButton.setEnabled(false);
        presenter.saveUserData(userData);
    }

    private void setUpViews() {
        UserSession session = ((App) getApplication()).component.userSession();
        SessionCleaner cleaner = session.sessionCleaner();
        presenter = new UserDataPresenterImpl(this, session.userService(), session.userStore(), cleaner);

        phoneCodePresenter = new PhoneCodePresenterImpl(this, this);
        countryAdapter = new PhoneCodeAdapter(this);

        // countryAdapter must exist before this call, because onPhoneCodesLoaded hands the loaded
        // list to it.
        phoneCodePresenter.loadPhoneCodes();

        binding.firstNameInput.setText(user.getFirstName());

        binding.lastNameInput.setText(user.getLastName());
        // A user may have no phone number yet; in that case the field is left empty.
        if (user.getUserPhoneNumber() != null) {
            binding.phoneNumberInput.setText(user.getUserPhoneNumber().getNumber());
        }

        binding.countrySpinner.setOnItemSelectedListener(countrySelectedListener);

        binding.submitButton.setOnClickListener(view -> submit());

        // The watcher's minimum of 3 matches the length > 2 rule that enables the button below, so
        // both use the same limit.
        binding.lastNameInput.addTextChangedListener(new MinLengthTextWatcher(binding.lastNameLayout, 3));

        // The submit button is enabled only while every field holds a valid value
        Observable.combineLatest(
                RxTextView.textChanges(binding.firstNameInput).map(s -> true),
                RxTextView.textChanges(binding.lastNameInput).map(s -> s.length() > 2),
                RxTextView.textChanges(binding.phoneNumberInput).map(s -> s.length() > 1),
                phoneCodePresenter.selectedPhoneCode().map(phoneCode -> !"-1".equals(phoneCode.getIsoCode())).startWith(false),
                (firstName, lastName, phone, countryCodeProvided) -> firstName
                        && lastName
                        && phone
                        && countryCodeProvided)
                .subscribe(enabled -> binding.submitButton.setEnabled(enabled));
    }

    @Override
    public void onPhoneCodesLoaded(List<PhoneCode> list) {
        countryAdapter.setPhoneCodes(list);
        binding.countrySpinner.setAdapter(countryAdapter);

        // Prefers the country code stored on the user's phone number; when there is no number or
        // its code is empty, it falls back to the device locale's country, e.g. a user without a
        // number on a de_AT device gets "AT".
        String countryCode = user.getUserPhoneNumber() != null && !TextUtils.isEmpty(user.getUserPhoneNumber().getCountryCode()) ? user.getUserPhoneNumber().getCountryCode() :
                getResources().getConfiguration().locale.getCountry();
        phoneCodePresenter.preselectCountry(countryCode);
    }

    /**
     * Setting the spinner selection fires countrySelectedListener, which passes the position back
     * to phoneCodePresenter.onPhoneCodeSelected.
     */
    @Override
    public void selectCountry(int position) {
        binding.countrySpinner.setSelection(position);
    }

    @Override
    public void onUserDataUpdated(UserData userData) {
        // nothing to do
    }

    @Override
    public void onUserDataSaved(UserData userData) {
        // nothing to do
    }

    /**
     * This screen finishes before the SMS screen starts, and FLAG_ACTIVITY_FORWARD_RESULT sends
     * the SMS screen's result to whoever started this activity. An empty string is passed when the
     * saved data holds no phone number.
     */
    @Override
    public void onUserDataSavedForValidation(UserData userData) {
        finish();
        startActivity(
                SmsCodeActivity.createPhoneValidationIntent(
                        this,
                        userData.getUserPhoneNumber() != null ? userData.getUserPhoneNumber().getFormattedNumber() : "",
                        false)
                        .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
    }

    @Override
    public void showError(BackendError error) {
        AlertDialogs.showBackendError(this, error);
        // Undoes the disabling done in submit so the user can try again.
        binding.submitButton.setEnabled(true);
    }

    @Override
    public void onNetworkError() {
        ActivityObservables.showNetworkError(this);
        binding.submitButton.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_phone_number);

        binding = new ConfirmPhoneNumberBinding(this);

        setUpToolbar();

        // setUpViews reads this user to fill the fields, so it has to be assigned first.
        user = App.get().userManager().currentUser().get();

        setUpViews();
    }

    /**
     * Created with the activity, before onCreate, but it only touches phoneCodePresenter when an
     * item is selected, and that happens after setUpViews has assigned it.
     */
    private AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            phoneCodePresenter.onPhoneCodeSelected(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
}
