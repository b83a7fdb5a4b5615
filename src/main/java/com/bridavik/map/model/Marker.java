package com.bridavik.map.model;

import android.graphics.Bitmap;

import com.bridavik.sqlite.table.Diary;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One diary on the map: where it was written, the address shown in the panel and the photo
 * drawn in its marker.
 */
public class Marker implements ClusterItem {
    private final Diary diary;
    private final String addressStr;
    private final LatLng position;
    private final Bitmap photo;

    public Marker(Diary diary, String addressStr, LatLng position, Bitmap photo) {
        this.diary = diary;
        this.addressStr = addressStr;
        this.position = position;
        this.photo = photo;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return addressStr;
    }

    public Diary getDiary() {
        return diary;
    }

    public String getAddressStr() {
        return addressStr;
    }

    public Bitmap getPhoto() {
        return photo;
    }
}
