// Stand-in of the Facebook login under Robolectric, for the tests; not part of the app.
package eu.syrelio.stubs.facebook;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

/**
 * The Facebook login needs the initialized SDK and Facebook's servers, neither of which is here:
 * the login manager is handed out without them, and a login asked for never answers.
 */
@Implements(LoginManager.class)
public class ShadowLoginManager {

    private static LoginManager instance;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected static LoginManager getInstance() {
        if (instance == null) {
            instance = Shadow.newInstanceOf(LoginManager.class);
        }
        return instance;
    }

    @Implementation
    protected void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
    }

    @Implementation
    protected void logOut() {
    }

    @Implementation
    protected void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
    }

    @Resetter
    public static void reset() {
        instance = null;
    }
}
