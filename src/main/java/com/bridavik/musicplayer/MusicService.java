package com.bridavik.musicplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Plays the background music playlist with one MediaPlayer. POPdiary binds to it through
 * MusicBinder, hands over the playlist and drives it; while a song plays the service runs in the
 * foreground with a notification that opens POPdiary.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private static final int NOTIFY_ID = 1;
    private static final String CHANNEL_ID = "music";

    private final IBinder musicBind = new MusicBinder();
    private final Random rand = new Random();
    private MediaPlayer player;
    private ArrayList<Song> songs = new ArrayList<>();
    private int songPosn = 0;
    private long songId = 0;
    private String songTitle = "";
    private boolean shuffle = false;
    private MediaController controller;

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        player.release();
        super.onDestroy();
    }

    public void setList(ArrayList<Song> theSongs) {
        songs = theSongs;
    }

    public void setSong(int songIndex) {
        songPosn = songIndex;
    }

    public void setController(MediaController controller) {
        this.controller = controller;
    }

    /**
     * Loads the song at the current position; it starts once prepared. A file that can't be read
     * leaves the player idle.
     */
    public void playSong() {
        if (songPosn < 0 || songPosn >= songs.size()) return;
        player.reset();
        Song song = songs.get(songPosn);
        songId = song.getID();
        songTitle = song.getTitle();
        try {
            player.setDataSource(song.getPath());
            player.prepareAsync();
        } catch (Exception e) {
            player.reset();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        startForegroundService();
        if (controller != null) controller.show(0);
        // POPdiary marks the playing row and shows the pause button
        if (POPdiary.POPActivity instanceof POPdiary) ((POPdiary) POPdiary.POPActivity).playSong();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A player that never got going reports completion at position 0: that is no song to follow
        if (mp.getCurrentPosition() > 0) {
            mp.reset();
            playNext();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.reset();
        return false;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public int getSongPosn() {
        return songPosn;
    }

    public long getSongId() {
        return songId;
    }

    public int getPosn() {
        return player.getCurrentPosition();
    }

    public int getDur() {
        return player.getDuration();
    }

    public boolean isPng() {
        return player.isPlaying();
    }

    public void pausePlayer() {
        player.pause();
    }

    public void seek(int posn) {
        player.seekTo(posn);
    }

    public void go() {
        player.start();
    }

    public void playPrev() {
        if (songs.isEmpty()) return;
        songPosn--;
        if (songPosn < 0) songPosn = songs.size() - 1;
        playSong();
    }

    /**
     * In shuffle the next song is any other one of the list, else the following one, wrapping
     * round to the first.
     */
    public void playNext() {
        if (songs.isEmpty()) return;
        if (shuffle && songs.size() > 1) {
            int newSong = songPosn;
            while (newSong == songPosn) {
                newSong = rand.nextInt(songs.size());
            }
            songPosn = newSong;
        } else {
            songPosn++;
            if (songPosn >= songs.size()) songPosn = 0;
        }
        playSong();
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public void toggleShuffle() {
        shuffle = !shuffle;
    }

    /**
     * Runs the service in the foreground with a notification naming the song.
     */
    public void startForegroundService() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.music_002), NotificationManager.IMPORTANCE_LOW));
        }

        Intent intent = new Intent(this, POPdiary.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_nav_music_play)
                .setContentTitle(getString(R.string.music_002))
                .setContentText(songTitle)
                .setTicker(songTitle)
                .setContentIntent(pending)
                .setOngoing(true)
                .build();
        startForeground(NOTIFY_ID, notification);
    }
}
