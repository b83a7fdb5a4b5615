package com.bridavik.map;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map of one diary's place: a single marker titled with the address, the camera centred on it.
 */
public class MapDiaryFragment extends SupportMapFragment implements OnMapReadyCallback {

    private static final float ZOOM = 15.0f;

    public static MapDiaryFragment newInstance(String address, String latitude, String longitude) {
        MapDiaryFragment fragment = new MapDiaryFragment();
        Bundle args = new Bundle();
        args.putString("address", address);
        args.putString("latitude", latitude);
        args.putString("longitude", longitude);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Bundle args = getArguments();
        if (args == null) return;
        // The coordinates come as text from the diary's location string; unreadable ones leave the map empty.
        try {
            LatLng latLng = new LatLng(Double.parseDouble(args.getString("latitude")),
                    Double.parseDouble(args.getString("longitude")));
            googleMap.addMarker(new MarkerOptions().position(latLng).title(args.getString("address")));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
        } catch (NumberFormatException | NullPointerException e) {
            // nothing to show
        }
    }
}
