// Stand-in of Google's map renderer for the tests (Robolectric shadows); not part of the app.
// This file: the camera updates the app asks for.
package eu.syrelio.stubs.maps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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
}
