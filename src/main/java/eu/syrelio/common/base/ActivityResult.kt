package eu.syrelio.common.base

import android.content.Intent

/**
 * A result delivered to onActivityResult: the request it answers, its result code and its data.
 */
data class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?) {

    /** The result's data, under the name some screens read it by. */
    val intent: Intent?
        get() = data
}
