/*
 * The place, the snapshot file and the zoom size are only stored here, for others to set and read.
 */
package com.bridavik.lib.richeditor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A map snapshot in the editor with the place it shows, its image file and its zoom size.
 */
public class DataMapView extends AppCompatImageView {
    /**
     * Null until its setter is called, like mapPath.
     */
    private String locationStr;
    private String mapPath;
    /**
     * 0 until setMapSize is called.
     */
    private int mapSize;

    public DataMapView(Context context) {
        super(context);
    }

    public DataMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getLocationStr() {
        return locationStr;
    }

    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
    }

    public String getMapPath() {
        return mapPath;
    }

    public void setMapPath(String mapPath) {
        this.mapPath = mapPath;
    }

    public int getMapSize() {
        return mapSize;
    }

    public void setMapSize(int mapSize) {
        this.mapSize = mapSize;
    }
}
