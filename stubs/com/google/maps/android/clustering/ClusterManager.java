// Stand-in for maps-utils' cluster manager: groups items within a 100 dp square of each other and routes marker taps
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final GoogleMap map;
    private final float density;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private float clusteredZoom = -1;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterInfoWindowClickListener<T> clusterInfoWindowClickListener;
    private OnClusterItemClickListener<T> itemClickListener;
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClickListener;

    /**
     * No renderer is made here, unlike maps-utils, which creates a DefaultClusterRenderer in its
     * constructor; until setRenderer is called, cluster draws nothing and marker taps return
     * false.
     */
    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Each item joins the first cluster whose first item lies within 50 dp of it across and down at
     * the current zoom (the library's 100 dp square), else it starts a new one; the renderer then
     * replaces the map's markers.
     */
    public void cluster() {
        // Clusters synchronously on the calling thread, unlike maps-utils, which clusters in a
        // background task and renders afterwards.
        float zoom = map.getCameraPosition().zoom;
        clusteredZoom = zoom;
        double size = 256 * density * Math.pow(2, Math.floor(zoom));
        List<Group<T>> groups = new ArrayList<>();
        for (T item : items) {
            double[] p = world(item.getPosition(), size);
            Group<T> near = null;
            // An item joins the first group in range here, whereas maps-utils moves it to the
            // nearest cluster.
            for (Group<T> g : groups) {
                if (Math.abs(g.x - p[0]) <= 50 * density && Math.abs(g.y - p[1]) <= 50 * density) {
                    near = g;
                    break;
                }
            }
            if (near == null) {
                near = new Group<>(item.getPosition(), p[0], p[1]);
                groups.add(near);
            }
            near.items.add(item);
        }
        if (renderer != null) {
            renderer.render(new ArrayList<Cluster<T>>(groups));
        }
    }

    private static double[] world(LatLng p, double size) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, p.latitude))));
        return new double[]{(p.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    @Override
    public void onCameraIdle() {
        // Clusters change only when the zoom does.
        if (map.getCameraPosition().zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (renderer == null) {
            return false;
        }
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (renderer == null) {
            return;
        }
        Cluster<T> cluster = renderer.getCluster(marker);
        T item = renderer.getClusterItem(marker);
        if (cluster != null && clusterInfoWindowClickListener != null) {
            clusterInfoWindowClickListener.onClusterInfoWindowClick(cluster);
        } else if (item != null && itemInfoWindowClickListener != null) {
            itemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
        clusterInfoWindowClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        itemInfoWindowClickListener = listener;
    }

    private static final class Group<T extends ClusterItem> implements Cluster<T> {
        final LatLng position;
        final double x, y;
        final List<T> items = new ArrayList<>();

        Group(LatLng position, double x, double y) {
            this.position = position;
            this.x = x;
            this.y = y;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
