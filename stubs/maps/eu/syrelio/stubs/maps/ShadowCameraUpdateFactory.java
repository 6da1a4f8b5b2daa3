// Stand-in of Google's map renderer for the tests (Robolectric shadows); not part of the app.
// This file: the camera updates the app asks for.
package eu.syrelio.stubs.maps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The camera updates the app makes, without Google's renderer.
 */
@Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
public class ShadowCameraUpdateFactory {

    @Implementation
    protected static CameraUpdate newCameraPosition(CameraPosition position) {
        return ShadowCameraUpdate.of(camera -> position);
    }

    @Implementation
    protected static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    @Implementation
    protected static CameraUpdate zoomBy(float amount) {
        return ShadowCameraUpdate.of(camera -> new CameraPosition(camera.target, camera.zoom + amount, camera.tilt, camera.bearing));
    }

    /** Centres the bounds at the zoom the camera has (nothing is drawn to fit); the update keeps them. */
    @Implementation
    protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        CameraUpdate update = ShadowCameraUpdate.of(camera -> new CameraPosition(bounds.getCenter(), camera.zoom, 0, 0));
        ShadowCameraUpdate shadow = Shadow.extract(update);
        shadow.bounds = bounds;
        shadow.padding = padding;
        return update;
    }
}
