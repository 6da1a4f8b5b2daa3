// Stand-in of Play's in-app review service under Robolectric; not part of the app.
package eu.syrelio.stubs.playcore;

import android.content.Context;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * There is no Play Store under Robolectric. With this shadow the app's review manager is Play
 * Core's own FakeReviewManager, whose review flow completes at once without a prompt.
 */
@Implements(ReviewManagerFactory.class)
public class ShadowReviewManagerFactory {

    @Implementation
    protected static ReviewManager create(Context context) {
        return new FakeReviewManager(context);
    }
}
