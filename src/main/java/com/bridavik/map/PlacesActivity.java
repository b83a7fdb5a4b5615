/*
 * Lets the user pick a place on a Google map and returns it to the screen that opened this one.
 * The map starts at the address and coordinates passed as extras. Tapping the map, a Places
 * Autocomplete search or the device's last known location then moves the marker. A geocoded tap or
 * a search result opens the PlacesConfirmAddress dialog after a delay. Confirming there writes
 * addressStr, latitude and longitude back into the launching intent with RESULT_OK and finishes.
 * Map taps and the search and my-location buttons are wired only once location permission is
 * granted. Back finishes without setting a result.
 */
package com.bridavik.map;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;
import java.util.Locale;

public class PlacesActivity extends BaseActivity implements OnMapReadyCallback, PlacesConfirmAddress.DialogListener {

    private GoogleMap mMap;
    private boolean mLocationPermissionGranted;
    private FusedLocationProviderClient mFusedLocationProviderClient;

    /**
     * Permission request code, matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 9000;
    private static final int DEFAULT_ZOOM = 16;

    private String addressStr;
    private double latitude = -100;
    private double longitude = -200;

    /**
     * Request code of the Autocomplete screen, matched in onActivityResult.
     */
    private static final int REQUEST_PLACE_PICKER = 9001;

    // The confirm dialog's commit held back while the screen had saved its state; onResume runs it.
    private Runnable pendingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_places_activity);
        ThemeUtils.themeStatusBarColor(this);
        ThemeUtils.photoMaskVisibility(findViewById(R.id.map_mask));

        Intent intent = getIntent();
        // These extra keys are the ones onFinishDialog writes back, so the caller sends and
        // receives the same names. Missing coordinates fall back to the defaults given here.
        addressStr = intent.getStringExtra("addressStr");
        latitude = intent.getDoubleExtra("latitude", 37.5449546);
        longitude = intent.getDoubleExtra("longitude", 126.9647997);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously, so mMap stays null until onMapReady runs.
        mapFragment.getMapAsync(this);
        // The Places SDK must be initialised before searchPlace builds its Autocomplete intent.
        Places.initialize(this, getString(R.string.google_api_key_release));
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        backPressedCallback();
    }

    /**
     * Centres on the starting point at DEFAULT_ZOOM with a marker titled addressStr, then checks
     * permission. Listeners are attached only after that check passes, so nothing on the map
     * responds before the map is ready.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setMaxZoomPreference(19);

        LatLng latLng = new LatLng(latitude, longitude);
        MarkerOptions mMarkerOptions = new MarkerOptions();
        mMarkerOptions.position(latLng);
        mMarkerOptions.title(addressStr);

        mMap.clear();
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM);
        mMap.animateCamera(update);
        mMap.addMarker(mMarkerOptions);
        getLocationPermission();
    }

    /**
     * Can run more than once, from onMapReady, currentLocation and the permission result; each
     * call simply replaces the same three listeners.
     */
    private void startMap() {
        mMap.setOnMapClickListener(this::updateMarker);

        findViewById(R.id.places_search).setOnClickListener(v -> searchPlace());

        findViewById(R.id.my_location).setOnClickListener(v -> currentLocation());
    }

    /**
     * The camera keeps the user's current zoom instead of resetting to DEFAULT_ZOOM. The title is
     * geocoded before the map is cleared.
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

    /**
     * Reverse-geocodes one result. Besides returning the address line, a successful lookup also
     * schedules the confirm dialog, so each tap that geocodes opens it.
     */
    private String getAddress(LatLng latLng) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String address;

        try {
            List<Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);

            // An empty result list throws here and lands in the catch, like a geocoder I/O
            // failure.
            Address addressResult = addressList.get(0);

            address = addressResult.getAddressLine(0);
            showDialogFragment(address, latLng.latitude, latLng.longitude);

        } catch (Exception e) {
            // On any failure the marker gets the fallback string title and no confirm dialog is
            // shown.
            address = getString(R.string.map_22);
        }

        return address;
    }

    private void showDialogFragment(String address, double lat, double longitude) {
        // Shown 1.5 s later, or when the screen resumes if it has stopped by then. Any fragment
        // already tagged "dialog" is removed first, so only one confirm dialog exists; the back
        // stack entry lets Back close it.
        new Handler().postDelayed(() -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            PlacesConfirmAddress newFragment = new PlacesConfirmAddress();

            Bundle args = new Bundle();
            args.putString("address", address);
            args.putDouble("lat", lat);
            args.putDouble("long", longitude);
            newFragment.setArguments(args);

            newFragment.setDialogListener(this);
            // Only one deferred dialog is held; a later one made while state is still saved
            // replaces the earlier.
            if (fragmentManager.isStateSaved()) pendingDialog = () -> newFragment.show(ft, "dialog");
            else newFragment.show(ft, "dialog");

        }, 1500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the deferred dialog at most once; it is cleared right after.
        if (pendingDialog != null) pendingDialog.run();
        pendingDialog = null;
    }

    /**
     * Reuses the launching intent, overwriting the same keys read in onCreate, so the caller gets
     * the confirmed place under names it already knows.
     */
    @Override
    public void onFinishDialog(String addressStr, double latitude, double longitude) {
        Intent intent = getIntent();
        intent.putExtra("addressStr", addressStr);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void currentLocation() {
        // Guards against taps before onMapReady has set mMap.
        if (mMap == null) {    // 맵에 지도 정보가 선언되었는지 체크
            return;
        }

        if (mLocationPermissionGranted) {  // 현재 위치 접근 권한 있음
            getDeviceLocation();
        } else {    // 권한 없음
            // Without permission, this only runs the permission check again; the location is not
            // fetched in this call.
            getLocationPermission();
        }
    }

    private void getDeviceLocation() {
        try {
            if (mLocationPermissionGranted) {
                // getLastLocation can yield null when no cached fix exists; that case shows a
                // toast and leaves the marker where it is. The listener is bound to this activity,
                // so it is dropped when the activity stops.
                mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, location -> {
                    if (location != null) {
                        updateMarker(new LatLng(location.getLatitude(), location.getLongitude()));
                    } else {
                        Utils.showToast(this, getString(R.string.map_10));
                    }
                });
            }
        } catch (Exception e) {
            // Any exception thrown while starting the request shows this toast instead.
            Utils.showToast(this, getString(R.string.map_08));
        }
    }

    private void searchPlace() {
        PlacesFieldSelector fieldSelector = new PlacesFieldSelector();

        // Opens a full-screen Autocomplete search asking for the fields PlacesFieldSelector lists.
        // The result comes back in onActivityResult under REQUEST_PLACE_PICKER.
        Intent fields = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fieldSelector.getAllFields()).build(this);

        Utils.callActivityForResult(this, fields, REQUEST_PLACE_PICKER, R.anim.slide_up_pager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled searches and other request codes are ignored, leaving the marker unchanged.
        if (requestCode == REQUEST_PLACE_PICKER && resultCode == RESULT_OK) {
            if (data != null) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                // The search result replaces the stored address and coordinates. The title joins
                // place name and address with " / ", and this string is also what the confirm
                // dialog shows.
                addressStr = place.getName() + " / " + place.getAddress();
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;

                LatLng placeLatLng = new LatLng(latitude, longitude);
                mMap.clear();
                mMap.addMarker(new MarkerOptions().position(placeLatLng).title(addressStr));
                // Jumps straight to the place at DEFAULT_ZOOM, unlike map taps, which animate and
                // keep the current zoom.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(placeLatLng, DEFAULT_ZOOM));
                showDialogFragment(addressStr, latitude, longitude);
            }
        }
    }

    private void getLocationPermission() {
        // Reset first so the flag reflects only this check's outcome.
        mLocationPermissionGranted = false;
        if (PermissionUtils.checkLocationPermission(this, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION)) {  //위치 접근 권한 있음
            mLocationPermissionGranted = true;
            startMap();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any other request code leaves the flag false. Listeners already attached by an earlier
        // startMap stay in place.
        mLocationPermissionGranted = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                    startMap();
                }
                break;
            }
        }
    }

    private void backPressedCallback() {
        // Back just finishes; no result is set, so the caller receives the default cancelled
        // result.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }
}
