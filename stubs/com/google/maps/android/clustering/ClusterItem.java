// Stand-in for maps-utils' clusterable item: a position, with an optional title
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    default String getTitle() {
        return null;
    }
}
