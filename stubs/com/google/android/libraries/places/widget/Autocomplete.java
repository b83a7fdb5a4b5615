// Stand-in for the Places SDK's autocomplete: the intent that opens AutocompleteActivity and the place it returns
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    static final String NAME = "place_name", ADDRESS = "place_address", LAT = "place_lat", LNG = "place_lng";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra(NAME), intent.getStringExtra(ADDRESS),
                new LatLng(intent.getDoubleExtra(LAT, 0), intent.getDoubleExtra(LNG, 0)));
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;

        /**
         * placeFields is ignored: the result always carries name, address and position, never an
         * ID.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> placeFields) {
            this.mode = mode;
        }

        public Intent build(Context context) {
            if (!Places.isInitialized()) {
                throw new IllegalStateException("Places must be initialized first.");
            }
            return new Intent(context, AutocompleteActivity.class).putExtra("mode", mode.name());
        }
    }
}
