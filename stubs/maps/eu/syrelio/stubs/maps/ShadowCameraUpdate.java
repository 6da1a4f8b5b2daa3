// Stand-in of Google's map renderer for the tests (Robolectric shadows); not part of the app.
// This file: a camera update, as the change it makes to a camera position.
package eu.syrelio.stubs.maps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.function.UnaryOperator;

/**
 * Holds what a {@link CameraUpdate} does to the camera, as {@link ShadowCameraUpdateFactory}
 * made it.
 */
@Implements(value = CameraUpdate.class, isInAndroidSdk = false)
public class ShadowCameraUpdate {

    private UnaryOperator<CameraPosition> change;

    static CameraUpdate of(UnaryOperator<CameraPosition> change) {
        CameraUpdate update = Delegates.create(CameraUpdate.class);
        ((ShadowCameraUpdate) Shadow.extract(update)).change = change;
        return update;
    }

    static CameraPosition apply(CameraUpdate update, CameraPosition camera) {
        return ((ShadowCameraUpdate) Shadow.extract(update)).change.apply(camera);
    }

    /** The bounds a newLatLngBounds update was asked to show, with its padding; null for others. */
    LatLngBounds bounds;
    int padding;

    public LatLngBounds getBounds() {
        return bounds;
    }

    public int getPadding() {
        return padding;
    }
}
