/*
 * A dialog that shows a proposed address on a small embedded map and lets the user accept or
 * reject it. It reads the address and coordinates from arguments written by
 * PlacesActivity.showDialogFragment under the keys "address", "lat" and "long". Tapping its map
 * reverse-geocodes the point and, on success, replaces the address text and coordinates. The
 * positive button reports the current values through DialogListener. Both buttons, and cancelling,
 * remove the nested map fragment.
 */
package com.bridavik.map;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

public class PlacesConfirmAddress extends DialogFragment implements OnMapReadyCallback {

    private SupportMapFragment mapFragment;
    private GoogleMap mMap;
    private String addressStr;
    private Double latitude, longitude;
    private TextView myAddress;
    private DialogListener dialogListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before the fragment is created, or getArguments returns null. A
        // missing coordinate key reads as 0.0.
        addressStr = getArguments().getString("address");
        latitude = getArguments().getDouble("lat");
        longitude = getArguments().getDouble("long");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myInflatedView = inflater.inflate(R.layout.map_places_confirm_address, container, false);

        myAddress = myInflatedView.findViewById(R.id.myAddress);
        TextView positive = myInflatedView.findViewById(R.id.positive);
        TextView negative = myInflatedView.findViewById(R.id.negative);

        positive.setText(getString(R.string.map_21));
        negative.setText(getString(R.string.map_20));

        // The map is nested in the dialog layout, so it is looked up through the child fragment
        // manager. onMapReady fills in the address text later.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mMap);
        mapFragment.getMapAsync(this);

        ThemeUtils.photoMaskVisibility(myInflatedView.findViewById(R.id.map_mask));

        // Sends whatever address and coordinates are current, including a point chosen by tapping
        // inside this dialog. It does nothing if no listener was set.
        positive.setOnClickListener(v -> {
            if (dialogListener != null) {
                dialogListener.onFinishDialog(addressStr, latitude, longitude);
            }
            removeFragment();
            dismiss();
        });

        negative.setOnClickListener(v -> {
            removeFragment();
            dismiss();
        });

        return myInflatedView;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        removeFragment();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fixes the width at 328 dp converted to pixels and lets the height wrap. The transparent
        // window background lets the layout's own background show.
        getDialog().getWindow().setLayout(Utils.dp2px(328), ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimationZoomOn);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The address text is filled only once the map is ready, not in onCreateView.
        myAddress.setText(addressStr);

        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.setMaxZoomPreference(19);

        MarkerOptions mMarkerOptions = new MarkerOptions();
        mMarkerOptions.position(new LatLng(latitude, longitude));
        mMarkerOptions.title(addressStr);

        mMap.clear();
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
        mMap.animateCamera(update);
        mMap.addMarker(mMarkerOptions);

        // Tapping is enabled only after the initial marker is placed, so taps always act on a
        // loaded map.
        mMap.setOnMapClickListener(this::updateMarker);
    }

    /**
     * Keeps the current zoom. When geocoding succeeds, getAddress updates the fields the positive
     * button reports.
     */
    private void updateMarker(LatLng latLng) {
        MarkerOptions marker = new MarkerOptions();
        marker.position(latLng);
        marker.title(getAddress(latLng));

        mMap.clear();
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, mMap.getCameraPosition().zoom);
        mMap.animateCamera(update);
        mMap.addMarker(marker);
    }

    private String getAddress(LatLng latLng) {
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            // The coordinates are updated only after geocoding succeeds, so on failure the previous
            // point is kept with the previous addressStr.
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            Address addressResult = addresses.get(0);

            addressStr = addressResult.getAddressLine(0);
            latitude = latLng.latitude;
            longitude = latLng.longitude;
            myAddress.setText(addressStr);
            return addressStr;
        } catch (Exception e) {
            return getString(R.string.map_22);
        }
    }

    /**
     * Takes the nested map fragment out of the child fragment manager. Each button does this
     * before dismiss, and onCancel does it too.
     */
    private void removeFragment() {
        getChildFragmentManager().beginTransaction().remove(mapFragment).commit();
    }

    /**
     * Implemented by the host to receive the confirmed address and coordinates; PlacesActivity
     * uses it to return its result.
     */
    public interface DialogListener {
        void onFinishDialog(String addressStr, double latitude, double longitude);
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }
}
