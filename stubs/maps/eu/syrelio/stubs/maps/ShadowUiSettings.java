// Stand-in of Google's map renderer for the tests (Robolectric shadows); not part of the app.
// This file: the map's UI settings.
package eu.syrelio.stubs.maps;

import com.google.android.gms.maps.UiSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps the settings the app makes, with Google's defaults: gestures, compass, toolbar and the
 * my-location button on.
 */
@Implements(value = UiSettings.class, isInAndroidSdk = false)
public class ShadowUiSettings {

    /**
     * Only these seven settings are kept; other UiSettings calls, such as zoom controls or the
     * indoor level picker, throw UnsupportedOperationException here, unlike Google's map, which
     * accepts them.
     */
    private boolean zoomGestures = true;
    private boolean scrollGestures = true;
    private boolean rotateGestures = true;
    private boolean tiltGestures = true;
    private boolean compass = true;
    private boolean mapToolbar = true;
    private boolean myLocationButton = true;

    @Implementation
    protected void setAllGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
        scrollGestures = enabled;
        rotateGestures = enabled;
        tiltGestures = enabled;
    }

    @Implementation
    protected void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    @Implementation
    protected boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    @Implementation
    protected void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    @Implementation
    protected boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    @Implementation
    protected void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    @Implementation
    protected boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    @Implementation
    protected void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    @Implementation
    protected boolean isTiltGesturesEnabled() {
        return tiltGestures;
    }

    @Implementation
    protected void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    @Implementation
    protected boolean isCompassEnabled() {
        return compass;
    }

    @Implementation
    protected void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    @Implementation
    protected boolean isMapToolbarEnabled() {
        return mapToolbar;
    }

    @Implementation
    protected void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    @Implementation
    protected boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }
}
