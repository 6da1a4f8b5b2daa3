/*
 * Provides a settings screen for editing the session token, server URL and branding key, showing a
 * version string and logging out. onCreate inflates the layout, then initViews fills each field
 * from its store and attaches a watcher that writes every later edit back. Server URL and branding
 * key edits go to a store on the default shared preferences. Logout clears the session and
 * registration data and then restarts the process.
 */
package eu.syrelio.features.menu.debugsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.jakewharton.processphoenix.ProcessPhoenix;

import eu.syrelio.App;
import eu.syrelio.common.base.BaseActivity2;
import eu.syrelio.common.brandingconfig.BrandingConfig;
import eu.syrelio.common.session.SessionCleaner;
import eu.syrelio.features.login.register.RegistrationManager;
import eu.syrelio.features.menu.debugsettings.binding.DebugSettingsBinding;
import eu.syrelio.storage.PreferenceSettingsStore;
import eu.syrelio.storage.ServerUrlStore;
import eu.syrelio.storage.SessionStore;
import util.ui.text.SimpleTextWatcher;

public class DebugSettingsActivity extends BaseActivity2 {

    public static Intent createIntent(Context context) {
        return new Intent(context, DebugSettingsActivity.class);
    }

    private DebugSettingsBinding binding;
    private ServerUrlStore serverUrlStore;
    private SessionStore sessionStore;

    /**
     * Any edit of the session field shows a toast and clears the stored token rather than saving
     * the typed value.
     */
    private SimpleTextWatcher unsupportedWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextUpdated(String text) {
            Toast.makeText(DebugSettingsActivity.this, "Not Supported", Toast.LENGTH_SHORT).show();
            sessionStore.setToken(null);
        }
    };

    private SimpleTextWatcher overrideWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextUpdated(String s) {
            String async;
            // An empty field stores null, so the next time the screen opens it falls back to the
            // branding config's own key.
            if (TextUtils.isEmpty(s)) {
                async = null;
            } else {
                async = s;
            }
            serverUrlStore.setBrandingKey(async);
        }
    };

    private SimpleTextWatcher serverUrlWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextUpdated(String s) {
           String actualUrl = s;

           // Forces a trailing slash: "abc" is stored as "abc/", while "abc/" is stored unchanged.
           if(!s.endsWith("/")) {
               actualUrl = s + "/";
           }

            serverUrlStore.setServerUrl(actualUrl);
           // The logout button is shown after any URL edit, so the user can log out and restart
           // from here.
           binding.logoutButton.setVisibility(View.VISIBLE);
        }
    };


    private void showVersion() {
        String version = "VERSION " + "12.1.4299 (4299)";
        binding.versionText.setText(version);
    }

    private void initViews() {
        serverUrlStore = new PreferenceSettingsStore(this, PreferenceManager.getDefaultSharedPreferences(this));

        sessionStore = App.getInstance().component.storageComponent().sessionStore();
        // Each field is filled before its watcher is attached, so the initial setText fires no
        // watcher; otherwise just opening the screen would clear the token.
        binding.sessionInput.setText(sessionStore.getToken());
        binding.sessionInput.addTextChangedListener(unsupportedWatcher);

        binding.serverUrlInput.setText(serverUrlStore.getServerUrl());
        binding.serverUrlInput.addTextChangedListener(serverUrlWatcher);

        String value = serverUrlStore.getBrandingKey();
        if(TextUtils.isEmpty(value)) {
            value = BrandingConfig.getInstance().getSettings().getBrandingKey();
        }

        binding.brandingKeyInput.setText(value);
        binding.brandingKeyInput.addTextChangedListener(overrideWatcher);

        binding.logoutButton.setOnClickListener(view -> {
            logout(DebugSettingsActivity.this);
        });

        showVersion();

    }

    public static void restartApp(Context context) {
        ProcessPhoenix.triggerRebirth(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_settings);
        binding = new DebugSettingsBinding(this);
        initViews();
    }

    public void logout(Context context) {
        SessionCleaner sessionCleaner = ((App)getApplication()).component.storageComponent().sessionCleaner();

        RegistrationManager registrationManager = RegistrationManager.getInstance();

        // The user id, token, registration data and session user are all cleared before restartApp
        // relaunches the process through ProcessPhoenix.
        sessionStore.setUserId(null);
        sessionStore.setToken(null);
        registrationManager.clear();
        sessionCleaner.setUser(null);

        restartApp(context);

    }
}
