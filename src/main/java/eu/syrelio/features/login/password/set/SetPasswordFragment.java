/*
 * Lets the user enter a new password and confirm it, then saves it through a presenter from a Save
 * menu item. Save is enabled only while both fields hold at least six characters. When Save is
 * pressed, the presenter checks the pair. If the pair is accepted, the request is sent and Save
 * stays disabled until an error or no-connection callback turns it back on. The old password comes
 * from the arguments; when it is absent or empty, a field is shown so the user can type it.
 * Success finishes the host activity with RESULT_OK.
 */
package eu.syrelio.features.login.password.set;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.App;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.signup.UserData;
import eu.syrelio.api.model.signup.password.PasswordResetResult;
import eu.syrelio.api.model.user.User;
import eu.syrelio.common.text.ErrorClearingTextWatcher;
import eu.syrelio.customviews.dialogs.ActivityObservables;
import eu.syrelio.customviews.dialogs.AlertDialogs;
import eu.syrelio.features.analytics.Analytics;
import eu.syrelio.features.login.password.set.binding.SetPasswordBinding;

import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class SetPasswordFragment extends Fragment implements PasswordResetView {

    private SetPasswordPresenter presenter;

    private SetPasswordBinding binding;

    private User user;

    private String oldPassword;

    private MenuItem saveMenuItem;

    /**
     * Counts characters only: "abcdef" passes and "abcde" does not.
     */
    private Function<CharSequence, Boolean> passwordValidator = charSequence -> charSequence.length() >= 6;

    public static SetPasswordFragment newInstance(String oldPassword) {
        final Bundle args = new Bundle();
        args.putString("oldPassword", oldPassword);

        final SetPasswordFragment fragment = new SetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Delegates the check to the presenter. On rejection, it turns Save back on and shows a toast.
     */
    private boolean validatePasswords() {
        final String password = binding.passwordEdit.getText().toString();
        final String confirmPassword = binding.confirmEdit.getText().toString();

        boolean valid = presenter.arePasswordsValid(
                password,
                confirmPassword
        );

        if (!valid) {
            showPasswordsNotEqual();
        }

        return valid;
    }

    private void showPasswordsNotEqual() {
        setSaveEnabled(true);
        Toast.makeText(getContext(), R.string.passwords_not_equal, Toast.LENGTH_SHORT).show();
    }

    /**
     * The menu item is null until onCreateOptionsMenu runs, so calls made before the menu exists
     * have no effect.
     */
    private void setSaveEnabled(boolean isEnabled) {
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(isEnabled);
        }
    }

    /**
     * Called from onCreateView after the binding exists, because observeInputs and the visibility
     * switch both use it.
     */
    private void setupPresenter() {
        final App application = (App) requireActivity().getApplication();
        final TaxiBackendApi api = application.taxiBackendApi();
        final PasswordSettings passwordSettings = application.settingsComponent.loginSettings().passwordSettings();

        this.presenter = new SetPasswordPresenterImpl(this, passwordSettings, api);
        observeInputs();

        if (getArguments() != null) {
            oldPassword = getArguments().getString("oldPassword");
        }

        if (oldPassword == null || oldPassword.isEmpty()) {
            binding.oldPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            binding.oldPasswordLayout.setVisibility(View.GONE);
        }
    }

    private void observeInputs() {
        binding.passwordEdit.addTextChangedListener(new ErrorClearingTextWatcher(binding.passwordLayout));
        binding.confirmEdit.addTextChangedListener(new ErrorClearingTextWatcher(binding.confirmLayout));

        // combineLatest emits once both fields have emitted, and each textChanges emits the
        // current text right away, so Save's state is computed immediately. For example, 6 and 5
        // characters give true && false, which is false.
        Observable.combineLatest(
                RxTextView.textChanges(binding.passwordEdit).map(passwordValidator),
                RxTextView.textChanges(binding.confirmEdit).map(passwordValidator),
                (b1, b2) -> b1 && b2
        ).subscribe(this::setSaveEnabled);
    }

    @Override
    public void onPasswordChanged() {
        // RESULT_OK tells the starting activity that the password was changed.
        Analytics.trackEvent("PROFILE", "PASSWORD_CHANGED");
        final Activity activity = requireActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onResetResult(PasswordResetResult result) {
        // Not used.
    }

    @Override
    public void showError(BackendError error) {
        // Turns Save back on, because it was disabled when the request was sent.
        setSaveEnabled(true);
        AlertDialogs.showBackendError(requireContext(), error);
    }

    @Override
    public void showNoConnection() {
        setSaveEnabled(true);
        ActivityObservables.showNoConnection(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and saveMenuItem gets set.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_set_password, menu);
        saveMenuItem = menu.findItem(R.id.menuSave);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_set_password, container, false);
        binding = new SetPasswordBinding(view);

        setupPresenter();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menuSave) {
            final App application = (App) requireActivity().getApplication();
            // The user is read again from the repository on every Save press.
            user = application
                    .userRepository()
                    .getUser()
                    .getData();

            final String password = binding.passwordEdit.getText().toString();

            // Returns true even when the input is invalid, so the press is still consumed.
            if (!validatePasswords()) {
                return true;
            }

            final UserData userData = new UserData();
            userData.setPassword(password);

            // An old password is attached only when the stored user already has a password.
            if (user.isPasswordAvailable()) {
                // Without one passed in, the old password is the one typed into the shown field.
                userData.setOldPassword(TextUtils.isEmpty(oldPassword) ? binding.oldPasswordEdit.getText().toString() : oldPassword);
            }

            presenter.savePassword(userData);
            // Disabled after dispatch so further presses send nothing until a callback turns Save
            // back on.
            setSaveEnabled(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
