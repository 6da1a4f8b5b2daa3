/*
 * Shows either a sign-in form or a registration and user-data form, as the subclass's
 * getScreenMode picks, and wires email and password sign-in, Facebook, Google and Amazon login,
 * and country phone-code selection. Each form field gets a FieldValidator kept in a map keyed by
 * layout id; RxJava combines their results into one flag that enables or marks valid the login or
 * register button. Every emission of the register form's flag also copies the form into the
 * RegistrationManager draft, so a later form is prefilled from it. Submitting goes to the
 * SignInRegisterPresenter for new accounts or to a UserDataPresenterImpl on the current session,
 * and the presenters answer through the view callbacks near the end. After success an SMS code
 * screen may be started with request code 2002, and returnToCaller either finishes with RESULT_OK
 * or restarts the maps screen.
 */
package eu.syrelio.features.login.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Annotation;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Strings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;

import common.ui.util.KeyboardUtils;

import eu.syrelio.App;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.order.UserStatus;
import eu.syrelio.api.model.signup.AmazonCallback;
import eu.syrelio.api.model.signup.PhoneCode;
import eu.syrelio.api.model.signup.UserBasicData;
import eu.syrelio.api.model.signup.UserData;
import eu.syrelio.api.model.user.User;
import eu.syrelio.api.model.user.UserPhoneNumber;
import eu.syrelio.common.BooleanFunctions;
import eu.syrelio.common.LanguageHelper;
import eu.syrelio.common.brandingconfig.AmazonConfig;
import eu.syrelio.common.brandingconfig.BrandingConfig;
import eu.syrelio.common.brandingconfig.BrandingData;
import eu.syrelio.common.brandingconfig.TrackingKey;
import eu.syrelio.common.reporting.ErrorReporter;
import eu.syrelio.common.session.SessionCleaner;
import eu.syrelio.common.text.IntentSpan;
import eu.syrelio.common.validation.EmailValidator;
import eu.syrelio.common.validation.FieldValidator;
import eu.syrelio.common.validation.LengthValidator;
import eu.syrelio.common.validation.PasswordValidator;
import eu.syrelio.common.validation.ValidationResult;
import eu.syrelio.customviews.dialogs.ActivityObservables;
import eu.syrelio.customviews.dialogs.AlertDialogs;
import eu.syrelio.customviews.dialogs.LoadingDialog;
import eu.syrelio.features.analytics.Analytics;
import eu.syrelio.features.dataprivacy.UrlLoadingActivity;
import eu.syrelio.features.login.password.reset.ResetPasswordActivity;
import eu.syrelio.features.login.register.RegistrationManager;
import eu.syrelio.features.login.signin.views.SignInRegisterViewHolder;
import eu.syrelio.features.login.smscode.SmsCodeActivity;
import eu.syrelio.features.maps.MapsActivity;
import eu.syrelio.features.signup.social.facebook.FacebookLoginPresenter;
import eu.syrelio.features.signup.social.facebook.FacebookLoginPresenterImpl;
import eu.syrelio.features.signup.social.facebook.FacebookLoginView;
import eu.syrelio.features.signup.social.google.GoogleLoginPresenter;
import eu.syrelio.features.signup.social.google.GoogleLoginPresenterImpl;
import eu.syrelio.features.signup.social.google.GoogleLoginView;
import eu.syrelio.features.userdata.UserDataPresenterImpl;
import eu.syrelio.features.userdata.phonecode.PhoneCodeAdapter;
import eu.syrelio.features.userdata.phonecode.PhoneCodePresenter;
import eu.syrelio.features.userdata.phonecode.PhoneCodePresenterImpl;
import eu.syrelio.features.userdata.phonecode.PhoneCodeView;
import eu.syrelio.network.auth.AuthParametersAppender;
import eu.syrelio.storage.ServerUrlStore;
import eu.syrelio.session.UserSession;
import eu.syrelio.user.UserManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;

import timber.log.Timber;

public abstract class BaseSignInRegisterFragment extends Fragment
    implements FacebookLoginView, GoogleLoginView, PhoneCodeView,
    AmazonLoginView, SignInRegisterView {

  /**
   * Created in onCreateView before initFragment runs; every listener and callback reads the form
   * through it, so none of them may run before the view exists.
   */
  protected SignInRegisterViewHolder viewHolder;
  /**
   * Used only by replaceLanguagePlaceholder to put the current language into terms and privacy
   * URLs.
   */
  private LanguageHelper localeProvider = new LanguageHelper();
  /**
   * Set to true only by onUserBasicDataLoaded. It makes the register email validator accept any
   * text and makes setupRegisterMode hide the credentials through fillPrefilledData.
   */
  private boolean socialRegister;
  /**
   * Both subscriptions start as empty Disposables so that dispose() can be called before the first
   * real assignment. Login mode also stores its button subscription in this field.
   */
  private Disposable registerValidationSubscription = Disposables.empty();
  private Disposable loginValidationSubscription = Disposables.empty();
  private PhoneCodePresenter countryPresenter;
  private PhoneCodeAdapter phoneCodeAdapter;
  /**
   * Keyed by TextInputLayout id. Registering a second validator under the same id replaces the map
   * entry, and the map entry is what combineFieldValidators and validateAllFields read.
   */
  private Map<Integer, FieldValidator> fieldValidators = new HashMap<>();
  /**
   * Loaded in initFragment only for profile completion or payment while signed in; it stays null
   * in every other case.
   */
  private User user;
  /**
   * A shared draft of the register form. It is read by prefillFromRegisterData and
   * onPhoneCodesLoaded and is overwritten on every validation emission in setupFormValidation.
   */
  private RegistrationManager registerData;
  private BrandingData brandingConfig;
  private LoadingDialog progressDialog;
  private CallbackManager callbackManager;
  private FacebookLoginPresenter facebookPresenter;
  /**
   * Registered with LoginManager in initFragment. A success hands the result to the Facebook
   * presenter. An error passes null, so onFacebookError falls back to the connection error text.
   */
  private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
    @Override
    public void onSuccess(LoginResult loginResult) {
      facebookPresenter.handleLoginResult(getContext(), loginResult);
    }

    @Override
    public void onError(FacebookException exception) {
      onFacebookError(null);
    }

    @Override
    public void onCancel() {
      Timber.d("onSuccess: cancel");
    }
  };
  private AmazonLoginPresenter amazonPresenter;
  private GoogleLoginPresenter googlePresenter;

  /**
   * The email handed to the reset screen is picked in order: the loaded user's email, then the
   * login field, then the register field. It may still be an empty string.
   */
  private View.OnClickListener forgotPasswordClickListener = view -> {
    String email = user != null ? user.getEmail() : "";
    if (TextUtils.isEmpty(email)) {
      email = viewHolder.loginEmailInput.getText().toString();
    }

    if (TextUtils.isEmpty(email)) {
      // try to get a possibly prefilled email of a social media user
      email = viewHolder.registerEmailInput.getText().toString();
    }

    startActivity(ResetPasswordActivity.createIntent(requireContext(), email));
  };
  /**
   * Reads both login fields and leaves all checking to the presenter; the validators in
   * setupLoginMode keep the button disabled until both fields pass.
   */
  private View.OnClickListener loginClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      String email = viewHolder.loginEmailInput.getText().toString();
      String password = viewHolder.loginPasswordInput.getText().toString();
      loginPresenter.signIn(email, password);
    }
  };
  /**
   * FLAG_ACTIVITY_FORWARD_RESULT makes the started activity return its result to this activity's
   * caller, so finishing here does not cut that caller off from the outcome.
   */
  private View.OnClickListener registerClickListener = view -> {
    startActivity(RegisterSignInActivity.createPlainIntent(requireContext())
        .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
    requireActivity().finish();
  };
  private View.OnClickListener submitClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      UserData userData = new UserData();
      userData.setFirstName(viewHolder.firstNameInput.getText().toString());
      userData.setLastName(viewHolder.lastNameInput.getText().toString());
      // The country part comes from the phone-code presenter's current selection, not from the
      // spinner view.
      userData.setUserPhoneNumber(new UserPhoneNumber(countryPresenter.getSelectedPhoneCode().getPhoneCode(),
          viewHolder.phoneNumberInput.getText().toString()));
      String registerEmail = viewHolder.registerEmailInput.getText().toString();
      String loginEmail = viewHolder.loginEmailInput.getText().toString();
      String email = TextUtils.isEmpty(registerEmail) ? loginEmail : registerEmail;
      userData.setEmail(email);
      String registerPassword = viewHolder.registerPasswordInput.getText().toString();
      String loginPassword = viewHolder.loginPasswordInput.getText().toString();
      String password = TextUtils.isEmpty(registerPassword) ? loginPassword : registerPassword;
      userData.setPassword(password);
      boolean allowNewsletter = viewHolder.newsletterSwitch.isChecked();
      userData.setNewsletter(allowNewsletter);

      // socialUserId stays null unless the basic data carries a social account; it is only passed
      // to the register path below.
      String socialUserId = null;
      if (userBasicData != null) {
        if (userBasicData.getSocialMediaAccountData() != null) {
          socialUserId = userBasicData.getSocialMediaAccountData().getID();
          userData.setSocialMediaAccountData(userBasicData.getSocialMediaAccountData());
        }
        userData.setPictureUrl(userBasicData.getUserImage());
      }

      // Disabling blocks a second submit while a request is running. onRegisterSuccess,
      // onUserDataSaved, onBackendError and onAmazonFailed enable the button again.
      viewHolder.registerButton.setEnabled(false);

      // Users who already have a session (profile completion, payment, a phone verification
      // still pending, or a signed-in user whose data an order asks for) save their data through
      // a UserDataPresenterImpl on the current session instead of registering. The password is
      // marked as available, and the register presenter is rebuilt on each submit.
      if (isProfileCompletion || isPayment || phoneVerificationPending || App.getInstance().userManager.isLoggedIn()) {
        userData.setPasswordAvailable(true);
        UserSession userSession = App.getInstance().userManager.getSession();
        SessionCleaner sessionCleaner = userSession.getSessionCleaner();
        registerPresenter = new UserDataPresenterImpl(BaseSignInRegisterFragment.this,
            userSession.getUserApi(), userSession.getUserRepository(), sessionCleaner);
        registerPresenter.saveUserData(userData);
        return;
      }

      // Everyone else creates a new account; socialUserId ties the new account to the social login
      // when one exists.
      loginPresenter.register(userData, socialUserId);
    }
  };
  private SignInRegisterPresenter loginPresenter;
  /**
   * The flags below come from the fragment arguments in initFragment and stay false when there are
   * no arguments.
   */
  private boolean isProfileCompletion;
  private UserBasicData userBasicData;
  private boolean isPayment;
  private boolean isPhoneNumberCompletion;
  /**
   * True only when the arguments carried userData. It stays false when onUserBasicDataLoaded sets
   * userBasicData later.
   */
  private boolean hasUserBasicData;
  /**
   * Set in onUserDataSaved. From then on, submits take the save path instead of registering.
   */
  private boolean phoneVerificationPending;
  private UserDataPresenter registerPresenter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The view holder must exist before initFragment, which reads and wires its views.
    View view = inflater.inflate(R.layout.fragment_signin_register, container, false);
    viewHolder = new SignInRegisterViewHolder(view);
    initFragment();
    return view;
  }

  private void initFragment() {
    // The presenters are built before a mode is set up, because setupRegisterMode calls
    // countryPresenter.loadPhoneCodes.
    brandingConfig = BrandingConfig.getInstance().getBrandingData();
    countryPresenter = new PhoneCodePresenterImpl(getContext(), this);
    phoneCodeAdapter = new PhoneCodeAdapter(getContext());
    registerData = RegistrationManager.getInstance();

    App application = (App) requireActivity().getApplication();
    TaxiBackendApi client = application.component.getBackendApi();
    Bundle arguments = getArguments();
    if (arguments != null) {
      isProfileCompletion = getArguments().getBoolean("isProfileCompletion", false);
      userBasicData = getArguments().getParcelable("userData");
      isPayment = getArguments().getBoolean("isPayment", false);
      isPhoneNumberCompletion = getArguments().getBoolean("isPhoneNumberCompletion", false);
      hasUserBasicData = userBasicData != null;
    }
    // The current user state is read once here; later changes to the repository do not update this
    // field.
    if ((isProfileCompletion || isPayment) && application.userManager.isLoggedIn()) {
      user = application.userManager.getSession().getUserRepository().getUserState().getValue();
    }
    UserManager userManager = App.getInstance().userManager;
    googlePresenter = new GoogleLoginPresenterImpl(this, client, userManager);
    amazonPresenter = new AmazonLoginPresenter(this, client, userManager);
    facebookPresenter = new FacebookLoginPresenterImpl(this, client, userManager);
    // The callback manager receives Facebook's activity results, which onActivityResult forwards
    // when Google does not claim them.
    callbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    viewHolder.facebookLoginButton.setOnClickListener(view -> {
      Analytics.logEvent("SOCIAL_LOGIN", "FACEBOOK_CLICK");
      // Any earlier Facebook login is cleared before the login asks for the public_profile and
      // email permissions.
      LoginManager.getInstance().logOut();
      LoginManager.getInstance().logInWithReadPermissions(this, Arrays
          .asList("public_profile", "email"));
    });
    viewHolder.googleLoginButton.setOnClickListener(view -> {
      Analytics.logEvent("SOCIAL_LOGIN", "GOOGLE_CLICK");
      googlePresenter.startSignIn();
    });
    viewHolder.amazonLoginButton.setOnClickListener(view -> {
      Analytics.logEvent("SOCIAL_LOGIN", "AMAZON_CLICK");
      startAmazonLogin();
    });
    AmazonConfig amazonConfig = BrandingConfig.getInstance().getBrandingData().getAmazonConfig();
    // The Amazon button is shown only when a config with a non-null mode exists; startAmazonLogin
    // adds the sandbox flag only for the mode "SANDBOX".
    boolean isAmazonEnabled = amazonConfig != null
        && amazonConfig.getMode() != null;
    viewHolder.amazonLoginButton.setVisibility(isAmazonEnabled ? View.VISIBLE : View.GONE);
    googlePresenter.init(getActivity(), this);
    String attributeRegistration = getArguments().getString("attribute_registration");
    // attributeRegistration is read from the arguments and passed to the presenter as given; a
    // missing key yields null.
    loginPresenter = new SignInRegisterPresenterImpl(BaseSignInRegisterFragment.this,
        (App) requireActivity().getApplication(), attributeRegistration, userManager);

    // screen mode 1 is login, 2 is register
    if (getScreenMode() == 1) {
      setupLoginMode();
    } else if (getScreenMode() == 2) {
      setupRegisterMode();
    }
  }

  /**
   * Subclasses return 1 for the login form or 2 for the register form. With any other value,
   * neither setup runs and the layout stays as inflated.
   */
  protected abstract int getScreenMode();

  /** The signed-in user's own data (profile completion) differs on the form from the stored data. */
  public boolean hasUnsavedChanges() {
    // Outside profile completion, or without a loaded user, there is nothing to compare against,
    // so the form never counts as changed.
    if (!isProfileCompletion || user == null) {
      return false;
    }
    UserPhoneNumber number = user.getUserPhoneNumber();
    // Stored nulls count as empty. A stored null last name and an empty last-name field are
    // therefore equal. Email and phone code are not compared.
    return !Strings.nullToEmpty(user.getFirstName()).equals(viewHolder.firstNameInput.getText().toString())
        || !Strings.nullToEmpty(user.getLastName()).equals(viewHolder.lastNameInput.getText().toString())
        || !Strings.nullToEmpty(number == null ? null : number.getNumber())
            .equals(viewHolder.phoneNumberInput.getText().toString());
  }

  /** Saves the form as its own save button does; an invalid form gets the missing-data dialog. */
  public void saveChanges() {
    // Does nothing while the button is disabled, for example after submitClickListener has
    // disabled it for a running request.
    if (viewHolder.registerButton.isEnabled()) viewHolder.registerButton.callOnClick();
  }

  private void setupLoginMode() {
    // Name and phone validators are registered here too, but only the email and password results
    // drive the login button.
    registerFieldValidators();

    setFormVisible(true);
    viewHolder.phoneVerificationHint.setVisibility(View.GONE);
    viewHolder.switchToLoginContainer.setVisibility(View.GONE);
    viewHolder.loginButton.setOnClickListener(loginClickListener);
    viewHolder.forgotPasswordButton.setOnClickListener(forgotPasswordClickListener);

    registerFieldValidator(viewHolder.loginPasswordLayout,
        new PasswordValidator(viewHolder.loginPasswordLayout));
    // The login email passes unchecked when social basic data is present outside payment.
    EmailValidator loginEmailValidator = new EmailValidator(viewHolder.loginEmailLayout) {
      @Override
      protected ValidationResult checkText(String text) {
        return userBasicData != null && !isPayment
            ? ValidationResult.Valid.INSTANCE : super.checkText(text);
      }
    };
    registerFieldValidator(viewHolder.loginEmailLayout, loginEmailValidator);

    Observable<Boolean> formValidation = combineFieldValidators(viewHolder.loginEmailLayout,
        viewHolder.loginPasswordLayout);
    // The earlier subscription is disposed first so that it stops writing to the button.
    registerValidationSubscription.dispose();
    registerValidationSubscription =
        formValidation.subscribe(enabled -> viewHolder.loginButton.setEnabled(enabled));

    // The send action clicks login only when the button is enabled, and it consumes the event
    // either way. Other actions return false so the default handling still runs.
    viewHolder.loginPasswordInput.setOnEditorActionListener((textView, actionId, keyEvent) -> {
      if (actionId == EditorInfo.IME_ACTION_SEND) {
        if (viewHolder.loginButton.isEnabled()) {
          KeyboardUtils.hideKeyboard(textView);
          viewHolder.loginButton.callOnClick();
        }
        return true;
      }
      return false;
    });

    // Only focus gains count. distinctUntilChanged stops the same field from adding a second
    // listener when it gains focus twice in a row. Each new field adds a ScrollToFieldListener
    // that reacts to the scroll view's next layout changes.
    loginValidationSubscription.dispose();
    loginValidationSubscription =
        Observable
            .merge(RxView.focusChanges(viewHolder.loginEmailInput)
                    .filter(field -> field)
                    .map(field -> viewHolder.loginEmailInput),
                RxView.focusChanges(viewHolder.loginPasswordInput)
                    .filter(field -> field)
                    .map(field -> viewHolder.loginPasswordInput))
            .distinctUntilChanged()
            .subscribe(text -> {
              viewHolder.scrollView.addOnLayoutChangeListener(
                  new ScrollToFieldListener(BaseSignInRegisterFragment.this, text));
            });
  }

  /**
   * Runs from initFragment and again from onUserBasicDataLoaded after the validator map is
   * cleared. The draft is filled in first, so user or social data set below overwrites it.
   */
  private void setupRegisterMode() {

    registerFieldValidators();

    setFormVisible(false);
    viewHolder.registerButton.setOnClickListener(submitClickListener);

    prefillFromRegisterData();

    setupTermsText();

    // Setting each text to itself fires the text watchers, so every validator shows its error.
    // With all fields valid, the dialog blames the phone code when none is chosen and the terms
    // checkbox otherwise. For example, valid fields with the spinner at position 0 give the
    // phone-code dialog.
    viewHolder.registerButton.setOnInvalidClickListener(view -> {
      viewHolder.firstNameInput.setText(viewHolder.firstNameInput.getText());
      viewHolder.lastNameInput.setText(viewHolder.lastNameInput.getText());
      viewHolder.phoneNumberInput.setText(viewHolder.phoneNumberInput.getText());
      if (brandingConfig.isEmailRegistrationEnabled()) {
        viewHolder.registerEmailInput.setText(viewHolder.registerEmailInput.getText());
        viewHolder.registerPasswordInput.setText(viewHolder.registerPasswordInput.getText());
      }
      viewHolder.loginPasswordInput.setText(viewHolder.loginPasswordInput.getText());
      int title;
      int message;
      if (validateAllFields()) {
        if (!isPhoneCodeSelected()) {
          title = R.string.register_phone_code_missing_error_title;
          message = R.string.register_phone_code_missing_error_body;
        } else {
          title = R.string.register_error_missing_tos_check_title;
          message = R.string.register_error_missing_tos_check_body;
        }
      } else {
        viewHolder.scrollView.smoothScrollTo(0, 0); // scroll to top to see all errors
        title = R.string.register_error_missing_fields_title;
        message = R.string.register_error_missing_fields_message;
      }
      AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext());
      dialog.setTitle(title);
      dialog.setMessage(message);
      dialog.setPositiveButton(android.R.string.ok, null);
      dialog.show();
    });

    // Branding sets the default button text and hint; prefillUserFields and the social branch
    // below may change both again.
    if (brandingConfig.isPhoneVerificationEnabled()) {
      viewHolder.registerButton.setText(R.string.register_confirm_phone_number);
      viewHolder.phoneVerificationHint.setVisibility(View.VISIBLE);
    } else {
      viewHolder.registerButton.setText(R.string.action_save);
      viewHolder.phoneVerificationHint.setVisibility(View.GONE);
    }
    if (brandingConfig.isEmailRegistrationEnabled()) {
      viewHolder.newsletterSwitch.setVisibility(View.VISIBLE);
      viewHolder.registerCredentialsContainer.setVisibility(View.VISIBLE);
    } else {
      viewHolder.newsletterSwitch.setVisibility(View.GONE);
      viewHolder.registerCredentialsContainer.setVisibility(View.GONE);
    }

    viewHolder.switchToLoginButton.setOnClickListener(registerClickListener);
    // The signed-in user's own data offers no sign-in.
    viewHolder.switchToLoginContainer.setVisibility(isProfileCompletion ? View.GONE : View.VISIBLE);

    // Without social data, payment shows the credentials. Profile completion, or a loaded user,
    // prefills from that user, who keeps the credentials she has.
    if (userBasicData == null) {
      // For payment, a loaded user with a name or phone hides the social buttons; the credentials
      // stay visible in either case.
      if (isPayment) {
        if (hasUserData()) {
          hideSocialButtons();
        }
        viewHolder.registerCredentialsContainer.setVisibility(View.VISIBLE);
      }
      if (isProfileCompletion || user != null) {
        prefillUserFields();
      }
    } else {
      // Social registration, and a signed-in user's data that an order asks for, hide the
      // credentials and take the email from the basic data.
      if (socialRegister || App.getInstance().userManager.isLoggedIn()) {
        // fillPrefilledData hides the credentials and copies the email from the basic data.
        fillPrefilledData();
      }

      // Social names only overwrite the fields when they are non-empty, so draft values survive
      // missing names.
      String firstName = userBasicData.getFirstName();
      if (!Strings.isNullOrEmpty(firstName)) {
        viewHolder.firstNameInput.setText(firstName);
      }
      String lastName = userBasicData.getLastName();
      if (!Strings.isNullOrEmpty(lastName)) {
        viewHolder.lastNameInput.setText(lastName);
      }

      hideSocialButtons();

      // This uses only the flag set from the arguments. Basic data loaded later through social
      // login keeps the branding text.
      if (hasUserBasicData && userBasicData.getCondition() != UserStatus.PHONE_NUMBER_VERIFIED) {
        viewHolder.registerButton.setText(R.string.action_save);
      }
    }

    // Without this validator, combineFieldValidators logs a warning for the password layout and
    // leaves it out of the combined flag. A hidden password field then never blocks the button.
    if (viewHolder.registerCredentialsContainer.getVisibility() == View.VISIBLE) {
      registerFieldValidator(viewHolder.registerPasswordLayout,
          new PasswordValidator(viewHolder.registerPasswordLayout));
    }

    // The phone codes arrive later through onPhoneCodesLoaded, which fills the spinner and picks
    // the country.
    setupFormValidation();
    countryPresenter.loadPhoneCodes();
  }


  private void prefillUserFields() {
    // Credentials are shown here unless the known user has an email and a password already; she
    // keeps them, so only the email is filled in. An empty email or password is marked as missing
    // right away.
    viewHolder.registerCredentialsContainer.setVisibility(View.VISIBLE);
    if (hasUserData()) {
      hideSocialButtons();
      setTextIfNotEmpty(user.getEmail(), viewHolder.registerEmailInput);
      // The credentials are hidden only when the user has a password and the email field ended up
      // non-empty.
      if (user.isPasswordAvailable() && viewHolder.registerEmailInput.length() > 0) {
        viewHolder.registerCredentialsContainer.setVisibility(View.GONE);
        viewHolder.registerPasswordInput.setText(null); // a draft's password is not hers to send
      }
      // These errors are set on the EditTexts directly, so they show before the user types
      // anything.
      if (viewHolder.registerEmailInput.length() == 0) {
        viewHolder.registerEmailInput.setError(getString(R.string.error_missing_field));
      }
      if (viewHolder.registerPasswordInput.length() == 0) {
        viewHolder.registerPasswordInput.setError(getString(R.string.error_missing_field));
      }
      viewHolder.registerButton.setText(R.string.action_button_next);
      viewHolder.phoneVerificationHint.setVisibility(View.GONE);
      viewHolder.firstNameInput.setText(user.getFirstName());
      viewHolder.lastNameInput.setText(user.getLastName());
      UserPhoneNumber userPhoneNumber = user.getUserPhoneNumber();
      if (userPhoneNumber != null) {
        viewHolder.phoneNumberInput.setText(userPhoneNumber.getNumber());
      }
      // A verified number can't be changed: the number field and spinner are disabled and the
      // spinner is dimmed.
      if (user.isPhoneNumberVerified()) {
        viewHolder.phoneNumberInput.setEnabled(false);
        viewHolder.phoneCodeSpinner.setEnabled(false);
        viewHolder.phoneCodeSpinner.setAlpha(0.5f);
      }
    } else {
      // A user with no name or phone number keeps the verification flow, and any name errors from
      // earlier are cleared.
      viewHolder.registerButton.setText(R.string.register_confirm_phone_number);
      viewHolder.phoneVerificationHint.setVisibility(View.VISIBLE);
      viewHolder.firstNameInput.setError(null);
      viewHolder.lastNameInput.setError(null);
    }
    // The branding field is refreshed from the singleton before later callbacks read it.
    BrandingData brandingData = BrandingConfig.getInstance().getBrandingData();
    brandingConfig = brandingData;
    viewHolder.newsletterSwitch.setVisibility(View.VISIBLE);
  }

  private void hideSocialButtons() {
    viewHolder.socialLoginButtons.setVisibility(View.GONE);
    viewHolder.socialLoginDivider.setVisibility(View.GONE);
  }

  /**
   * When the watcher reports a match, the spinner jumps to the reported position and the number
   * field gets the reported text. Unit.INSTANCE satisfies the Kotlin function type.
   */
  private void setupPhoneCodeSpinner(List<PhoneCode> phoneCodes) {
    PhoneCodeTextWatcher phoneCodeValidator =
        new PhoneCodeTextWatcher(phoneCodes, (code, phone) -> {
          viewHolder.phoneCodeSpinner.setSelection(code);
          viewHolder.phoneNumberInput.setText(phone);
          return Unit.INSTANCE;
        });
    viewHolder.phoneNumberInput.addTextChangedListener(phoneCodeValidator);
  }

  private void setupFormValidation() {
    // The register email passes unchecked in three cases: social data prefills it outside payment
    // and profile completion, a social register is running, or the email is not editable. It is
    // not editable when there is no payment, no profile completion and the branding disables email
    // registration.
    EmailValidator emailRegisterValidator = new EmailValidator(viewHolder.registerEmailLayout) {
      @Override
      protected ValidationResult checkText(String text) {
        boolean isPrefilled = userBasicData != null && !isPayment && !isProfileCompletion;
        boolean isSocialRegister = socialRegister;
        boolean isEditable = isPayment || isProfileCompletion
            || BrandingConfig.getInstance().getBrandingData().isEmailRegistrationEnabled();
        return isPrefilled || isSocialRegister || !isEditable
            ? ValidationResult.Valid.INSTANCE : super.checkText(text);
      }
    };

    registerFieldValidator(viewHolder.registerEmailLayout, emailRegisterValidator);

    // Layouts without a registered validator are skipped by combineFieldValidators instead of
    // failing.
    Observable<Boolean> formValidation = combineFieldValidators(
        viewHolder.firstNameLayout,
        viewHolder.lastNameLayout,
        viewHolder.phoneNumberLayout,
        viewHolder.registerEmailLayout,
        viewHolder.registerPasswordLayout);

    // startWith(false) lets combineLatest emit before the first checkbox toggle. The spinner
    // stream has no start value, so the combined flag is not produced until the spinner reports
    // its first selection.
    Observable<Boolean> actionValidation = RxCompoundButton.checkedChanges(viewHolder.termsCheckbox).startWith(false);
    Observable<Boolean> phoneCodeValidation = observeSpinnerSelection(viewHolder.phoneCodeSpinner);

    registerValidationSubscription.dispose();
    // Every emission writes the draft, so any field change that updates the flag also updates
    // RegistrationManager.
    registerValidationSubscription =
        Observable.combineLatest(Arrays.asList(formValidation, actionValidation, phoneCodeValidation),
                BooleanFunctions::allTrue)
            .doOnNext(valid -> saveRegisterData())
            .subscribe(valid -> viewHolder.registerButton.setValid(valid));
  }

  /**
   * Replaces any earlier item-selected listener on the spinner. Position 0 counts as no selection,
   * matching isPhoneCodeSelected, and each position is also passed to the phone-code presenter.
   */
  public Observable<Boolean> observeSpinnerSelection(Spinner spinner) {
    PublishSubject<Boolean> subject = PublishSubject.create();
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        countryPresenter.selectPosition(i);
        subject.onNext(i > 0);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
        // Nothing to do here.
      }
    });
    return subject;
  }

  /**
   * Annotation spans with key "link" and value "terms" or "privacy" become clickable links. A
   * target with no annotation falls back to a plain search for its identifier text and records a
   * non-fatal with the locale, which shows which translation lacks the annotation.
   */
  private void setupTermsText() {
    String terms = getString(R.string.register_terms_of_use_identifier1);
    String privacy = getString(R.string.register_terms_of_use_identifier2);
    CharSequence terms_of_use = getText(R.string.register_terms_of_use_text);
    SpannableStringBuilder builder = new SpannableStringBuilder(terms_of_use);

    boolean termsAdded = false;
    boolean privacyAdded = false;
    if (terms_of_use instanceof SpannedString) {
      SpannedString stringSpan = ((SpannedString) terms_of_use);
      Annotation[] spans = stringSpan.getSpans(0, stringSpan.length(), Annotation.class);
      for (Annotation annotation : spans) {
        if ("link".equals(annotation.getKey())) {
          String value = annotation.getValue();

          String link;
          if (value.equals("privacy")) {
            link = brandingConfig.getPrivacyUrl();
            privacyAdded = true;
          } else if ("terms".equals(value)) {
            link = brandingConfig.getTermsUrl();
            termsAdded = true;
          } else {
            continue;
          }

          // The builder holds the same characters as the SpannedString, so span offsets read from
          // one are valid in the other.
          int linkStart = stringSpan.getSpanStart(annotation);
          int linkEnd = stringSpan.getSpanEnd(annotation);
          CharSequence subSequence = builder.subSequence(linkStart, linkEnd);
          Intent termsIntent = UrlLoadingActivity.newIntent(requireContext(), subSequence.toString(),
              replaceLanguagePlaceholder(link));
          builder.setSpan(new IntentSpan(termsIntent), linkStart, linkEnd,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }
    }

    if (!termsAdded) {
      addLinkSpan(terms, terms_of_use.toString(), builder, brandingConfig.getTermsUrl());

      FirebaseCrashlytics.getInstance()
          .recordException(new IllegalStateException("Added terms for " + Locale.getDefault()));
    }
    if (!privacyAdded) {
      addLinkSpan(privacy, terms_of_use.toString(), builder, brandingConfig.getPrivacyUrl());

      FirebaseCrashlytics.getInstance()
          .recordException(new IllegalStateException("Added privacy for " + Locale.getDefault()));
    }
    viewHolder.termsText.setText(builder);
    viewHolder.termsText.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * true shows the login form and button, and false shows the register form and button.
   */
  private void setFormVisible(boolean visible) {
    int loginViewState = visible ? View.VISIBLE : View.GONE;
    int registerViewState = visible ? View.GONE : View.VISIBLE;
    viewHolder.registerForm.setVisibility(registerViewState);
    viewHolder.loginForm.setVisibility(loginViewState);
    viewHolder.registerButton.setVisibility(registerViewState);
    viewHolder.loginButton.setVisibility(loginViewState);
  }

  /**
   * Combines the validation states of the given form fields.
   *
   * @param fields TextInputLayouts to validate
   * @return an Observable combining all form field states
   */
  private Observable<Boolean> combineFieldValidators(TextInputLayout... fields) {
    // Fields without a validator are left out. With none at all, combineLatest over an empty list
    // completes without a value, so the button state is never set by it.
    List<Observable<Boolean>> fieldObservables = new ArrayList<>(fields.length);

    for (TextInputLayout layout : fields) {
      FieldValidator validator = fieldValidators.get(layout.getId());
      if (validator != null) {
        fieldObservables.add(
            validator.observeResult().map(result -> result == ValidationResult.Valid.INSTANCE));
        validator.initialize(false);
      } else {
        Timber.w("validator for field %s not set!",
            layout.getResources().getResourceName(layout.getId()));
      }
    }

    return Observable.combineLatest(fieldObservables, BooleanFunctions::allTrue);
  }

  private void startAmazonLogin() {
    BrandingData brandingData = BrandingConfig.getInstance().getBrandingData();
    brandingData.getSocialLoginConfig();
    ServerUrlStore serverUrlStore =
        ((App) requireActivity().getApplication()).component.getServerUrlStore();
    AuthParametersAppender authBuilder =
        new AuthParametersAppender(serverUrlStore);

    String locale = new LanguageHelper().getLanguage();
    String requestId = UUID.randomUUID().toString();
    // The request goes to the server's auth/amazon/form path with a fresh random request_id and
    // the current language. AuthParametersAppender then adds its parameters, and "sandbox=true" is
    // added only in sandbox mode.
    Uri.Builder builder = Uri.parse(serverUrlStore.getServerUrl()).buildUpon()
        .appendEncodedPath("auth/amazon/form")
        .appendQueryParameter("request_id", requestId)
        .appendQueryParameter("locale", locale);

    authBuilder.appendTo(builder);

    AmazonConfig amazonConfig = brandingData.getAmazonConfig();

    if (amazonConfig != null && "SANDBOX".equals(amazonConfig.getMode())) {
      builder.appendQueryParameter("sandbox", "true");
    }

    Uri uri = builder.build();

    CustomTabsIntent.Builder tabsBuilder = new CustomTabsIntent.Builder();

    tabsBuilder.setToolbarColor(ContextCompat.getColor(requireContext(), R.color.colorAccent));

    CustomTabsIntent customTabsIntent = tabsBuilder.build();
    // Any failure to open the custom tab is reported and handled like a failed Amazon login, which
    // re-enables the register button and shows a generic error.
    try {
      customTabsIntent.launchUrl(requireContext(), uri);
    } catch (Exception e) {
      ErrorReporter.Companion.report(new IllegalStateException("Amazon login failed", e));
      onAmazonFailed();
    }
  }

  /**
   * Empty draft values leave their fields untouched, so the layout's defaults stay.
   */
  private void prefillFromRegisterData() {

    setTextIfNotEmpty(registerData.getFirstName(), viewHolder.firstNameInput);
    setTextIfNotEmpty(registerData.getLastName(), viewHolder.lastNameInput);
    setTextIfNotEmpty(registerData.getPhoneNumber(), viewHolder.phoneNumberInput);
    setTextIfNotEmpty(registerData.getEmail(), viewHolder.registerEmailInput);
    setTextIfNotEmpty(registerData.getPassword(), viewHolder.registerPasswordInput);
  }

  private void setTextIfNotEmpty(String text, EditText editText) {
    if (!TextUtils.isEmpty(text)) {
      editText.setText(text);
      // Moves the cursor to the end of the new text.
      editText.setSelection(editText.getText().length());
    }
  }

  /**
   * The phone code is taken from the presenter's current selection, so the presenter must have a
   * selection whenever the combined flag emits.
   */
  private void saveRegisterData() {
    registerData.setFirstName(viewHolder.firstNameInput.getText().toString());
    registerData.setLastName(viewHolder.lastNameInput.getText().toString());
    registerData.setPhoneNumber(viewHolder.phoneNumberInput.getText().toString());
    registerData.setEmail(viewHolder.registerEmailInput.getText().toString());
    registerData.setPassword(viewHolder.registerPasswordInput.getText().toString());
    registerData.setPhoneCode(countryPresenter.getSelectedPhoneCode().getPhoneCode());
  }

  /**
   * Each field needs at least one character; the same three validators are used by both modes.
   */
  private void registerFieldValidators() {
    registerFieldValidator(viewHolder.firstNameLayout,
        new LengthValidator(viewHolder.firstNameLayout, 1));
    registerFieldValidator(viewHolder.lastNameLayout,
        new LengthValidator(viewHolder.lastNameLayout, 1));
    registerFieldValidator(viewHolder.phoneNumberLayout,
        new LengthValidator(viewHolder.phoneNumberLayout, 1));
  }

  /**
   * A layout without an EditText gets no validator and no map entry, so later combining skips it.
   */
  private void registerFieldValidator(TextInputLayout field, FieldValidator validator) {
    EditText editText = field.getEditText();
    if (editText != null) {
      editText.addTextChangedListener(validator);
      fieldValidators.put(field.getId(), validator);
    }
  }

  private void addLinkSpan(String term, String content, SpannableStringBuilder builder,
      String url) {
    // Links only the first occurrence of the term, with flags 0. A term that is absent gives no
    // link and no error.
    int linkStart = content.indexOf(term);
    if (linkStart < 0) {
      return;
    }
    int linkEnd = linkStart + term.length();
    Intent privacyIntent = UrlLoadingActivity.newIntent(requireContext(), term,
        replaceLanguagePlaceholder(url));
    builder.setSpan(new IntentSpan(privacyIntent), linkStart,
        linkEnd, 0);
  }

  private String replaceLanguagePlaceholder(String url) {
    // A null or empty URL becomes "", and each "{mbsprache}" is replaced with the current
    // language.
    return (TextUtils.isEmpty(url) ? "" : url)
        .replace("{mbsprache}", localeProvider.getLanguage());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Google gets the first chance at the result; only results it declines go to Facebook's
    // callback manager.
    if (!googlePresenter.handleActivityResult(requestCode, resultCode, data)) {
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    // 2002 is the request code this fragment uses for the SMS code screen, so a successful
    // verification ends the flow.
    if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
      returnToCaller();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    googlePresenter.release();
    // Disposing stops validator emissions from touching views that are about to be released.
    registerValidationSubscription.dispose();
    loginValidationSubscription.dispose();
    countryPresenter.clear();
    loginPresenter.detach();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A restored state skips the prefill and dialog, so a recreated screen does not show them
    // again.
    if (savedInstanceState != null) {
      return;
    }
    Activity activity = requireActivity();
    boolean isEmailVerificationRequired = activity
        .getIntent().getBooleanExtra("require_verified_email", false);

    if (isEmailVerificationRequired) {

      String email = activity.getIntent().getStringExtra(Intent.EXTRA_EMAIL);

      // The email from the intent goes into the login field only when that field is still empty;
      // the dialog shows it either way.
      if (viewHolder.loginEmailInput.getText().length() == 0) {
        viewHolder.loginEmailInput.setText(email);
      }

      AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext());
      dialog.setTitle(R.string.login_error_verify_email_title);
      dialog.setMessage(getString(R.string.login_error_verify_email_message, email));
      dialog.setPositiveButton(android.R.string.ok, null);
      dialog.show();
    }
  }

  /**
   * The adapter is set before selecting the country so the presenter's position maps onto the
   * loaded list. The country is picked in order: the profile user's country code, the draft's
   * phone code, the SIM country, then the device locale. For example, no user and no draft, with
   * an empty SIM country, uses the locale's country.
   */
  @Override
  public void onPhoneCodesLoaded(List<PhoneCode> phoneCodes) {
    phoneCodeAdapter.setPhoneCodes(phoneCodes);
    viewHolder.phoneCodeSpinner.setAdapter(phoneCodeAdapter);
    setupPhoneCodeSpinner(phoneCodes);
    String iso2 = null;
    if (isProfileCompletion && user != null && user.getUserPhoneNumber() != null
        && !TextUtils.isEmpty(user.getUserPhoneNumber().getCountryCode())) {
      iso2 = user.getUserPhoneNumber().getCountryCode();
    } else if (!TextUtils.isEmpty(RegistrationManager.getInstance().getPhoneCode())) {
      iso2 = RegistrationManager.getInstance().getPhoneCode();
    } else {
      iso2 = getSimCountryIso2();
      if (TextUtils.isEmpty(iso2)) {
        iso2 = getResources().getConfiguration().locale.getCountry();
      }
    }
    countryPresenter.selectCountry(iso2);
  }

  private String getSimCountryIso2() {
    TelephonyManager manager = ((TelephonyManager) getContext()
        .getSystemService(Context.TELEPHONY_SERVICE));
    // getSimCountryIso returns an empty string when no SIM country is known, which
    // onPhoneCodesLoaded catches.
    return manager.getSimCountryIso();
  }

  @Override
  public void setPhoneCodePosition(int position) {
    // Moving the spinner to a new position fires the listener from observeSpinnerSelection, which
    // updates the presenter and the validation flag.
    viewHolder.phoneCodeSpinner.setSelection(position);
  }

  @Override
  public void onFinishRequested() {
    returnToCaller();
  }

  /**
   * Handles the Amazon login callback.
   *
   * @param uri the amazon callback uri
   */
  public void handleAmazonCallback(Uri uri) {
    Map<String, String> params = new HashMap<>();

    for (String nameQuery : uri.getQueryParameterNames()) {
      params.put(nameQuery, uri.getQueryParameter(nameQuery));
    }

    // Parameters absent from the URI are passed on as null.
    AmazonCallback callback = new AmazonCallback(
        uri.getQueryParameter("customer_id"),
        uri.getQueryParameter("token"),
        uri.getQueryParameter("email_address"),
        uri.getQueryParameter("name"),
        uri.getQueryParameter("callbackurl"));

    amazonPresenter.handleCallback(callback);
  }

  private void returnToCaller() {
    FragmentActivity activity = requireActivity();
    // An activity started for a result from another activity reports RESULT_OK and finishes. Any
    // other case, such as a task root or no caller, opens the maps screen.
    if (!activity.isTaskRoot() && activity.getCallingActivity() != null) {
      setResultAndFinish(activity);
    } else {
      openMapsActivity(activity);
    }
  }

  private void fillPrefilledData() {
    // The email field is overwritten even though the credentials are hidden, so the submit still
    // sends the social email.
    viewHolder.registerCredentialsContainer.setVisibility(View.GONE);
    viewHolder.registerEmailInput.setText(userBasicData != null ? userBasicData.getEmail() : "");
    if (viewHolder.phoneNumberInput.length() == 0) {
      viewHolder.phoneNumberInput.setError(getString(R.string.error_missing_field));
    }
  }

  /**
   * Every validator runs before any result is checked, so all invalid fields show errors and not
   * just the first one.
   */
  private boolean validateAllFields() {
    for (FieldValidator validator : fieldValidators.values()) {
      validator.validate();
    }
    for (FieldValidator validator : fieldValidators.values()) {
      if (!validator.isValid()) {
        return false;
      }
    }
    return true;
  }

  private boolean isPhoneCodeSelected() {
    // Position 0 stands for no phone code chosen.
    return viewHolder.phoneCodeSpinner.getSelectedItemPosition() != 0;
  }

  private boolean hasUserData() {
    // True for a non-null user with a non-empty phone number, a last name or a first name; &&
    // binds before ||, so the phone check stays grouped.
    return user != null && (user.getUserPhoneNumber() != null
        && !TextUtils.isEmpty(user.getUserPhoneNumber().getNumber())
        || !TextUtils.isEmpty(user.getLastName())
        || !TextUtils.isEmpty(user.getFirstName()));
  }

  @Override
  public void onRegisterSuccess(UserData registeredUserData) {
    Analytics.logGoal(BrandingConfig.getInstance()
        .getTrackingId(TrackingKey.REGISTER_PAYMENT_ACCOUNT));
    // Re-enables the button first, so a return from the SMS screen without success still allows
    // another submit.
    boolean phoneVerificationNeeded = brandingConfig.isPhoneVerificationEnabled();
    boolean isPhoneNumberVerified = registeredUserData.isPhoneNumberVerified();
    viewHolder.registerButton.setEnabled(true);
    if (phoneVerificationNeeded && !isPhoneNumberVerified) {
      // Phone-number completion uses the validation intent and other cases use the register
      // intent. Both results come back to onActivityResult under 2002.
      Intent registerSuccess = isPhoneNumberCompletion
          ? SmsCodeActivity
          .createPhoneValidationIntent(requireContext(),
              registeredUserData.getUserPhoneNumber().getFormattedNumber(), true)
          : SmsCodeActivity
              .createRegisterIntent(requireContext(),
                  registeredUserData.getUserPhoneNumber().getFormattedNumber());
      startActivityForResult(registerSuccess, 2002);
    } else {
      // Finishes directly with RESULT_OK, even when no calling activity exists.
      setResultAndFinish(requireActivity());
    }
  }

  private void setResultAndFinish(FragmentActivity activity) {
    activity.setResult(Activity.RESULT_OK);
    activity.finish();
  }

  @Override
  public void onRegisterComplete(UserData registeredUserData) {
    returnToCaller();
  }

  private void openMapsActivity(FragmentActivity activity) {
    // Reaching this screen without a caller is recorded as a non-fatal. The maps screen then
    // starts in a new, cleared task, and finishAffinity closes this task's activities.
    FirebaseCrashlytics.getInstance()
        .recordException(new IllegalStateException("No calling activity detected"));
    Intent mapsIntent = MapsActivity.createIntent(activity);
    mapsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(mapsIntent);

    ActivityCompat.finishAffinity(activity);
  }

  @Override
  public void onUserDataSaved(UserData registerUserData) {
    viewHolder.registerButton.setEnabled(true);
    // Without branding phone verification, saving ends the flow at once.
    if (!brandingConfig.isPhoneVerificationEnabled()) {
      // do not enforce phone validation step
      returnToCaller();
      return;
    }
    // Set before the branching so that later submits take the save path.
    phoneVerificationPending = true;

    // Only with basic data from the arguments: a null or other condition returns to the caller,
    // and just PHONE_NUMBER_VERIFIED goes on to the SMS screen. Without such data the SMS screen
    // always opens.
    if (hasUserBasicData) {
      if (userBasicData == null
          || userBasicData.getCondition() == null
          || userBasicData.getCondition() != UserStatus.PHONE_NUMBER_VERIFIED) {
        returnToCaller();
        return;
      }
    }
    String formattedNumber = registerUserData.getUserPhoneNumber().getFormattedNumber();
    startActivityForResult(SmsCodeActivity.createRegisterIntent(requireContext(), formattedNumber),
        2002);
  }

  @Override
  public void onBackendError(BackendError error) {
    Context context = getContext();
    // A detached fragment has no context, so the error is dropped and the buttons are not touched.
    if (context == null) {
      return;
    }
    viewHolder.loginButton.setEnabled(true);
    viewHolder.registerButton.setEnabled(true);
    AlertDialogs.showBackendError(context, error);
  }

  @Override
  public void onAmazonFailed() {
    viewHolder.registerButton.setEnabled(true);
    ActivityObservables.showGenericError(getContext());
  }

  @Override
  public void showSocialNoEmailDialog() {
    ActivityObservables.showMessage(getContext(),
        getString(R.string.dialog_social_user_without_email_title),
        getString(R.string.dialog_social_user_without_email_text), null);
  }

  @Override
  public void showProgress() {
    // The dialog is created lazily once and reused for every later call.
    if (progressDialog == null) {
      progressDialog = new LoadingDialog(getContext());
    }
    progressDialog.show();
  }

  @Override
  public void hideProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void onGoogleError(String message) {
    ActivityObservables.showMessage(getContext(), getString(R.string.error_title), message, null);
    Analytics.logEventWithLabel("SOCIAL_LOGIN", "GOOGLE_ERROR", message);
  }

  @Override
  public void onFacebookError(String message) {
    // Null and empty messages both become the connection error text; the chosen text is also the
    // analytics label.
    if (TextUtils.isEmpty(message)) {
      message = getString(R.string.error_connection_description);
    }
    ActivityObservables.showMessage(getContext(), getString(R.string.error_title), message, null);
    Analytics.logEventWithLabel("SOCIAL_LOGIN", "FACEBOOK_ERROR", message);
  }

  @Override
  public void onUserBasicDataLoaded(UserBasicData userData) {
    // The map is cleared so setupRegisterMode registers fresh validators for the social form.
    fieldValidators.clear();
    userBasicData = userData;
    // Logs the social type followed by "_SHOW_REGISTER" as the event name.
    Analytics.logEvent("SOCIAL_LOGIN",
        userData.getSocialMediaAccountData().getType() + "_SHOW_REGISTER");
    socialRegister = true;
    setupRegisterMode();
  }

  @Override
  public void onAmazonPaymentMissing(Action action) {
    ActivityObservables.showActionDialog(requireContext(),
        getString(R.string.error_title),
        getString(R.string.register_error_add_amazon_payment),
        (dialog, which) -> {
          // An exception thrown by the action is only printed; the dialog closes either way.
          try {
            action.run();
          } catch (Exception e) {
            e.printStackTrace();
          }
        });
  }

  @Override
  public void onEmailResult(UserData registeredUserData) {
    Intent data = new Intent()
        .putExtra(Intent.EXTRA_EMAIL, registeredUserData.getEmail());
    Activity activity = requireActivity();
    // The activity finishes with result code 420 and the registered email as Intent.EXTRA_EMAIL.
    activity.setResult(420, data);
    activity.finish();
  }

  @Override
  public void onSocialUserSaved(UserData registeredUserData) {

  }

  @Override
  public void onSocialUserUpdated(UserData userData) {

  }

}
