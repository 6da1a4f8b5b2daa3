// Stand-in of Play's in-app update service under Robolectric; not part of the app.
package eu.syrelio.stubs.playcore;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * There is no Play Store under Robolectric, so no update can ever be offered there. With this
 * shadow the app's update manager is Play Core's own FakeAppUpdateManager (one for each start of the app), which a
 * test tells whether an update is available and then reads which flow the app started.
 */
@Implements(AppUpdateManagerFactory.class)
public class ShadowAppUpdateManagerFactory {

    private static Context application;
    private static FakeAppUpdateManager manager;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        return manager(context);
    }

    /** The app's update manager: one for each start of the app (each test has its own). */
    public static FakeAppUpdateManager manager(Context context) {
        if (application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            manager = new FakeAppUpdateManager(application);
        }
        return manager;
    }
}
