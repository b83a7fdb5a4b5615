package com.bridavik.popdiary;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bridavik.category.AddCategory;
import com.bridavik.category.CategoryAdapter;
import com.bridavik.emotion.helper.SimpleItemTouchHelperCallback;
import com.bridavik.dialog.CustomDialog;
import com.bridavik.dialog.MusicMenuDrawer;
import com.bridavik.lib.audiovisualizer.visualizer.WaveVisualizer;
import com.bridavik.lib.calendarview.CalendarView;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.musicplayer.MediaController;
import com.bridavik.musicplayer.MusicPlaylistAdapter;
import com.bridavik.musicplayer.MusicService;
import com.bridavik.musicplayer.Song;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.sync.SyncActivity;
import com.bridavik.utils.LunarDateUtil;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.Utils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Main screen activity. It hosts the music player controls, drag-to-reorder for the playlist and
 * categories, and calendar date selection.
 */
public class POPdiary extends SyncActivity
        implements MediaController.MediaPlayerControl, MusicPlaylistAdapter.OnStartDragListener,
        CategoryAdapter.OnStartDragListener, CalendarView.OnCalendarSelectListener {

    private RelativeLayout checked_toolbar;
    private TextView checked_title;
    private ImageView checked_all;

    private int modeCategory = 0;
    private ArrayList<Category> categoryArray = new ArrayList<>();
    private ArrayList<Song> songArray = new ArrayList<>();

    private View profile_view;

    private View category_view;

    private View calendar_view;
    private View list_view;
    private MusicService musicSrv;
    private Intent playIntent;

    private boolean musicBound = false, playbackPaused = false;

    private MediaController controller;

    private ItemTouchHelper mItemTouchHelper;

    private MusicPlaylistAdapter musicAdapter;
    private ErrorView musicEmpty;
    private RecyclerView musicList;
    private ImageView navBgmIcon;
    private ImageView navBgmPause;
    private WaveVisualizer visualizer;

    /**
     * Nothing is done on view 104 or when no Sday rows exist. days starts at -100, meaning no icon
     * highlight, and holds the value from the loop when it is passed to the icon.
     */
    private void initNavSdayData() {
        if (Utils.currentView == 104)
            return;

        ArrayList<Sday> sday_array = Utils.db.getAllSday();
        if (sday_array.isEmpty())
            return;

        int days = -100;
        for (Sday sday : sday_array) {
            String lunar = sday.getSdayLunar();

            if (!TextUtils.isEmpty(lunar))
                days = lunar.startsWith("1") ? lunarSdayCount(sday)
                        : solarSdayCount(sday);
            else
                days = solarSdayCount(sday);
        }

        setNavSdayIcon(days);
    }

    /**
     * days is 0 or negative. 0 shows the star, -1..-7 the orange circle, -8..-30 the green circle,
     * and anything lower (including -100) the plus icon. Only the circles get dimen_14 padding.
     */
    public void setNavSdayIcon(int days) {
        ImageView icon = findViewById(R.id.nav_profile_dropdown);
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_14);

        if (days == 0) {
            icon.setImageResource(R.drawable.ic_star_red_a);
            icon.setPadding(0, 0, 0, 0);
        }
        else if (days >= -7) {
            icon.setImageResource(R.drawable.circle_orange01_a);
            icon.setPadding(padding, padding, padding, padding);
        }
        else if (days >= -30) {
            icon.setImageResource(R.drawable.circle_lgreen01_a);
            icon.setPadding(padding, padding, padding, padding);
        }
        else {
            icon.setImageResource(R.drawable.ic_nav_plus_s);
            icon.setPadding(0, 0, 0, 0);
        }
    }

    private int lunarSdayCount(Sday sday) {
        String[] getSdayDate = sday.getSdayDate().split("\\-");
        // The stored date is "yyyy-MM-dd". Its parts are joined into "yyyyMMdd" for toSolar, and
        // the result is parsed back in the same layout.
        String getLunarDate = getSdayDate[0] + getSdayDate[1] + getSdayDate[2];

        // The lunar flag passed to toSolar is 0 when the lunar string ends in "0", otherwise 1.
        int lunar = sday.getSdayLunar().endsWith("0") ? 0 : 1;

        // 양력
        String cnvrSlr = LunarDateUtil.toSolar(getLunarDate, lunar);
        int slrYear = Integer.parseInt(cnvrSlr.substring(0, 4));
        // Calendar months are 0-based, so 1 is subtracted.
        int slrMonth = Integer.parseInt(cnvrSlr.substring(4,6)) - 1;
        int slrDay = Integer.parseInt(cnvrSlr.substring(6,8));

        Calendar today = Calendar.getInstance();
        int currentYear = today.get(Calendar.YEAR);

        Calendar compareDate = Calendar.getInstance();
        compareDate.set(slrYear, slrMonth, slrDay);
        // Dividing epoch millis by 86400000 gives whole UTC day numbers. days is today minus the
        // target, so a date 3 days ahead gives -3 and today gives 0.
        long currentMilliseconds = today.getTimeInMillis()/86400000;
        long lunarMilliseconds = compareDate.getTimeInMillis()/86400000;
        int days = (int)(currentMilliseconds - lunarMilliseconds);

        // Once the stored lunar date has passed (days >= 0), it is converted again using this
        // year's month and day. If that has also passed (days >= 1), next year's date is used
        // instead, so a date that already came this year counts toward its next occurrence.
        if(days > -1) {
            cnvrSlr = LunarDateUtil.toSolar(currentYear + getSdayDate[1] + getSdayDate[2], lunar);
            compareDate.set(Integer.parseInt(cnvrSlr.substring(0, 4)), Integer.parseInt(cnvrSlr.substring(4,6)) - 1, Integer.parseInt(cnvrSlr.substring(6,8)));
            lunarMilliseconds = compareDate.getTimeInMillis()/86400000;
            days = (int)(currentMilliseconds - lunarMilliseconds);

            if(days <= -365) {
                cnvrSlr = LunarDateUtil.toSolar((currentYear-1) + getSdayDate[1] + getSdayDate[2], lunar);
                compareDate.set(Integer.parseInt(cnvrSlr.substring(0, 4)), Integer.parseInt(cnvrSlr.substring(4,6)) - 1, Integer.parseInt(cnvrSlr.substring(6,8)));
                lunarMilliseconds = compareDate.getTimeInMillis()/86400000;
                days = (int)(currentMilliseconds - lunarMilliseconds);
            } else if(days >= 1) {
                cnvrSlr = LunarDateUtil.toSolar((currentYear+1) + getSdayDate[1] + getSdayDate[2], lunar);
                compareDate.set(Integer.parseInt(cnvrSlr.substring(0, 4)), Integer.parseInt(cnvrSlr.substring(4,6)) - 1, Integer.parseInt(cnvrSlr.substring(6,8)));
                lunarMilliseconds = compareDate.getTimeInMillis()/86400000;
                days = (int)(currentMilliseconds - lunarMilliseconds);
            }
        }

        // Only dates from today up to 30 days ahead are kept. Anything else returns -100, the
        // "nothing near" value.
        return days <= 0 && days >= -30 ? days : -100;
    }

    /**
     * Only the month and day are used, placed in the current year. A date already past this year
     * gives a positive count and so returns -100.
     */
    private int solarSdayCount(Sday sday) {
        String[] getSdayDate = sday.getSdayDate().split("\\-");
        int slrMonth = Integer.parseInt(getSdayDate[1]) - 1;
        int slrDay = Integer.parseInt(getSdayDate[2]);

        Calendar today = Calendar.getInstance();
        Calendar compareDate = Calendar.getInstance();
        // set() keeps the current time of day, so both calendars share the same clock time before
        // the day division.
        compareDate.set(compareDate.get(Calendar.YEAR), slrMonth, slrDay);

        long currentMilliseconds = today.getTimeInMillis()/86400000;
        long lunarMilliseconds = compareDate.getTimeInMillis()/86400000;
        int days = (int)(currentMilliseconds - lunarMilliseconds);

        return days <= 0 && days >= -30 ? days : -100;
    }

    private void initMusicPlayView() {
        initSongList();
        setController();

        initUI();
    }

    private void initUI() {
        musicList.setHasFixedSize(true);
        musicList.setLayoutManager(new LinearLayoutManager(POPdiary.this));
        musicAdapter = new MusicPlaylistAdapter(POPdiary.this, POPdiary.this, songArray);
        musicList.setAdapter(musicAdapter);

        emptyMusic();

        emptyMusic();

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(musicAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(musicList);

    }

    private void emptyMusic(){
        boolean isEmpty = songArray.isEmpty();

        musicEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        musicList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public void playSong(){
        musicAdapter.playSong(musicSrv.getSongPosn());
        navPlaySong(true);
    }

    private void navPlaySong(boolean state) {
        if (state) {
            navBgmPause.setImageResource(R.drawable.ic_nav_music_pause);
            navBgmIcon.setVisibility(View.VISIBLE);

            int sessionId = musicSrv.getPlayer().getAudioSessionId();
            // The visualizer is attached only when the player reports a valid session id.
            if (sessionId != -1) {
                visualizer.setAudioSessionId(sessionId);
                visualizer.show();
            }

        } else {
            navBgmPause.setImageResource(R.drawable.ic_nav_music_play);

            if (visualizer != null)
                visualizer.hide();
        }
    }

    /**
     * Called after a manual drag. It saves the new order and resets sorting to 0, so a later
     * UpdateMusicOption does not re-sort the hand-made order.
     */
    public void itemMoveSortBy() {
        saveSongArray();

        Utils.savePrefs("musicSortBy", 0);
        musicSortBy = 0;
    }

    public void initSongList() {
        Cover cover = Utils.db.getCover(4);
        if (cover == null)
            return;

        String bg = cover.getCoverBackground();
        if (!TextUtils.isEmpty(bg)) {
            cover.setCoverMemo(bg);
            cover.setCoverBackground("");

            Utils.db.updateCover(cover);
            cover = Utils.db.getCover(4);
        }

        String path = cover.getCoverMemo();
        if (!TextUtils.isEmpty(path)) {
            String[] songArray = path.split("\u2015");
            for (String songItem : songArray) {
                // Empty segments from doubled or trailing separators are skipped.
                if (TextUtils.isEmpty(songItem))
                    continue;

                getSongList(songItem);
            }
        }
    }

    /**
     * Looks up the MediaStore row whose DATA equals the path and takes the first match. Paths with
     * no row, or any query failure, are silently left out of the list.
     */
    public void getSongList(String songPath) {
        try {
            Cursor musicCursor = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Audio.Media.DATA + " = ? ", new String[] { songPath }, null);

            if (musicCursor != null && musicCursor.moveToFirst()) {
                //get columns
                int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);

                int titleColumn = musicCursor.getColumnIndex
                        (MediaStore.Audio.Media.TITLE);

                int artistColumn = musicCursor.getColumnIndex
                        (MediaStore.Audio.Media.ARTIST);

                int albumColumn = musicCursor.getColumnIndex
                        (MediaStore.Audio.Media.ALBUM);

                long thisId = musicCursor.getLong(idColumn);

                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String thisAlbum = musicCursor.getString(albumColumn);

                songArray.add(new Song(thisId, songPath, thisTitle, thisArtist, thisAlbum));
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * If cover 4 does not exist, it is created with empty fields and read back before updating.
     * The background is cleared so initSongList will not move it over the saved memo.
     */
    public void saveSongArray() {
        Cover cover = Utils.db.getCover(4);
        if (cover == null) {
            cover = new Cover();
            cover.setId(4);
            cover.setCoverName("");
            cover.setCoverAvatar("");
            cover.setCoverBackground("");
            cover.setCoverMemo("");
            cover.setCoverMemo_02("");

            Utils.db.CreateCover(cover);
            cover = Utils.db.getCover(4);
        }

        if (cover != null) {
            // 백그라운드 이미지 경로 지우기 용
            if (!TextUtils.isEmpty(cover.getCoverBackground()))
                cover.setCoverBackground("");

            cover.setCoverMemo(getSavePathString());
            Utils.db.updateCover(cover);
        }
    }

    private String getSavePathString() {
        if (songArray.isEmpty())
            return "";

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < songArray.size(); i++) {
            Song song = songArray.get(i);
            builder.append(song.getPath());
            if (i < songArray.size() - 1)
                builder.append("\u2015");
        }
        return builder.toString();
    }

    private void UpdateMusicList() {
        initSongList();

        if (musicAdapter != null) {
            musicAdapter.swapData(songArray);
            emptyMusic();
        }
    }

    //start and bind the service when the activity starts
    @Override
    protected void onStart() {
        super.onStart();
        // playIntent is created only once, so the service is bound and started a single time. A
        // failure of startService is ignored and the binding stays.
        if(playIntent==null){
            playIntent = new Intent(this, MusicService.class);
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            try {
                startService(playIntent);
            } catch (Exception ignore) {}
        }
    }

    //toggle play/pause
    public void updatePausePlay() {
        if(isPlaying()) {
            musicSrv.stopForeground(true);
            musicAdapter.updatePausePlay(2);
            navPlaySong(false);

        } else {
            musicSrv.startForegroundService();
            musicAdapter.updatePausePlay(1);
            navPlaySong(true);
        }
    }

    //set the controller up
    private void setController(){
        // The controller is built only once, and later calls return early.
        if (controller != null)
            return;

        controller = new MediaController(POPdiary.this, false);

        //set previous and next button listeners
        controller.setPrevNextListeners(v -> playNext(), v -> playPrev());

        //set and show
        controller.setMediaPlayer(POPdiary.this);
        controller.setAnchorView(findViewById(R.id.musicPlay_view));
        controller.setEnabled(true);
    }

    //play previous
    private void playPrev(){
        musicSrv.playPrev();
        if(playbackPaused){
            setController();
            playbackPaused = false;
        }
    }

    //play next
    private void playNext(){
        musicSrv.playNext();
        if(playbackPaused){
            setController();
            playbackPaused = false;
        }
    }

    @Override
    public void start() {
        musicSrv.go();
    }

    @Override
    public void pause() {
        playbackPaused = true;
        musicSrv.pausePlayer();
    }

    /**
     * These return false or 0 until the service is bound and playing, so the controller can poll
     * before binding completes.
     */
    @Override
    public boolean isPlaying() {
        return musicSrv != null && musicBound ? musicSrv.isPng() : false;
    }

    @Override
    public int getDuration() {
        return musicSrv != null && musicBound && musicSrv.isPng() ? musicSrv.getDur() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return musicSrv != null && musicBound && musicSrv.isPng() ? musicSrv.getPosn() : 0;
    }

    @Override
    public void seekTo(int i) {
        musicSrv.seek(i);
    }

    private int tempPosition = 0;
    /**
     * In selection mode a click toggles the item. Otherwise playback needs both RECORD_AUDIO and
     * POST_NOTIFICATIONS. Without them the position is kept in tempPosition and the permissions
     * are requested with code 101, but only on API 23 and up.
     */
    public void MusicPlaylistItemClick(int position) {
        if (musicAdapter.isSelection()) {
            SongSetSelectedItemToggle(position);
        } else {
            if (PermissionUtils.hasPermission(POPdiary.this, Manifest.permission.RECORD_AUDIO)
                    && PermissionUtils.hasPermission(POPdiary.this, Manifest.permission.POST_NOTIFICATIONS)) {

                if (playbackPaused) {
                    setController();
                    playbackPaused = false;
                }
                musicSrv.setController(controller);
                musicSrv.setSong(position);
                musicSrv.playSong();

            } else {
                tempPosition = position;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.POST_NOTIFICATIONS}, 101);
                }
            }
        }
    }

    public void setSong(int position) {
        musicSrv.setSong(position);
    }

    /**
     * Playback is paused and the controller hidden before selection mode starts, with the counter
     * reset to 0.
     */
    private void SongSetSelection() {
        if (isPlaying())
            controller.pauseButtonPerformClick();

        if (controller.isShowing())
            controller.hide();

        windowVisibleAnimation(checked_toolbar, null);

        checked_all.setSelected(false);
        checked_title.setText(String.format(getString(R.string.title_63), 0));

        musicAdapter.setSelectionMode();
    }

    private void SongUnSelection() {
        windowVisibleAnimation(null, checked_toolbar);

        musicAdapter.unSelectedItemChanged();
    }

    /**
     * -1 only resets the counter and toggles nothing. When the count drops to 0, selection mode
     * ends. Select-all is checked only when every item is selected.
     */
    private void SongSetSelectedItemToggle(int position) {
        if (position == -1) {
            checked_title.setText(String.format(getString(R.string.title_63), 0));
            return;
        }

        musicAdapter.toggleSelection(position);

        final int count = musicAdapter.getSelectedCount();
        final int maxItems = musicAdapter.getItemCount();

        if (count > 0) {
            checked_title.setText(String.format(getString(R.string.title_63), count));

        } else {
            SongUnSelection();
        }

        checked_all.setSelected(maxItems == count);
    }

    private int prevViewId = -1;
    /**
     * Any id other than 101, 102 or 104 falls back to the list view.
     */
    private void OpenPrevView() {
        switch (prevViewId) {
            case 101:
                pageAnimation(category_view);
                InitCategory();
                break;

            case 102:
                pageAnimation(calendar_view);
                InitCalendar();
                break;

            case 104:
                pageAnimation(profile_view);
                InitProfile();
                break;

            default:
                pageAnimation(list_view);
                InitList();
                break;
        }
    }

    private void OpenMusicMenu() {
        final MusicMenuDrawer menuNav = new MusicMenuDrawer(POPdiary.this);
        menuNav.setOnDismissListener(dialog -> {
            // Nothing is applied when the playlist is empty. music_menu_01 enters selection mode
            // before the options are re-applied.
            if (songArray.isEmpty()) return;

            if (menuNav.getNavItemId() == R.id.music_menu_01)
                SongSetSelection();

            UpdateMusicOption();
        });

        menuNav.show();
    }

    private int musicTitle = 0, musicSortBy = 0, musicOrder = 0;
    /**
     * Cached options are compared with the preferences, and nothing happens when all three match.
     * A musicSortBy of 0 means the user's own drag order, which is never re-sorted.
     */
    public void UpdateMusicOption() {
        int utTitle = Utils.pref.getInt("musicTitle", 0);
        int utSortBy = Utils.pref.getInt("musicSortBy", 0);
        int utOrder = Utils.pref.getInt("musicOrder", 0);

        boolean isTitle = musicTitle == utTitle;
        boolean isSortBy = musicSortBy == utSortBy;
        boolean isOrder = musicOrder == utOrder;
        if (isTitle && isSortBy && isOrder)
            return;

        // The current song position is saved before the list order changes.
        musicAdapter.saveSongPosn();

        musicTitle = utTitle;
        musicSortBy = utSortBy;
        musicOrder = utOrder;

        if (musicSortBy != 0) {
            // When the sort key changed, the list is sorted ascending and reversed if musicOrder
            // is 1. When only the order changed, the list is already sorted, so reversing it is
            // enough: A,B,C becomes C,B,A.
            if (!isSortBy) {
                switch (musicSortBy) {
                    case 1:
                        Collections.sort(songArray, (lhs, rhs) -> lhs.getTitle().compareToIgnoreCase(rhs.getTitle()));
                        break;

                    case 2:
                        Collections.sort(songArray, (lhs, rhs) -> lhs.getArtist().compareToIgnoreCase(rhs.getArtist()));
                        break;

                    case 3:
                        Collections.sort(songArray, (lhs, rhs) -> lhs.getAlbum().compareToIgnoreCase(rhs.getAlbum()));
                        break;
                }

                if (musicOrder == 1)
                    Collections.reverse(songArray);

            } else if (!isOrder) {
                Collections.reverse(songArray);
            }
        }

        // The list is redrawn and saved only when the title option changed or a sort is active. A
        // change of order alone under sort 0 leaves the list as it is.
        if (!isTitle || musicSortBy != 0) {
            Utils.playLayoutAnimation(POPdiary.this, musicList, 1);
            musicAdapter.swapData(songArray, utTitle);

            saveSongArray();
        }
    }

    public void safMusicFile() {
        // Returns without opening the picker when the audio permission check fails. The picker
        // allows several audio files at once.
        if (!PermissionUtils.checkAudioPermission(POPdiary.this, 1002))
            return;

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        Utils.callActivityForResult(POPdiary.this, intent, 9222, R.anim.n_fade_in);
    }

    /**
     * 항목 그룹 클릭시 호출됨
     * @param position : 선택된 항목 위치
     * */
    public void CategoryItemClick(int position) {
        // 선택된 그룹 정보
        Category category = categoryArray.get(position);
        // Mode 1 opens the category editor, mode 2 asks to delete, and any other mode opens the
        // group list.
        switch (modeCategory) {
            case 1:
                Bundle args = new Bundle();
                args.putInt("id", category.getId());
                args.putString("title", category.getCategoryName());
                args.putString("account", category.getCategoryAccount());
                args.putString("image", category.getCategoryImage());
                args.putString("color", category.getCategoryColor());

                Intent intent = new Intent(POPdiary.this, AddCategory.class);
                intent.putExtras(args);
                Utils.callActivityForResult(POPdiary.this, intent, 9002, R.anim.slide_up_pager);

                Utils.mCategory = category;
                break;

            case 2:
                // Category 1 cannot be deleted, so only an information dialog is shown.
                if (category.getId() == 1) {
                    mCustomDialog = new CustomDialog(POPdiary.this, getString(R.string.category_20), getString(R.string.category_21),
                            getString(R.string.dialog_03), dismissClickListener);
                    mCustomDialog.show();

                } else {
                    Category category01 = Utils.db.getCategory(1);
                    String title = category01.getCategoryName();
                    String des = String.format(getString(R.string.category_15), category.getCategoryName(), title);

                    mCustomDialog = new CustomDialog(POPdiary.this, getString(R.string.category_14), des,
                            getString(R.string.dialog_05), getString(R.string.dialog_01), deleteCategoryClickListener,
                            dismissClickListener);
                    mCustomDialog.show();
                    // The category is kept in Utils.dCategory while the delete dialog is open.
                    Utils.dCategory = category;
                }
                break;

            default:
                // The category is re-read from the database and skipped if it no longer exists.
                category = Utils.db.getCategory(category.getId());
                if (category != null)
                    startGroupList(category);
        }
    }

    // 종료 다이얼로그 리스너
    private View.OnClickListener dismissClickListener = v -> {
        // The top bar animation is restored before dismissing when the menu is open.
        if (menuOpen)
            alphaUpTopAnimation();

        mCustomDialog.dismiss();
    };

}
