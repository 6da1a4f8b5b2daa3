// Stand-in of Google's map renderer for the tests (Robolectric shadows); not part of the app.
// This file: a marker on the map.
package eu.syrelio.stubs.maps;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Keeps a marker's position, rotation, title, icon and tag; remove takes it off its map.
 */
@Implements(value = Marker.class, isInAndroidSdk = false)
public class ShadowMarker {

    @RealObject
    private Marker marker;
    private ShadowGoogleMap map;
    private LatLng position;
    private float rotation;
    private String title;
    private BitmapDescriptor icon;
    private Object tag;

    /**
     * Only position, rotation, title and icon are taken from the options; other marker getters,
     * such as alpha or z-index, throw here, unlike Google's marker, which returns them.
     */
    void place(ShadowGoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        rotation = options.getRotation();
        title = options.getTitle();
        icon = options.getIcon();
    }

    @Implementation
    protected void remove() {
        map.removed(marker);
    }

    @Implementation
    protected LatLng getPosition() {
        return position;
    }

    @Implementation
    protected void setPosition(LatLng position) {
        this.position = position;
    }

    @Implementation
    protected float getRotation() {
        return rotation;
    }

    @Implementation
    protected void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Implementation
    protected String getTitle() {
        return title;
    }

    @Implementation
    protected void setTitle(String title) {
        this.title = title;
    }

    @Implementation
    protected void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /**
     * Google's Marker has no icon getter; tests read the icon here.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    @Implementation
    protected Object getTag() {
        return tag;
    }

    @Implementation
    protected void setTag(Object tag) {
        this.tag = tag;
    }

    @Implementation
    @Override
    public boolean equals(Object other) {
        return other == marker;
    }

    @Implementation
    @Override
    public int hashCode() {
        return System.identityHashCode(marker);
    }
}
