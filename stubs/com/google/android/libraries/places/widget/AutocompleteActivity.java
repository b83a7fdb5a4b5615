// Stand-in for the Places SDK's autocomplete screen: the user types a place, Android's Geocoder finds it
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Typing a name (or "latitude, longitude") and pressing the keyboard's search key lists up to five
 * matches; tapping one returns RESULT_OK with its name, address line and position. Back returns
 * RESULT_CANCELED.
 */
public class AutocompleteActivity extends Activity {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Address> found = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setHint("Search");
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Searches only on the search key, where the real widget suggests places as the user
        // types.
        query.setOnEditorActionListener((TextView v, int actionId, android.view.KeyEvent event) -> {
            search(v.getText().toString().trim());
            return true;
        });
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> choose(found.get(position)));
        layout.addView(query);
        layout.addView(list);
        setContentView(layout);
    }

    private void search(String text) {
        if (text.isEmpty()) {
            return;
        }
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(text, 5, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    runOnUiThread(() -> show(text, addresses));
                }

                @Override
                public void onError(String errorMessage) {
                    // A failed lookup just shows no matches; the activity never finishes with
                    // RESULT_ERROR as the real one can.
                    runOnUiThread(() -> show(text, null));
                }
            });
            return;
        }
        executor.execute(() -> {
            List<Address> result;
            try {
                result = geocoder.getFromLocationName(text, 5);
            } catch (Exception e) {
                result = null;
            }
            List<Address> addresses = result;
            runOnUiThread(() -> show(text, addresses));
        });
    }

    private void show(String text, List<Address> result) {
        List<Address> addresses = result != null ? new ArrayList<>(result) : new ArrayList<>();
        Matcher latLng = Pattern.compile("(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)").matcher(text);
        if (addresses.isEmpty() && latLng.matches()) {
            // Typed coordinates are a place of their own when the geocoder knows nothing there.
            Address typed = new Address(Locale.getDefault());
            typed.setLatitude(Double.parseDouble(latLng.group(1)));
            typed.setLongitude(Double.parseDouble(latLng.group(2)));
            typed.setAddressLine(0, text);
            addresses.add(typed);
        }
        found.clear();
        adapter.clear();
        for (Address a : addresses) {
            if (a.hasLatitude() && a.hasLongitude()) {
                found.add(a);
                adapter.add(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : name(a, text));
            }
        }
    }

    private String name(Address a, String typed) {
        return a.getFeatureName() != null ? a.getFeatureName() : typed;
    }

    private void choose(Address a) {
        String typed = query.getText().toString().trim();
        String address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : name(a, typed);
        Intent data = new Intent()
                .putExtra(Autocomplete.NAME, name(a, typed))
                .putExtra(Autocomplete.ADDRESS, address)
                .putExtra(Autocomplete.LAT, a.getLatitude())
                .putExtra(Autocomplete.LNG, a.getLongitude());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }
}
