package eu.syrelio.features.login.password.reset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.common.base.BaseActivity2;

/**
 * Shows the reset password screen, pre-filled with the email contained in the intent.
 * This screen is used when the user wants to request a new password.
 */
public class ResetPasswordActivity extends BaseActivity2 {

    /**
     * @param context Context for an intent to create.
     * @param mail Email to pre fill the edit text.
     * @return A prepared intent to start this activity.
     */
    public static Intent createIntent(Context context, String mail) {
        // The "mail" key must match the one read in onCreate.
        return new Intent(context, ResetPasswordActivity.class)
                .putExtra("mail", mail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_with_frame);
        enableHomeAsUp();

        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, so adding another would stack a duplicate.
        if (savedInstanceState == null) {
            final Fragment fragment = ResetPasswordFragment.newInstance(
                    getIntent().getStringExtra("mail")
            );

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.vwContainer, fragment)
                    .commit();
        }
    }

}
