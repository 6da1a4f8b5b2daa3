package eu.syrelio.features.review

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Asks Play for the in-app review of the app and runs a callback once the review flow is over,
 * whether it was shown or not.
 */
class CallbackRunner(private val activity: Activity) {

    fun run(callback: () -> Unit) {
        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                manager.launchReviewFlow(activity, request.result).addOnCompleteListener { callback() }
            } else {
                callback()
            }
        }
    }
}
