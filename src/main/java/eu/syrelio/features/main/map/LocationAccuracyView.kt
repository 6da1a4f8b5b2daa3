/*
 * Shows or hides a location-accuracy hint by passing this view to MapOverlays.AccuracyController
 * with true or false. Two flags gate showing: blocked, which callers set through setBlocked, and
 * suppressed, which is set when the user taps the view or its OK button. updateFromLocation is the
 * entry point for location updates, and passing true clears the user's dismissal before the show
 * attempt.
 */
package eu.syrelio.features.main.map

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.IdRes
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.features.maps.MapOverlays
import java.util.HashMap

class LocationAccuracyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
)
    : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Created lazily by getCachedView on the first lookup.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private var blocked = false
    // Set once the user dismissed the hint; cleared again by updateFromLocation(true)
    private var suppressed = false
    private var pendingRunnable: Runnable? = null

    init {
        orientation = HORIZONTAL
        isBaselineAligned = false
        inflate(context, R.layout.view_location_accuracy, this)
        // Tapping anywhere on the view, or on the OK button, dismisses the hint until the next
        // updateFromLocation(true).
        setOnClickListener { suppressAccuracy() }
        getCachedView<Button>(R.id.action_ok).setOnClickListener { suppressAccuracy() }
    }

    fun hide() {
        cancelPending()
        hideAccuracy()
    }

    /**
     * Each call first cancels any queued runnable and then tries to show the hint. With fromUser
     * false, a hint the user dismissed stays hidden.
     */
    fun updateFromLocation(fromUser: Boolean) {
        if (fromUser) {
            suppressed = false
        }
        cancelPending()
        showAccuracyIfAllowed()
    }

    /**
     * Unblocking does not show the hint by itself; it reappears only on the next
     * updateFromLocation call.
     */
    fun setBlocked(blocked: Boolean) {
        this.blocked = blocked
        if (blocked) {
            hide()
        }
    }

    private fun showAccuracyIfAllowed() {
        if (suppressed || blocked) {
            return
        }
        MapOverlays.AccuracyController.set(this, true)
    }

    private fun hideAccuracy() {
        MapOverlays.AccuracyController.set(this, false)
    }

    private fun cancelPending() {
        pendingRunnable?.let {
            handler?.removeCallbacks(it)
            pendingRunnable = null
        }
    }

    private fun suppressAccuracy() {
        suppressed = true
        hide()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> getCachedView(@IdRes id: Int): T {
        // A found view is stored so later calls skip findViewById. A null result is not reused,
        // because getOrPut recomputes when the stored value is null.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        return cache.getOrPut(id) { findViewById(id) } as T
    }

}
