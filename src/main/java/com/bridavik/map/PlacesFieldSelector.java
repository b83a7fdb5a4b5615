package com.bridavik.map;

import com.google.android.libraries.places.api.model.Place;

import java.util.Arrays;
import java.util.List;

/**
 * The place details the search screen is asked to return: every field, of which the picker
 * reads the name, the address and the position.
 */
public class PlacesFieldSelector {

    public List<Place.Field> getAllFields() {
        return Arrays.asList(Place.Field.values());
    }
}
