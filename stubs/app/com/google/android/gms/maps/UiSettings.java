/* Stand-in for Google Maps (com.google.android.gms.maps): the map's gesture setting. */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean gestures = true;

    public void setAllGesturesEnabled(boolean enabled) { gestures = enabled; }

    /** Whether gestures are on, for a test to read back. */
    public boolean areAllGesturesEnabled() { return gestures; }
}
