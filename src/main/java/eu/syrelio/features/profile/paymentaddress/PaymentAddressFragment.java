/*
 * Edits the user's payment address and saves it through the user data presenter. onCreateView
 * builds the view holder and calls populateFields. That method loads the address from the app's
 * user store, fills the text fields, binds the country picker to phoneCodeSubject and starts
 * updateSaveButton. updateSaveButton enables the save menu item while any field or the country
 * differs from the stored address. Choosing save runs savePaymentAddress, and onUserDataSent then
 * hides the keyboard and finishes the host activity.
 */
package eu.syrelio.features.profile.paymentaddress;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.App;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.signup.PhoneCode;
import eu.syrelio.api.model.signup.UserData;
import eu.syrelio.api.model.user.PaymentAddress;
import eu.syrelio.api.model.user.User;
import eu.syrelio.common.BooleanUtils;
import eu.syrelio.common.brandingconfig.BrandingConfig;
import eu.syrelio.customviews.dialogs.ActivityObservables;
import eu.syrelio.resource.Resource;
import eu.syrelio.features.login.signin.PhoneNumberView;
import eu.syrelio.features.login.signin.UserDataPresenter;
import eu.syrelio.features.profile.paymentaddress.views.PaymentAddressViewHolder;
import eu.syrelio.session.UserSession;

import common.ui.util.KeyboardUtils;

import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public class PaymentAddressFragment extends Fragment implements PhoneNumberView {

    private PaymentAddressViewHolder viewHolder;
    /**
     * This is the address loaded in populateFields and the baseline for change detection. It is
     * null when the user has none.
     */
    private PaymentAddress address;
    private MenuItem saveMenuItem;
    private UserDataPresenter presenter;
    /**
     * Holds the country picked in the picker. Its initial Resource.Empty gives the country stream
     * a first value, which combineLatest needs before it emits.
     */
    private BehaviorSubject<Resource<PhoneCode>> phoneCodeSubject = BehaviorSubject.createDefault(new Resource.Empty<>());
    /**
     * Ignores the emitted text and recomputes hasChanges over the whole form, so any field's edit
     * yields the form-wide result.
     */
    private Function<Object, Boolean> changeChecker = o -> hasChanges();

    /**
     * Compares each text field with the stored address and treats a null stored value, or no
     * stored address, as an empty string. For example, a null stored company with an empty field
     * counts as unchanged, while typing "A" into it counts as a change. The country is checked
     * separately in updateSaveButton.
     */
    private boolean hasChanges() {
        PaymentAddress address = this.address != null ? this.address : new PaymentAddress(null, null, null, null, null, null, null, null);
        String firstName = viewHolder.etFirstName.getText().toString();
        String lastName = viewHolder.etLastName.getText().toString();
        String streetName = viewHolder.etStreetName.getText().toString();
        String streetNumber = viewHolder.etStreetNumber.getText().toString();
        String zipCode = viewHolder.etZipCode.getText().toString();
        String city = viewHolder.etCity.getText().toString();
        String company = viewHolder.etCompany.getText().toString();

        String sFirstName = address.getFirstName() == null ? "" : address.getFirstName();
        String sLastName = address.getLastName() == null ? "" : address.getLastName();
        String sStreetName = address.getStreet() == null ? "" : address.getStreet();
        String sStreetNumber = address.getStreetNumber() == null ? "" : address.getStreetNumber();
        String sZipCode = address.getZip() == null ? "" : address.getZip();
        String sCity = address.getCity() == null ? "" : address.getCity();
        String sCompany = address.getCompanyName() == null ? "" : address.getCompanyName();

        boolean firstNameDiff = !firstName.equals(sFirstName);
        boolean lastNameDiff = !lastName.equals(sLastName);
        boolean streetNameDiff = !streetName.equals(sStreetName);
        boolean streetNumberDiff = !streetNumber.equals(sStreetNumber);
        boolean zipCodeDiff = !zipCode.equals(sZipCode);
        boolean cityDiff = !city.equals(sCity);
        boolean companyDiff = !company.equals(sCompany);

        return firstNameDiff || lastNameDiff
                || streetNameDiff || streetNumberDiff
                || zipCodeDiff || cityDiff || companyDiff;
    }

    public static PaymentAddressFragment newInstance() {
        Bundle args = new Bundle();

        PaymentAddressFragment fragment = new PaymentAddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void savePaymentAddress() {
        // The country sent is the ISO code of the picked phone code, or null when the subject's
        // resource carries no data.
        Resource<PhoneCode> value = phoneCodeSubject.getValue();
        PhoneCode phoneCode = value.getData();

        PaymentAddress paymentAddress = new PaymentAddress(viewHolder.etFirstName.getText().toString(),
                viewHolder.etLastName.getText().toString(),
                viewHolder.etCompany.getText().toString(),
                viewHolder.etStreetName.getText().toString(),
                viewHolder.etStreetNumber.getText().toString(),
                viewHolder.etZipCode.getText().toString(),
                viewHolder.etCity.getText().toString(),
                phoneCode != null ? phoneCode.getIsoCode() : null);

        UserData userData = new UserData();
        userData.setPaymentAddress(paymentAddress);

        // The presenter was created with this fragment as its view in populateFields, and
        // onUserDataSent below closes the screen.
        presenter.sendUserData(userData);
    }

    /**
     * Must run after viewHolder is set, because it reads and writes the holder's fields.
     * savePaymentAddress depends on the presenter created here.
     */
    private void populateFields() {
        App application = (App) requireActivity().getApplication();
        User user = application.getUserStore().getUser().getData();
        address = user.getPaymentAddress();

        UserSession userSession = ((App) getActivity().getApplication()).appComponent.getUserSession();
        presenter = new eu.syrelio.features.userdata.UserDataPresenterImpl(this, userSession.getApi(), userSession.getUserRepository(), userSession.getSessionCleaner());

        List<PhoneCode> countries = BrandingConfig.getInstance().getPhoneCodes();

        // The fields are filled and the picker bound only when an address exists. Otherwise
        // phoneCodeSubject stays Empty and the saved country is null.
        if (address != null) {
            viewHolder.etCity.setText(address.getCity() == null ? "" : address.getCity());
            viewHolder.etCompany.setText(address.getCompanyName() == null ? "" : address.getCompanyName());
            // Puts the cursor at the end of the company text.
            viewHolder.etCompany.setSelection(viewHolder.etCompany.length());
            viewHolder.etFirstName.setText(address.getFirstName() == null ? "" : address.getFirstName());
            viewHolder.etStreetNumber.setText(address.getStreetNumber() == null ? "" : address.getStreetNumber());
            viewHolder.etLastName.setText(address.getLastName() == null ? "" : address.getLastName());
            viewHolder.etStreetName.setText(address.getStreet() == null ? "" : address.getStreet());
            viewHolder.etZipCode.setText(address.getZip() == null ? "" : address.getZip());

            // Preselects the first phone code whose ISO code equals the stored country, or nothing
            // if no entry matches.
            PhoneCode selectedPhoneCode = CollectionsKt.firstOrNull(countries, phoneCode -> phoneCode.getIsoCode().equals(address.getCountry()));
            MarkerProvider.INSTANCE.bind(viewHolder.countryPicker, countries, PhoneCode::getState, selectedPhoneCode,
                    phoneCode -> {
                        phoneCodeSubject.onNext(new Resource.Success<>(phoneCode));
                        return Unit.INSTANCE;
                    });
        }

        updateSaveButton();
    }

    /**
     * Combines seven text-change streams with the country stream. Because RxTextView.textChanges
     * emits the current text on subscription and the subject holds a value, the result is computed
     * once immediately and again after every edit or pick.
     */
    private void updateSaveButton() {
        Observable<Boolean> firstNameObservable = RxTextView.textChanges(viewHolder.etFirstName).map(changeChecker);
        Observable<Boolean> lastNameObservable = RxTextView.textChanges(viewHolder.etLastName).map(changeChecker);
        Observable<Boolean> streetNameObservable = RxTextView.textChanges(viewHolder.etStreetName).map(changeChecker);
        Observable<Boolean> streetNumberObservable = RxTextView.textChanges(viewHolder.etStreetNumber).map(changeChecker);
        Observable<Boolean> zipCodeObservable = RxTextView.textChanges(viewHolder.etZipCode).map(changeChecker);
        Observable<Boolean> cityObservable = RxTextView.textChanges(viewHolder.etCity).map(changeChecker);
        Observable<Boolean> companyObservable = RxTextView.textChanges(viewHolder.etCompany).map(changeChecker);
        Observable<Boolean> countryObservable = phoneCodeSubject.map((resource) -> {
            String country = resource.getData() == null ? null : resource.getData().getIsoCode();
            String addressCountry = address == null ? null : address.getCountry();

            boolean countryChanged = false;
            // A country counts as changed only when one has been picked and its ISO code differs
            // from the stored one. Both no pick and re-picking the stored country give false.
            if (country != null && !country.equals(addressCountry)) {
                countryChanged = true;
            }

            return countryChanged;
        });

        List<Observable<Boolean>> observables = Arrays.asList(
                firstNameObservable,
                lastNameObservable,
                streetNameObservable,
                streetNumberObservable,
                zipCodeObservable,
                cityObservable,
                companyObservable,
                countryObservable
        );

        Observable.combineLatest(observables, BooleanUtils::anyTrue)
                .subscribe((hasChanges) -> {
                    // Values that arrive before onCreateOptionsMenu stores the item are skipped,
                    // so the item keeps its menu default until the next emission.
                    if ((saveMenuItem != null)) {
                        saveMenuItem.setEnabled(hasChanges);
                    }
                });
    }

    @Override
    public void onUserDataSent(UserData userData) {
        Activity _activity = requireActivity();
        KeyboardUtils.hideKeyboard(_activity.getWindow().getDecorView());
        _activity.finish();
    }

    @Override
    public void onUserDataReceived(UserData userData) {
    }

    @Override
    public void onUserDataUpdated(UserData userData) {
    }

    @Override
    public void onError(BackendError backendError) {

    }

    @Override
    public void showErrorDialog() {
        ActivityObservables.showErrorDialog(getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so saveMenuItem would never be
        // obtained.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_payment_address, menu);
        saveMenuItem = menu.findItem(R.id.menuSave);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             @Nullable
                             ViewGroup viewGroup,
                             @Nullable
                             Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_payment_address, viewGroup, false);
        viewHolder = new PaymentAddressViewHolder(view);
        populateFields();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menuSave) {
            savePaymentAddress();
            // Returning true consumes the save click, and every other item falls through to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
