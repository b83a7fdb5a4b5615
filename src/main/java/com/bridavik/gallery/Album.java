package com.bridavik.gallery;

import java.util.ArrayList;

/**
 * A folder of pictures. isSelected marks it in the action mode, isExclude marks it as left out.
 */
public class Album {
    private final String albumName;
    private final ArrayList<Image> images;
    public boolean isSelected;
    public boolean isExclude;

    public Album(String albumName, ArrayList<Image> images) {
        this.albumName = albumName;
        this.images = images;
    }

    public String getAlbumName() {
        return albumName;
    }

    public ArrayList<Image> getImages() {
        return images;
    }
}
