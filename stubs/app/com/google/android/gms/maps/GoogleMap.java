/* Stand-in for Google Maps (com.google.android.gms.maps): keeps what the app sets, draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition cameraPosition;

    public UiSettings getUiSettings() { return uiSettings; }

    public int getMapType() { return mapType; }

    public void setMapType(int type) { mapType = type; }

    /**
     * Null until animateCamera is called, whereas Google Maps reports the current view.
     */
    public CameraPosition getCameraPosition() { return cameraPosition; }

    /**
     * Jumps at once, whereas Google Maps animates over time.
     */
    public void animateCamera(CameraUpdate update) { cameraPosition = update.position; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** The markers added, for a test to read back. */
    public List<Marker> getMarkers() { return markers; }
}
