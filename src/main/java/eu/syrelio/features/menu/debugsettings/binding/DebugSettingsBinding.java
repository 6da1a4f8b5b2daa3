/*
 * Finds the debug settings screen's session, server URL and branding key inputs, its logout button
 * and its version text through the activity. It must be built after the activity's content view is
 * set, or every field is null.
 */
package eu.syrelio.features.menu.debugsettings.binding;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import eu.syrelio.R;

/**
 * The views of activity_debug_settings.
 */
public class DebugSettingsBinding {

    public final EditText sessionInput;
    public final EditText serverUrlInput;
    public final EditText brandingKeyInput;
    public final View logoutButton;
    public final TextView versionText;

    public DebugSettingsBinding(Activity activity) {
        sessionInput = activity.findViewById(R.id.sessionInput);
        serverUrlInput = activity.findViewById(R.id.serverUrlInput);
        brandingKeyInput = activity.findViewById(R.id.brandingKeyInput);
        logoutButton = activity.findViewById(R.id.logoutButton);
        versionText = activity.findViewById(R.id.versionText);
    }
}
