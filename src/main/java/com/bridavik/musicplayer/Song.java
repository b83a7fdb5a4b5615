package com.bridavik.musicplayer;

/**
 * One track of the background music playlist: its MediaStore id, file path and tags.
 */
public class Song {
    private final long id;
    private final String path;
    private final String title;
    private final String artist;
    private final String album;

    public Song(long songID, String songPath, String songTitle, String songArtist, String songAlbum) {
        id = songID;
        path = songPath;
        title = songTitle;
        artist = songArtist;
        album = songAlbum;
    }

    public long getID() { return id; }

    public String getPath() { return path; }

    public String getTitle() { return title; }

    public String getArtist() { return artist; }

    public String getAlbum() { return album; }
}
