/*
 * Hosts SmsCodeFragment for the phone number in the intent. The three intent builders mark the
 * validation, up-enabled and registration flows with extras. The flags read in onCreate decide
 * whether up navigation is shown and how back is handled. Back opens ConfirmPhoneNumberActivity
 * only in validation mode, outside registration, and when the branding does not require login;
 * otherwise it behaves as the default. The toolbar home button goes through the same back
 * handling.
 */
package eu.syrelio.features.login.smscode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.common.base.BaseActivity2;
import eu.syrelio.common.brandingconfig.BrandingConfig;
import eu.syrelio.common.brandingconfig.BrandingData;
import eu.syrelio.features.profile.confirmphonenumber.ConfirmPhoneNumberActivity;

public class SmsCodeActivity extends BaseActivity2 {

    private BrandingData brandingConfig;

    private boolean isPhoneNumberValidation;

    private boolean fromRegister;

    /**
     * With fromRegister true, back falls through to the default behaviour, even in validation
     * mode.
     */
    public static Intent createPhoneValidationIntent(Context context, String phoneNumber, boolean fromRegister) {
        Intent intent = new Intent(context, SmsCodeActivity.class);
        intent.putExtra("number", phoneNumber);
        intent.putExtra("isPhoneNumberValidation", true);
        intent.putExtra("fromRegister", fromRegister);
        return intent;
    }

    public static Intent createEnableUpIntent(Context context, String phoneNumber) {
        Intent intent = new Intent(context, SmsCodeActivity.class);
        intent.putExtra("number", phoneNumber);
        intent.putExtra("enableUp", true);
        return intent;
    }

    public static Intent createRegisterIntent(Context context, String phoneNumber) {
        final Intent intent = new Intent(context, SmsCodeActivity.class);
        intent.putExtra("number", phoneNumber);
        intent.putExtra("fromRegister", true);
        return intent;
    }

    /**
     * Returns the branding's login-required flag.
     */
    private boolean isUserLoggedIn() {
        return brandingConfig.isLoginRequired();
    }

    @Override
    public void onBackPressed() {
        if (fromRegister) {
            super.onBackPressed();
            return;
        }
        if (brandingConfig.isLoginRequired()) {
            super.onBackPressed();
            return;
        }
        // Reached only when neither registration nor login-required applies. In validation mode,
        // the confirm screen replaces this one, and FLAG_ACTIVITY_FORWARD_RESULT hands its result
        // to the activity that started this one.
        if (isPhoneNumberValidation && !fromRegister) {
            startActivity(ConfirmPhoneNumberActivity.createIntent(this).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            finish();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_with_frame);

        // Must be loaded before onBackPressed or isUserLoggedIn runs, because both read it.
        brandingConfig = BrandingConfig.getInstance().getBrandingData();

        boolean enableUp = getIntent().getBooleanExtra("enableUp", false);
        isPhoneNumberValidation = getIntent().getBooleanExtra("isPhoneNumberValidation", false);
        fromRegister = getIntent().getBooleanExtra("fromRegister", false);

        // Up is shown when the branding requires login or when the enableUp extra is true.
        if (isUserLoggedIn() || enableUp) {
            enableHomeAsUp();
        }

        if (savedInstanceState == null) {
            final Fragment fragment = SmsCodeFragment.newInstance(
                    getIntent().getStringExtra("number")
            );

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.vwContainer, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Sends the up arrow through onBackPressed so it follows the same rules as the back
        // button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
