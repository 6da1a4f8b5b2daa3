/*
 * Hosts SetPasswordFragment in the shared frame layout with up navigation and passes along the old
 * password from the intent. The title is set and the fragment is added only on first creation;
 * after recreation, the fragment manager restores the fragment.
 */
package eu.syrelio.features.login.password.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.common.base.BaseActivity2;

public class SetPasswordActivity extends BaseActivity2 {

    /**
     * A null or empty old password makes the fragment show a field where the user types it.
     */
    public static Intent createIntent(Context context, String oldPassword) {
        final Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra("oldPassword", oldPassword);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_with_frame);
        enableHomeAsUp();

        if (savedInstanceState == null) {
            setTitle(R.string.title_set_password);
            final Fragment fragment = SetPasswordFragment.newInstance(
                    getIntent().getStringExtra("oldPassword")
            );

            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.vwContainer, fragment)
                .commit();
        }
    }
}
