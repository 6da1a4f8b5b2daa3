// Stand-in of the phone's package manager under Robolectric, for the tests; not part of the app.
package eu.syrelio.stubs.host;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Robolectric's package manager hands out only the icons a test has set; a phone's hands out the
 * icon that the app's manifest names (android:icon). This one does that for the app itself.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowIconPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected Drawable getApplicationIcon(String packageName) throws NameNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        int icon = app.getPackageManager().getApplicationInfo(packageName, 0).icon;
        return packageName.equals(app.getPackageName()) && icon != 0 ? app.getDrawable(icon) : super.getApplicationIcon(packageName);
    }
}
