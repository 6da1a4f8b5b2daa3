package eu.syrelio.features.analytics

import android.os.Bundle
import timber.log.Timber

/**
 * The app's event tracking. No analytics SDK is served to this build, so each event goes to the
 * log under the tag "Analytics" (category, action, label and parameters).
 */
object Analytics {

    private const val TAG = "Analytics"

    /** Records an event; [params] adds parameters to it. */
    @JvmStatic
    @JvmOverloads
    fun track(category: String, action: String, label: String? = null, params: Bundle.() -> Unit = {}) {
        val extras = Bundle().apply(params)
        Timber.tag(TAG).i("%s %s %s %s", category, action, label.orEmpty(), extras.keySet().associateWith { extras.get(it) })
    }

    /** The same as [track]. */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(category: String, action: String, label: String? = null, params: Bundle.() -> Unit = {}) =
            track(category, action, label, params)

    /** The same as [track]. */
    @JvmStatic
    @JvmOverloads
    fun logEvent(category: String, action: String, label: String? = null) = track(category, action, label)

    @JvmStatic
    fun trackEventWithLabel(category: String, action: String, label: String?) = track(category, action, label)

    @JvmStatic
    fun logEventWithLabel(category: String, action: String, label: String?) = track(category, action, label)

    /** An event labelled with the screen it happened in. */
    @JvmStatic
    fun trackEventWithLocation(category: String, action: String, location: String) = track(category, action, location)

    /** Records that the goal with the branding's tracking id was reached; without an id nothing is recorded. */
    @JvmStatic
    fun logGoal(trackingId: String?) {
        if (trackingId != null) track("GOAL", trackingId)
    }

    /** Records whether the user could pay with the app. */
    @JvmStatic
    fun trackPayWithApp(enabled: Boolean) = track("PAYMENT", "PAY_WITH_APP", enabled.toString())
}
