/*
 * An exception that carries an Intent; launch opens it and either finishes the activity or waits
 * for the result, depending on requestCode.
 */
package eu.syrelio.features.maps.initialization

import android.content.Intent
import eu.syrelio.common.base.ActivityResult
import eu.syrelio.common.base.BaseActivity
import io.reactivex.Maybe

class InitializationError(
    private val intent: Intent,
    private val requestCode: Int = 0
) : IllegalStateException() {

    fun launch(activity: BaseActivity): Maybe<ActivityResult> {
        // Zero, the default, means no result is expected, so the caller gets an empty Maybe once
        // the activity finishes.
        return if (requestCode == 0) {
            activity.startActivity(intent)
            activity.finish()
            Maybe.empty()
        } else {
            activity.startActivityForResult(intent, requestCode)
            activity.waitForResult(requestCode)
        }
    }
}
