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

import f.a.a.c;

import g.d.b.d.d_2;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

/**
 * Edits the stored payment address; the save menu item is enabled only while the form differs from
 * it.
 */
public class PaymentAddressFragment extends Fragment implements PhoneNumberView {

    private PaymentAddressViewHolder viewHolder;
    private PaymentAddress address;
    private MenuItem saveMenuItem;
    private UserDataPresenter presenter;
    /**
     * Starts as Resource.Empty, so getData() is null until a country is picked; saving then sends
     * a null country code.
     */
    private BehaviorSubject<Resource<PhoneCode>> phoneCodeSubject = BehaviorSubject.createDefault(new Resource.Empty<>());
    private Function<Object, Boolean> changeChecker = o -> hasChanges();

    /**
     * Null stored values count as "", so an empty field over a null value is no change: stored
     * city null, field "" gives cityDiff false. Country is checked separately in updateSaveButton.
     */
    private boolean hasChanges() {
        String firstName = viewHolder.etFirstName.getText().toString();
        String lastName = viewHolder.etLastName.getText().toString();
        String streetName = viewHolder.etStreetName.getText().toString();
        String streetNumber = viewHolder.etStreetNumber.getText().toString();
        String zipCode = viewHolder.etZipCode.getText().toString();
        String city = viewHolder.etCity.getText().toString();
        String company = viewHolder.etCompany.getText().toString();

        String sFirstName = address.getFirstName() == null ? "" : address.getFirstName();
        String sLastName = address.getLastName() == null ? "" : address.getLastName();
        String sStreetName = address.getStreetName() == null ? "" : address.getStreetName();
        String sStreetNumber = address.getStreetNumber() == null ? "" : address.getStreetNumber();
        String sZipCode = address.getZipCode() == null ? "" : address.getZipCode();
        String sCity = address.getCity() == null ? "" : address.getCity();
        String sCompany = address.getCompany() == null ? "" : address.getCompany();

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

    /**
     * Sends every field as typed, empty strings included; the activity is closed later in
     * onUserDataSent, not here.
     */
    private void savePaymentAddress() {
        Resource<PhoneCode> value = phoneCodeSubject.d2();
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

        presenter.sendUserData(userData);
    }

    /**
     * address must be assigned before updateSaveButton, because the change checks compare against
     * it.
     */
    private void populateFields() {
        App application = (App) requireActivity().getApplication();
        User user = application.getUserStore().getUser().getData();
        address = user.getPaymentAddress();

        UserSession userSession = ((App) getActivity().getApplication()).appComponent.getUserSession();
        // A new presenter is made each time the view is created.
        presenter = new eu.syrelio.features.userdata.UserDataPresenterImpl(this, userSession.getApi(), userSession.getUserRepository(), userSession.getSettingsRepository());

        List<PhoneCode> countries = BrandingConfig.getInstance().getPhoneCodes();

        // With no stored address the fields stay empty and the country picker is not bound.
        if (address != null) {
            viewHolder.etCity.setText(address.getCity() == null ? "" : address.getCity());
            viewHolder.etCompany.setText(address.getCompany() == null ? "" : address.getCompany());
            // Puts the cursor at the end of the company text.
            viewHolder.etCompany.setSelection(viewHolder.etCompany.length());
            viewHolder.etFirstName.setText(address.getFirstName() == null ? "" : address.getFirstName());
            viewHolder.etStreetNumber.setText(address.getStreetNumber() == null ? "" : address.getStreetNumber());
            viewHolder.etLastName.setText(address.getLastName() == null ? "" : address.getLastName());
            viewHolder.etStreetName.setText(address.getStreetName() == null ? "" : address.getStreetName());
            viewHolder.etZipCode.setText(address.getZipCode() == null ? "" : address.getZipCode());

            // Preselects the entry whose ISO code equals the stored country code.
            PhoneCode selectedPhoneCode = kotlin.s.j_2.H(countries, phoneCode -> phoneCode.getIsoCode().equals(address.getCountryCode()));
            MarkerProvider.INSTANCE.bind(viewHolder.countryPicker, countries, PhoneCode::getCountryName, selectedPhoneCode,
                    phoneCode -> {
                        // Each pick feeds phoneCodeSubject, which both the save button check and
                        // savePaymentAddress read.
                        phoneCodeSubject.h(new Resource.Success<>(phoneCode));
                        return Unit.INSTANCE;
                    });
        }

        updateSaveButton();
    }

    /**
     * Every field stream rechecks the whole form rather than its own field, so a single true
     * already means the form differs; anyTrue merges the eight results.
     */
    private void updateSaveButton() {
        Observable<Boolean> firstNameObservable = d_2.a(viewHolder.etFirstName).M0(changeChecker);
        Observable<Boolean> lastNameObservable = d_2.a(viewHolder.etLastName).M0(changeChecker);
        Observable<Boolean> streetNameObservable = d_2.a(viewHolder.etStreetName).M0(changeChecker);
        Observable<Boolean> streetNumberObservable = d_2.a(viewHolder.etStreetNumber).M0(changeChecker);
        Observable<Boolean> zipCodeObservable = d_2.a(viewHolder.etZipCode).M0(changeChecker);
        Observable<Boolean> cityObservable = d_2.a(viewHolder.etCity).M0(changeChecker);
        Observable<Boolean> companyObservable = d_2.a(viewHolder.etCompany).M0(changeChecker);
        // The country is compared through the picked PhoneCode, not through the text fields.
        Observable<Boolean> countryObservable = phoneCodeSubject.M0((resource) -> {
            String country = resource.getData() == null ? null : resource.getData().getIsoCode();
            String addressCountry = address == null ? null : address.getCountryCode();

            boolean countryChanged = false;
            if (country == null && addressCountry == null) {
                countryChanged = true;
            } else if (country != null && !country.equals(addressCountry)) {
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

        Observable.w(observables, BooleanUtils::anyTrue)
                .r1((hasChanges) -> {
                    // The menu may not be created yet when the first values arrive; those values
                    // leave no trace.
                    if ((saveMenuItem != null)) {
                        saveMenuItem.setEnabled(hasChanges);
                    }
                });
    }

    @Override
    public void onUserDataSent(UserData userData) {
        // Closes the screen once the data was sent.
        Activity _activity = requireActivity();
        c.a(_activity);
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
        // Without this onCreateOptionsMenu never runs and saveMenuItem stays null.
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
        // viewHolder must exist before populateFields, which fills and binds its views.
        View view = layoutInflater.inflate(R.layout.fragment_payment_address, viewGroup, false);
        viewHolder = new PaymentAddressViewHolder(view);
        populateFields();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Saving runs only through this item, which updateSaveButton disables while nothing
        // changed.
        if (id == R.id.menuSave) {
            savePaymentAddress();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
