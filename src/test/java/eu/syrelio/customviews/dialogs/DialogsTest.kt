/*
 * Tests the dialog helpers on a FragmentActivity built for each test. hideProgress must close only
 * the loading dialog of the activity passed to it. The rationale dialog and the confirmation must
 * emit true on the positive button and complete without a value on the negative one. The main
 * looper is idled after each click so that the emission gets delivered.
 */
package eu.syrelio.customviews.dialogs

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun hideProgressHidesTheLoadingDialogOfItsScreenOnly() {
        val other = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val loading = LoadingDialog(activity).apply { showDialog() }
        // This dialog belongs to a second activity and is opened with plain show instead of
        // showDialog.
        val otherLoading = LoadingDialog(other).apply { show() }

        ActivityObservables.hideProgress(activity)

        assertFalse(loading.isShowing)
        assertTrue(otherLoading.isShowing)
    }

    @Test
    fun theRationaleEmitsWhenTheUserAgreesAndCompletesEmptyOtherwise() {
        val agreed = PermissionRationaleDialog.show(activity).test()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        agreed.assertResult(true)

        val declined = ActivityObservables.requestConfirmation(activity).test()
        // latestAlert takes the newest dialog, which is the confirmation opened on the line above.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        declined.assertResult()
    }
}
