package eu.syrelio.features.review

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Asks Play for its in-app review prompt and runs a callback once the prompt is done (or could
 * not be shown).
 */
class CallbackRunner(private val activity: Activity) {

    private val manager = ReviewManagerFactory.create(activity)

    fun run(callback: () -> Unit) {
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                manager.launchReviewFlow(activity, request.result).addOnCompleteListener { callback() }
            } else {
                callback()
            }
        }
    }
}
