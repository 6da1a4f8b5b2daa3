// Stand-in of Firebase Crashlytics for the tests and the start command; not part of the app.
// Crashlytics needs an initialised FirebaseApp and Google's servers, which the app can't have
// under Robolectric: this shadow hands the app's code a FirebaseCrashlytics that logs what it
// would report.
package eu.syrelio.stubs.crashlytics;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(FirebaseCrashlytics.class)
public class ShadowFirebaseCrashlytics {

    private static final String TAG = "Crashlytics";

    @Implementation
    protected static FirebaseCrashlytics getInstance() {
        return Shadow.newInstanceOf(FirebaseCrashlytics.class);
    }

    @Implementation
    protected void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }

    @Implementation
    protected void log(String message) {
        Log.i(TAG, message);
    }

    @Implementation
    protected void setUserId(String userId) {
        Log.i(TAG, "user " + userId);
    }

    @Implementation
    protected void setCustomKey(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }
}
