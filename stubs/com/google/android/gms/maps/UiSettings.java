// Stand-in for the map's control settings: the zoom buttons are drawn by the map view
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControls;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
