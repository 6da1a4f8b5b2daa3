/*
 * Shows an email field and a reset button, and asks a presenter built on the backend API to reset
 * the password for the typed address. The button is enabled only while the text is non-empty and
 * matches the platform email pattern. The presenter reports back through the view callbacks:
 * errors open a backend error dialog or a no-connection notice, and a reset result opens a dialog
 * whose button finishes the host activity. The mail passed in the arguments pre-fills the field.
 */
package eu.syrelio.features.login.password.reset;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.App;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.signup.password.PasswordResetResult;
import eu.syrelio.common.ResultCallback;
import eu.syrelio.customviews.dialogs.ActivityObservables;
import eu.syrelio.customviews.dialogs.AlertDialogs;
import eu.syrelio.features.login.password.reset.binding.ResetPasswordBinding;
import eu.syrelio.features.login.password.set.PasswordResetView;

import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.functions.Function;

public class ResetPasswordFragment extends Fragment implements PasswordResetView {

    private ResetPasswordPresenter presenter;

    private ResetPasswordBinding binding;

    /**
     * Reads binding and presenter at click time, so both must already be set in onViewCreated. The
     * text is sent as typed, and the only validity check is the button's enabled state.
     */
    private View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.requestReset(binding.emailEdit.getText().toString());
        }
    };

    /**
     * An empty field yields false before the pattern runs, so with no mail passed in the button
     * starts disabled.
     */
    private Function<CharSequence, Boolean> emailValidator = charSequence -> !TextUtils.isEmpty(charSequence) &&
            Patterns.EMAIL_ADDRESS.matcher(charSequence).matches();

    /**
     * The mail is kept in the arguments so it is restored when the fragment is recreated.
     */
    public static ResetPasswordFragment newInstance(String mail) {

        final Bundle args = new Bundle();
        args.putString("mail", mail);

        final ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void observeEmailValidity() {
        // textChanges emits the current text as soon as it is subscribed, so the button state is
        // set at once and then updated on every edit.
        RxTextView.textChanges(binding.emailEdit)
                .map(emailValidator)
                .subscribe(new ResultCallback<Boolean>() {

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        binding.resetButton.setEnabled(aBoolean);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    @Override
    public void showError(BackendError error) {
        AlertDialogs.showBackendError(requireContext(), error);
    }

    @Override
    public void showNoConnection() {
        ActivityObservables.showNoConnection(getContext());
    }

    @Override
    public void onPasswordChanged() {
        // Not used.
    }

    @Override
    public void onResetResult(PasswordResetResult resetResult) {
        // Confirming the dialog closes the whole activity, which ends the reset flow.
        ActivityObservables.showPasswordResetDialog(
                getContext(),
                resetResult.getTitle(),
                resetResult.getMessage(),
                (dialog, which) -> requireActivity().finish()
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = new ResetPasswordBinding(view);

        // The host activity's application must be App, because the API comes from its component.
        final TaxiBackendApi api = ((App) requireActivity().getApplication())
                .component
                .taxiBackendApi();
        presenter = new ResetPasswordPresenter(this, api);

        binding.resetButton.setOnClickListener(resetClickListener);
        
        final Bundle arguments = getArguments();
        if (arguments != null) {
            binding.emailEdit.setText(arguments.getString("mail"));
            // Moves the cursor to the end of the pre-filled text.
            binding.emailEdit.setSelection(binding.emailEdit.getText().length());
        }

        // Subscribes after the text is set, so the first validity check already reflects the
        // pre-filled mail.
        observeEmailValidity();
    }
}
