// Stand-in of Google's map renderer for the tests (Robolectric shadows); not part of the app.
// This file: a line on the map.
package eu.syrelio.stubs.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a line's points, colour and width; remove takes it off its map.
 */
@Implements(value = Polyline.class, isInAndroidSdk = false)
public class ShadowPolyline {

    @RealObject
    private Polyline line;
    private ShadowGoogleMap map;
    private List<LatLng> points;
    private int color;
    private float width;

    void place(ShadowGoogleMap map, PolylineOptions options) {
        this.map = map;
        points = new ArrayList<>(options.getPoints());
        color = options.getColor();
        width = options.getWidth();
    }

    @Implementation
    protected void remove() {
        map.removed(line);
    }

    @Implementation
    protected List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    @Implementation
    protected void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    @Implementation
    protected int getColor() {
        return color;
    }

    @Implementation
    protected float getWidth() {
        return width;
    }

    @Implementation
    @Override
    public boolean equals(Object other) {
        return other == line;
    }

    @Implementation
    @Override
    public int hashCode() {
        return System.identityHashCode(line);
    }
}
