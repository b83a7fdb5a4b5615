package com.bridavik.gallery;

/**
 * One picture on the device; isSelected is set while it is among the picked pictures.
 */
public class Image {
    private final long id;
    private final String name;
    private final String path;
    private final String album;
    public boolean isSelected;

    public Image(long id, String name, String path, String album, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.album = album;
        this.isSelected = isSelected;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getAlbum() {
        return album;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
