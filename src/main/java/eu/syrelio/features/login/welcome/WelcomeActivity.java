/*
 * Runs the first screen a signed-out user sees: a pager of branded welcome items plus sign-in,
 * register and sign-up buttons. WelcomePresenter gets the items from a JSON resource and decides
 * whether the sign-up button shows. SignInPresenter drives sign-up and answers through the
 * SignInView callbacks. Sign-in and registration run in RegisterSignInActivity under one request
 * code. A successful result or login finishes this screen and opens either the navigation intent
 * passed in at creation or the map screen.
 */
package eu.syrelio.features.login.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.App;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.WelcomeData;
import eu.syrelio.api.model.WelcomeItem;
import eu.syrelio.api.model.signup.UserData;
import eu.syrelio.common.ColorUtils;
import eu.syrelio.common.base.BaseActivity;
import eu.syrelio.common.brandingconfig.BrandingConfig;
import eu.syrelio.common.data.JsonResource;
import eu.syrelio.customviews.dialogs.ActivityObservables;
import eu.syrelio.customviews.dialogs.AlertDialogs;
import eu.syrelio.customviews.dialogs.LoadingDialog;
import eu.syrelio.features.attribution.RegistrationData;
import eu.syrelio.features.login.signin.RegisterSignInActivity;
import eu.syrelio.features.login.signin.SignInPresenter;
import eu.syrelio.features.login.signin.SignInPresenterImpl;
import eu.syrelio.features.login.signin.SignInView;
import eu.syrelio.features.login.welcome.views.WelcomeViews;
import eu.syrelio.features.maps.MapsActivity;

import java.util.List;

public class WelcomeActivity extends BaseActivity implements WelcomeView, SignInView {

    /**
     * Shared by the sign-in launch, the register launch and the relaunch after result 420, so
     * onActivityResult handles all of their results in one branch.
     */
    private static final int REQUEST_SIGN_IN_OR_UP = 312;

    private WelcomePagerAdapter adapter;
    private WelcomePresenter welcomePresenter;
    private SignInPresenter signInPresenter;

    private WelcomeViews views;

    /**
     * Intent to open after login, read from the launch extras in onCreate; null means the map
     * screen is opened instead.
     */
    private Intent finalNavigation;
    @Nullable
    private LoadingDialog progressDialog;


    /**
     * Launches the screen with no follow-up intent, so a later login leads to the map screen.
     */
    public static Intent createIntent(final Context context) {
        return createIntentWithNavigation(context, null);
    }

    /**
     * The navigation intent travels as a Parcelable extra and is read back in onCreate; passing
     * null has the same effect as createIntent.
     */
    public static Intent createIntentWithNavigation(final Context context, final Intent navigation) {
        return new Intent(context, WelcomeActivity.class)
                .putExtra("final_navigation", navigation);
    }


    /**
     * finish runs before startActivity so this screen leaves the back stack and Back from the next
     * screen does not return here.
     */
    private void openNextScreen() {
        finish();
        final Intent intent = finalNavigation == null ? MapsActivity.createIntent(this) : finalNavigation;
        startActivity(intent);
    }

    /**
     * Passes the current attribution registration's attribute along, or a null extra when no
     * registration value is present yet.
     */
    private final View.OnClickListener registerClickListener = view -> {
        final Intent intent = RegisterSignInActivity.createRegisterIntent(this);
        final RegistrationData request = App.getInstance().attribution.getRegistration().getValue();
        intent.putExtra("attribute_registration", request == null ? null : request.getAttribute());
        startActivityForResult(intent, REQUEST_SIGN_IN_OR_UP);
    };
    private final View.OnClickListener signUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Disabled so repeated taps cannot start a second sign-up; showError and
            // showConnectionError turn it back on.
            views.signUpButton.setEnabled(false);
            signInPresenter.startSignUp();
        }
    };

    private void initViews() {
        // The adapter must exist before loadWelcomeItems runs, since the items come back through
        // showWelcomeItems, which writes into it.
        adapter = new WelcomePagerAdapter(getSupportFragmentManager(), this);

        views.signUpButton.setOnClickListener(signUpClickListener);
        final int color = ContextCompat.getColor(this, R.color.colorAccent);
        views.signUpButton.setTextColor(ColorUtils.toTextColor(color));

        App app = (App) getApplication();
        JsonResource welcomeResource = app.getJsonLoader()
                .load("branding/welcome.json", WelcomeData.class);
        welcomePresenter = new WelcomePresenterImpl(this, BrandingConfig.getInstance(), welcomeResource);
        signInPresenter = new SignInPresenterImpl(this, app, null, app.accountService);

        views.signInButton.setOnClickListener(view -> startActivityForResult(RegisterSignInActivity.createPlainIntent(this), REQUEST_SIGN_IN_OR_UP));
        views.registerButton.setOnClickListener(registerClickListener);

        // These rely on the views and adapter set up above, because their results return through
        // this class's WelcomeView methods.
        welcomePresenter.loadWelcomeItems();
        welcomePresenter.updateSignUpButton();
    }

    @Override
    public void hideSignUpButton() {
        // INVISIBLE rather than GONE keeps the button's space, so the rest of the layout does not
        // shift.
        views.signUpButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showWelcomeItems(final List<WelcomeItem> items) {
        // Items go into the adapter before it is attached, and the indicator is bound only after
        // the pager has its adapter.
        adapter.setItems(items);
        views.pager.setAdapter(adapter);
        views.pageIndicator.setViewPager(views.pager);
        views.pageIndicator.setDynamicCount(true);
    }

    @Override
    public void onUserLoggedIn(final UserData user) {
        openNextScreen();
    }

    @Override
    public void onUserUnsupported(final UserData user) {
        // This and onUserInvalidState both throw, so a presenter that reaches either case on this
        // screen crashes it instead of continuing.
        throw new UnsupportedOperationException("not used on this screen");
    }

    @Override
    public void onUserInvalidState(final UserData user) {
        throw new IllegalStateException("invalid state");
    }

    @Override
    public void showError(final BackendError error) {
        AlertDialogs.showBackendError(this, error);
        // Re-enables sign-up so the user can retry after dismissing the error dialog.
        views.signUpButton.setEnabled(true);
    }

    @Override
    public void showConnectionError() {
        // The error can arrive after the screen has started closing, when a dialog can no longer
        // be shown on it, so it is dropped then.
        if (isFinishing() || isDestroyed())
            return;
        views.signUpButton.setEnabled(true);
        ActivityObservables.showConnectionError(this);
    }

    @Override
    public void showProgress() {
        // Created on first use and reused by later calls.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.showDialog();
    }

    @Override
    public void hideProgress() {
        // Skips dismissal once destroyed; a null dialog means progress was never shown.
        if (isDestroyed())
            return;
        if (progressDialog != null) {
            progressDialog.dismissDialog();
        }
    }

    @Override
    public void showSignUpButton() {
        views.signUpButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_SIGN_IN_OR_UP:
                // RESULT_OK opens the next screen, 420 restarts sign-in, and any other result such
                // as a cancel leaves the user on this screen.
                if (resultCode == RESULT_OK) {
                    openNextScreen();
                } else if (resultCode == 420) {
                    // Sign in again, this time with a verified e-mail address
                    final Intent intent = RegisterSignInActivity.createPlainIntent(this);
                    // The e-mail returned in the result data pre-fills the new sign-in, and
                    // reusing the request code routes its result back through this branch.
                    intent.putExtra(Intent.EXTRA_EMAIL, data.getStringExtra(Intent.EXTRA_EMAIL));
                    intent.putExtra("require_verified_email", true);
                    startActivityForResult(intent, REQUEST_SIGN_IN_OR_UP);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before WelcomeViews binds to it, and finalNavigation is read
        // before initViews so any login reported from then on already sees it.
        setContentView(R.layout.activity_welcome);
        views = new WelcomeViews(this);
        finalNavigation = getIntent().getParcelableExtra("final_navigation");
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Detaches the sign-in presenter from this view before the activity is torn down.
        signInPresenter.detach();
        super.onDestroy();
    }
}
