/*
 * Shows a PIN entry for an SMS code sent to the number in the arguments. When the view is created,
 * it focuses the entry and asks the presenter for a code; the resend button asks again. A
 * four-character entry goes to the presenter for verification, and fillPin lets the presenter put
 * a code into the field. The presenter is created in onCreate and paused and resumed with the
 * fragment. On login success, the stored user is saved again via withBusinessMember, login is
 * completed, and the activity finishes with RESULT_OK.
 */
package eu.syrelio.features.login.smscode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eu.syrelio.App;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.user.User;
import eu.syrelio.customviews.dialogs.AlertDialogs;
import eu.syrelio.data.user.UserRepository;
import eu.syrelio.features.analytics.Analytics;
import eu.syrelio.resource.Resource;

public class SmsCodeFragment extends Fragment implements SmsCodeView {

    private SmsCodePresenter presenter;

    private PinEntryEditText pinEntry;

    private UserRepository userRepository;

    public static SmsCodeFragment newInstance(String phoneNumber) {

        final Bundle args = new Bundle();
        args.putString("number", phoneNumber);

        SmsCodeFragment fragment = new SmsCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void onPinEntered(CharSequence str) {
        // Only an entry of exactly four characters is verified; for example, "123" does nothing.
        if (str.length() == 4) {
            presenter.verifyCode(str.toString());
        }
    }

    private void onResendClicked(View view) {
        Analytics.trackEvent("COMMON", "SMS_RESEND");
        presenter.requestCode();
    }

    @Override
    public void showError(BackendError error) {
        final Context context = getContext();
        // The context is null when the fragment is detached, and then no dialog is shown.
        if (context != null) {
            AlertDialogs.showBackendError(context, error);
        }
    }

    @Override
    public void fillPin(String pin) {
        // Empties the field and then sets the pin, so the pin replaces any partly typed entry.
        pinEntry.setText("");
        pinEntry.setText(pin);
    }

    @Override
    public void showNoConnection() {
        final View view = getView();
        // Without a view there is nothing to anchor the snackbar, so the notice is skipped.
        if (view != null) {
            Snackbar.make(view, R.string.error_connection, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoginSuccess() {
        final Resource<User> resource = userRepository.getUser();
        final User user = resource.getData();
        // When the user is missing, the exception records the failure's throwable as its cause if
        // the resource is a Failure, and otherwise records no cause.
        if (user != null) {
            userRepository.saveUser(user.withBusinessMember());
        } else {
            Throwable error = null;
            if(resource instanceof Resource.Failure) {
                error = ((Resource.Failure<User>) resource).getThrowable();
            }
            FirebaseCrashlytics.getInstance()
                    .recordException(new IllegalStateException("User null", error));
        }

        // Runs in both branches, so login completes even when no user was found.
        userRepository.completeLogin();

        final Activity activity = requireActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final App app = (App) requireActivity().getApplication();
        userRepository = app.userRepository();

        final TaxiBackendApi taxiBackendApi = app.taxiBackendApi();

        // The component is built from the host activity, which requireActivity above has already
        // shown to exist.
        final SmsCodeComponent component = SmsCodeComponent.factory.create(getActivity());
        presenter = new SmsCodePresenterImpl(this, component, taxiBackendApi);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_sms_code, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter follows the fragment's lifecycle through pause and resume.
        presenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws if no arguments were set; newInstance always sets them.
        final String phoneNumber = requireArguments().getString("number");
        final TextView description = (TextView) view.findViewById(R.id.tvDescription);
        final Button resend = (Button) view.findViewById(R.id.btResend);
        pinEntry = (PinEntryEditText) view.findViewById(R.id.etPinEntry);

        resend.setOnClickListener(this::onResendClicked);
        pinEntry.setOnPinEnteredListener(this::onPinEntered);

        description.setText(
                Html.fromHtml(getString(R.string.sms_code_description, phoneNumber))
        );

        pinEntry.requestFocus();
        // A code is requested on every view creation, including after recreation.
        presenter.requestCode();
    }
}
