// Stand-in for the Play services map (no tiles are drawn): keeps its markers and camera, draws them, reports taps
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions use the Web Mercator projection of the real map: the world is 256 dp wide at zoom 0 and
 * doubles with each zoom level. A drag pans the camera; a tap on a marker or on the map is reported.
 */
public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final MapView view;
    private final float density;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private float maxZoom = 21;
    private Marker selected;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(Context context) {
        view = new MapView(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    View getView() {
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
        setCamera(target, zoom);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker[] holder = new Marker[1];
        holder[0] = new Marker(options, () -> {
            markers.remove(holder[0]);
            if (selected == holder[0]) {
                selected = null;
            }
            view.invalidate();
        });
        markers.add(holder[0]);
        view.invalidate();
        return holder[0];
    }

    public void clear() {
        markers.clear();
        selected = null;
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            // Like the real map, fitting bounds with padding needs the map's size.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            LatLngBounds b = update.bounds;
            double spanX = Math.max(worldX(b.northeast.longitude, 0) - worldX(b.southwest.longitude, 0), 1e-9);
            double spanY = Math.max(worldY(b.southwest.latitude, 0) - worldY(b.northeast.latitude, 0), 1e-9);
            double fitX = (view.getWidth() - 2.0 * update.padding) / spanX;
            double fitY = (view.getHeight() - 2.0 * update.padding) / spanY;
            setCamera(b.getCenter(), (float) (Math.log(Math.max(Math.min(fitX, fitY), 1e-9)) / Math.log(2)));
        } else if (update.target != null) {
            setCamera(update.target, update.zoom);
        } else {
            setCamera(target, zoom + update.zoomBy);
        }
        // Runs at once inside moveCamera, and so inside animateCamera too; the real map reports
        // idle later, once the movement has finished.
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    /** The move is made at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    private void setCamera(LatLng newTarget, float newZoom) {
        target = newTarget;
        zoom = Math.max(0, Math.min(maxZoom, newZoom));
        view.invalidate();
    }

    // World pixel coordinates at the given zoom.
    private double worldX(double longitude, float z) {
        return (longitude + 180) / 360 * 256 * density * Math.pow(2, z);
    }

    private double worldY(double latitude, float z) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * density * Math.pow(2, z);
    }

    private float screenX(LatLng p) {
        return (float) (worldX(p.longitude, zoom) - worldX(target.longitude, zoom) + view.getWidth() / 2.0);
    }

    private float screenY(LatLng p) {
        return (float) (worldY(p.latitude, zoom) - worldY(target.latitude, zoom) + view.getHeight() / 2.0);
    }

    private LatLng fromScreen(float x, float y) {
        double size = 256 * density * Math.pow(2, zoom);
        double wx = worldX(target.longitude, zoom) + x - view.getWidth() / 2.0;
        double wy = worldY(target.latitude, zoom) + y - view.getHeight() / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
        return new LatLng(lat, wx / size * 360 - 180);
    }

    // Screen rectangle of a marker: its image, or a 24 dp pin, anchored at the bottom centre.
    private RectF markerRect(Marker m) {
        Bitmap icon = m.getIcon() != null ? m.getIcon().getBitmap() : null;
        float w = icon != null ? icon.getWidth() : 24 * density;
        float h = icon != null ? icon.getHeight() : 24 * density;
        float x = screenX(m.getPosition()), y = screenY(m.getPosition());
        return new RectF(x - w / 2, y - h, x + w / 2, y);
    }

    private RectF infoRect(Marker m, Paint text) {
        RectF r = markerRect(m);
        float w = text.measureText(m.getTitle()) + 16 * density;
        float h = text.getTextSize() + 12 * density;
        return new RectF(r.centerX() - w / 2, r.top - h - 4 * density, r.centerX() + w / 2, r.top - 4 * density);
    }

    private RectF zoomRect(boolean in) {
        float s = 40 * density, m = 8 * density;
        float bottom = view.getHeight() - m - (in ? s : 0);
        return new RectF(view.getWidth() - m - s, bottom - s, view.getWidth() - m, bottom);
    }

    private void onTap(float x, float y) {
        Paint text = view.text;
        if (uiSettings.zoomControls && (zoomRect(true).contains(x, y) || zoomRect(false).contains(x, y))) {
            moveCamera(zoomRect(true).contains(x, y) ? CameraUpdateFactory.zoomIn() : CameraUpdateFactory.zoomOut());
            return;
        }
        if (selected != null && selected.getTitle() != null && infoRect(selected, text).contains(x, y)) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(selected);
            }
            return;
        }
        // The topmost (last added) marker under the tap wins.
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (markerRect(m).contains(x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
                    // Default behaviour: centre on the marker and open its info window.
                    selected = markers.contains(m) ? m : null;
                    moveCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(), zoom));
                }
                return;
            }
        }
        selected = null;
        view.invalidate();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    private class MapView extends View {
        final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float downX, downY, lastX, lastY;
        private boolean dragging;

        MapView(Context context) {
            super(context);
            text.setTextSize(14 * context.getResources().getDisplayMetrics().density);
            text.setColor(Color.BLACK);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(0xE8, 0xEC, 0xE0));
            // Lines every 10 degrees of latitude and longitude.
            paint.setColor(Color.rgb(0xC8, 0xD0, 0xC0));
            paint.setStrokeWidth(density);
            for (int d = -180; d <= 180; d += 10) {
                float x = screenX(new LatLng(0, d == 180 ? 179.9999 : d));
                canvas.drawLine(x, 0, x, getHeight(), paint);
                if (d > -90 && d < 90) {
                    float y = screenY(new LatLng(d, 0));
                    canvas.drawLine(0, y, getWidth(), y, paint);
                }
            }
            for (Marker m : markers) {
                RectF r = markerRect(m);
                if (m.getIcon() != null && m.getIcon().getBitmap() != null) {
                    canvas.drawBitmap(m.getIcon().getBitmap(), r.left, r.top, null);
                } else {
                    paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
                    canvas.drawCircle(r.centerX(), r.top + r.width() / 2, r.width() / 2, paint);
                    canvas.drawLine(r.centerX(), r.top + r.width() / 2, r.centerX(), r.bottom, paint);
                }
            }
            if (selected != null && selected.getTitle() != null) {
                RectF r = infoRect(selected, text);
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(r, 4 * density, 4 * density, paint);
                canvas.drawText(selected.getTitle(), r.left + 8 * density, r.bottom - 6 * density - text.descent(), text);
            }
            if (uiSettings.zoomControls) {
                for (boolean in : new boolean[]{true, false}) {
                    RectF r = zoomRect(in);
                    paint.setColor(Color.WHITE);
                    canvas.drawRect(r, paint);
                    String label = in ? "+" : "\u2212";
                    canvas.drawText(label, r.centerX() - text.measureText(label) / 2, r.centerY() + text.getTextSize() / 3, text);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = e.getX();
                    downY = lastY = e.getY();
                    dragging = false;
                    return true;
                // Only a one-finger drag is handled: there is no pinch or double-tap zoom, fling,
                // tilt or rotation as on the real map.
                case MotionEvent.ACTION_MOVE:
                    if (Math.hypot(e.getX() - downX, e.getY() - downY) > 8 * density) {
                        dragging = true;
                    }
                    if (dragging) {
                        LatLng center = fromScreen(getWidth() / 2f - (e.getX() - lastX), getHeight() / 2f - (e.getY() - lastY));
                        setCamera(center, zoom);
                        lastX = e.getX();
                        lastY = e.getY();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        if (cameraIdleListener != null) {
                            cameraIdleListener.onCameraIdle();
                        }
                    } else {
                        onTap(e.getX(), e.getY());
                    }
                    return true;
                default:
                    return super.onTouchEvent(e);
            }
        }
    }
}
