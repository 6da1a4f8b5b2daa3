package eu.syrelio.features.map

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import kotlin.math.ln

/**
 * A map view that runs pinch and double-tap zoom through its own gesture detectors and stops
 * zooming in at level 19.
 */
class ScaleLockedMapView(context: Context, attrs: AttributeSet?) :
    DisplayMapView(context, attrs) {
    private var googleMap: GoogleMap? = null
    private var scaleDetector: ScaleGestureDetector? = null
    private var gestureDetector: GestureDetector? = null
    private var lastSpan = -1f
    private var lastScaleTime: Long = 0
    private var pointerCount = 0
    /** Whether or not the map is ready for interaction */
    private var ready = false
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Until setupMap has run, both detectors are null, so touches are dropped instead of
        // dereferenced.
        if (!ready) return false
        // The double-tap detector sees every event, including multi-finger ones.
        gestureDetector!!.onTouchEvent(event)

        // Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match for any finger.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> pointerCount = 1
            MotionEvent.ACTION_POINTER_DOWN -> pointerCount++
            MotionEvent.ACTION_POINTER_UP -> pointerCount--
            MotionEvent.ACTION_UP -> pointerCount = 0
        }

        // With two or more fingers, disableZoomGestures runs. Once all fingers lift,
        // enableZoomGesturesDelayed runs. Exactly one finger changes nothing.
        if (pointerCount > 1) disableZoomGestures() else if (pointerCount < 1) enableZoomGesturesDelayed()

        // Multi-finger events go only to the scale detector and never reach the inner map view.
        return if (pointerCount > 1) scaleDetector!!.onTouchEvent(
            event
        ) else super.dispatchTouchEvent(event)
    }

    /**
     * Handler() binds to the looper of the thread that constructs this view.
     */
    private val handler = Handler()

    /**
     * Disables zoom gestures on the map and cancels any pending re-enable.
     */
    private fun disableZoomGestures() {
        // Clears every pending callback, so a queued re-enable cannot fire in the middle of a
        // pinch.
        handler.removeCallbacksAndMessages(null)
        if (googleMap != null) {
            val gestureSettings = googleMap!!.uiSettings
            if (gestureSettings.isZoomGesturesEnabled) {
                googleMap!!.uiSettings.isZoomGesturesEnabled = false
            }
        }
    }

    /**
     * Re-enables the gestures after 50 milliseconds.
     */
    private fun enableZoomGesturesDelayed() {
        if (googleMap != null) {
            val gestureSettings = googleMap!!.uiSettings
            if (!gestureSettings.isZoomGesturesEnabled) {
                // Only posted while currently off, so a lift with nothing disabled queues nothing.
                handler.postDelayed({
                    googleMap!!.uiSettings.isZoomGesturesEnabled = true
                }, 50)
            }
        }
    }

    /**
     * Computes the zoom change for a change of span: the logarithm of the span ratio to base 1.55.
     * A growing span gives a positive value.
     */
    private fun computeZoomLevelDelta(currentSpan: Float, lastSpan: Float): Float {
        // A span growing from 100 to 155 gives +1. Doubling gives ln 2 / ln 1.55 ≈ 1.58. Shrinking
        // from 155 to 100 gives −1.
        return (ln(currentSpan.toDouble() / lastSpan) / ln(1.55)).toFloat()
    }

    /**
     * Creates the gesture detectors and keeps a reference to the map once it is ready.
     *
     * @param googleMap reference to the map being prepared
     */
    private fun setupMap(googleMap: GoogleMap) {
        scaleDetector = ScaleGestureDetector(context,
            ScaleGestureHandler()
        )
        gestureDetector = GestureDetector(context,
            DoubleTapHandler()
        )
        this.googleMap = googleMap
        // 19 is the same limit the double-tap and scale handlers check.
        googleMap.setMaxZoomPreference(19f)
        // Set last, so dispatchTouchEvent passes events only once both detectors exist.
        ready = true
    }

    /**
     * Simple handler to prevent double taps from zooming in too far
     */
    private inner class DoubleTapHandler : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            disableZoomGestures()
            if (e.actionMasked != MotionEvent.ACTION_DOWN) return true
            // At the 19 limit, the tap is still consumed so nothing else reacts to it.
            if (googleMap!!.cameraPosition.zoom >= 19f) return true
            googleMap!!.animateCamera(CameraUpdateFactory.zoomIn(), 400, null)
            return true
        }
    }

    /**
     * Scale listener that ensures that a new scale is only processed every 50 milliseconds
     */
    private inner class ScaleGestureHandler : ScaleGestureDetector.OnScaleGestureListener {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            // −1 marks "no baseline span". The first onScale records the span instead of zooming.
            lastSpan = -1f
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (lastSpan == -1f) {
                lastSpan = detector.currentSpan
            } else if (detector.eventTime - lastScaleTime >= 50) {
                lastScaleTime = detector.eventTime
                val zoomDifference =
                    computeZoomLevelDelta(
                        detector.currentSpan,
                        lastSpan
                    )
                // Only zooming in is blocked at the limit. A negative difference still passes.
                if (zoomDifference > 0 && googleMap!!.cameraPosition.zoom >= 19f) {
                    return false
                }
                val zoomUpdate = CameraUpdateFactory.zoomBy(zoomDifference)
                googleMap!!.animateCamera(zoomUpdate, 50, null)
                lastSpan = detector.currentSpan
            }
            return false
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            lastSpan = -1f
        }
    }

    init {
        // Setup waits for the map, and dispatchTouchEvent ignores touches until then.
        addOnMapReadyCallback(OnMapReadyCallback { map: GoogleMap ->
            setupMap(map)
        })
    }
}
