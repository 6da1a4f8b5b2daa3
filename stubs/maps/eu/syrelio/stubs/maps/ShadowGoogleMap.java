// Stand-in of Google's map renderer for the tests (Robolectric shadows); not part of the app.
// This file: the GoogleMap, which keeps its camera, padding, markers, lines and settings.
package eu.syrelio.stubs.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A GoogleMap without a picture. It keeps what the app sets (camera, padding, markers, settings,
 * my-location layer) and reports camera moves to the app's listeners on the main thread, as
 * Google's map does: moveCamera takes effect at once, animateCamera when the main looper runs.
 * Zoom stays within 2..21 and the max zoom set. {@link #gesture} moves the camera as a finger
 * would.
 */
@Implements(value = GoogleMap.class, isInAndroidSdk = false)
public class ShadowGoogleMap {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    MapView view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private final int[] padding = new int[4];
    private final List<Marker> markers = new ArrayList<>();
    private UiSettings uiSettings;
    private float maxZoom = MAX_ZOOM;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private Location myLocation;
    private GoogleMap.OnCameraMoveStartedListener moveStartedListener;
    private GoogleMap.OnCameraMoveListener moveListener;
    private GoogleMap.OnCameraIdleListener idleListener;
    private GoogleMap.OnMarkerClickListener markerClickListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    protected CameraPosition getCameraPosition() {
        return camera;
    }

    @Implementation
    protected void moveCamera(CameraUpdate update) {
        lastUpdate = update;
        camera = clamp(ShadowCameraUpdate.apply(update, camera));
        main.post(() -> reportMove(GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION));
    }

    @Implementation
    protected void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
        animateCamera(update, callback);
    }

    /** The camera gets there in one step, when the main looper runs. */
    @Implementation
    protected void animateCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
        main.post(() -> {
            lastUpdate = update;
            camera = clamp(ShadowCameraUpdate.apply(update, camera));
            reportMove(GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            if (callback != null) {
                callback.onFinish();
            }
        });
    }

    /** Moves the camera to {@code position} as the user's finger would. */
    public void gesture(CameraPosition position) {
        camera = clamp(position);
        reportMove(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
    }

    private void reportMove(int reason) {
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(reason);
        }
        if (moveListener != null) {
            moveListener.onCameraMove();
        }
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }

    private CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(maxZoom, position.zoom));
        return new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }

    @Implementation
    protected void setMaxZoomPreference(float zoom) {
        maxZoom = Math.min(MAX_ZOOM, zoom);
    }

    @Implementation
    protected float getMaxZoomLevel() {
        return maxZoom;
    }

    @Implementation
    protected float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    @Implementation
    protected void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** Left, top, right and bottom padding. */
    public int[] getPadding() {
        return padding.clone();
    }

    public MapView getView() {
        return view;
    }

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        Marker marker = Delegates.create(Marker.class);
        ((ShadowMarker) Shadow.extract(marker)).place(this, options);
        markers.add(marker);
        return marker;
    }

    void removed(Marker marker) {
        markers.remove(marker);
    }

    /** The markers on the map. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    @Implementation
    protected UiSettings getUiSettings() {
        if (uiSettings == null) {
            uiSettings = Delegates.create(UiSettings.class);
        }
        return uiSettings;
    }

    @Implementation
    protected void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    @Implementation
    protected boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    @Implementation
    protected void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** The my-location layer listens to the location source while it is on. */
    @Implementation
    protected void setMyLocationEnabled(boolean enabled) {
        if (locationSource != null && enabled != myLocationEnabled) {
            if (enabled) {
                locationSource.activate(location -> myLocation = location);
            } else {
                locationSource.deactivate();
            }
        }
        myLocationEnabled = enabled;
    }

    @Implementation
    protected boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    @Implementation
    protected Location getMyLocation() {
        return myLocation;
    }

    /** Google's map calls this once its first picture is drawn; this one has drawn it at once. */
    @Implementation
    protected void setOnMapLoadedCallback(GoogleMap.OnMapLoadedCallback callback) {
        if (callback != null) {
            main.post(callback::onMapLoaded);
        }
    }

    @Implementation
    protected void setOnCameraMoveStartedListener(GoogleMap.OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    @Implementation
    protected void setOnCameraMoveListener(GoogleMap.OnCameraMoveListener listener) {
        moveListener = listener;
    }

    @Implementation
    protected void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
        idleListener = listener;
    }

    private final List<Polyline> polylines = new ArrayList<>();

    @Implementation
    protected Polyline addPolyline(PolylineOptions options) {
        Polyline line = Delegates.create(Polyline.class);
        ((ShadowPolyline) Shadow.extract(line)).place(this, options);
        polylines.add(line);
        return line;
    }

    void removed(Polyline line) {
        polylines.remove(line);
    }

    /** The lines on the map. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    private CameraUpdate lastUpdate;

    /** The camera update the map carried out last. */
    public ShadowCameraUpdate getLastUpdate() {
        return Shadow.extract(lastUpdate);
    }

    @Implementation
    protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Taps [marker] as a finger would; true when the app took the tap. */
    public boolean tap(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
