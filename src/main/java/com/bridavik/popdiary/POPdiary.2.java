package com.bridavik.popdiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.bridavik.calendar.YearCalendarActivity;
import com.bridavik.category.AddCategory;
import com.bridavik.category.CategoryAdapter;
import com.bridavik.emotion.helper.SimpleItemTouchHelperCallback;
import com.bridavik.dialog.MonthPicker;
import com.bridavik.dialog.SDialog;
import com.bridavik.lib.calendarview.CalendarView;
import com.bridavik.list.DiaryAdapter;
import com.bridavik.list.GridAdapter;
import com.bridavik.list.pinnedheader.PinnedHeaderGridView;
import com.bridavik.list.pinnedheader.PinnedHeaderListView;
import com.bridavik.musicplayer.MediaController;
import com.bridavik.musicplayer.MusicPlaylistAdapter;
import com.bridavik.musicplayer.MusicService;
import com.bridavik.sqlite.helper.DiaryDBHelper;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sync.NetworkUtils;
import com.bridavik.sync.SyncActivity;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Main screen hosting the drawer pages, keyed by Utils.currentView: 101 category, 102 calendar,
 * 103 list, 104 profile, 105 music. Most page refreshes are deferred through the isNeedUpdate
 * flags until the page is next opened from the drawer.
 */
public class POPdiary extends SyncActivity implements MediaController.MediaPlayerControl,
        MusicPlaylistAdapter.OnStartDragListener, CategoryAdapter.OnStartDragListener, CalendarView.OnCalendarSelectListener {

    public static Activity POPActivity;

    // Main
    public DrawerLayout activityMain;
    private FrameLayout appbar_layout;
    private RelativeLayout action_toolbar, calendar_toolbar;
    private View front_layout, profile_view, category_view, calendar_view, list_view, musicPlay_view;
    private ImageView action_nav, action_item_01, action_item_02, action_menu, checked_tag;
    private TextView action_title, category_count, list_date, list_currentMonth, calendarYear;

    // Category
    private ArrayList<Category> categoryArray = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    private RecyclerView categoryList;
    private int modeCategory;
    private SDialog sDialog;
    private ItemTouchHelper mItemTouchHelper;

    // List
    private ArrayList<Diary> diaryArray = new ArrayList<>();
    private DiaryAdapter diaryAdapter;
    private GridAdapter gridAdapter;
    private PinnedHeaderListView diaryList;
    private PinnedHeaderGridView gridView;
    private ArrayList<Integer> multipleCategoryIDs = new ArrayList<>();

    // Calendar
    CalendarView mCalendarView;
    private int mYear, mMonth;
    private ViewPager pPager;
    private MonthPicker mMonthPicker;
    public boolean isSplitMode = false;

    // MediaPlayer
    private MusicService musicSrv;

    // Theme
    private boolean isDarkTheme;
    /**
     * -1 means no drawer item was picked.
     */
    private int navItemId = -1;
    private int prevViewId = -1;
    private boolean menuOpen = false;
    /**
     * Chooses what alphaUpTopAnimation does after a menu item. menuItemClick sets it.
     */
    private int upTopNo = 0;
    private boolean isSelectedShuffle = false;
    /**
     * Starts from the global Utils.isReverseOrder and is flipped by the list page's sort icon.
     */
    private boolean isReverseList = Utils.isReverseOrder;
    private boolean isGridMode = false;
    private boolean isGridVideo = false;
    public boolean isUpdateDate = false;
    private boolean isNeedUpdateProfile = false;
    private boolean isNeedUpdateCategory = false;
    private boolean isNeedUpdateList = false;
    private boolean isNeedUpdateChildList = false;
    private boolean isNeedUpdateCalendar = false;

    private boolean isMonthly;

    /**
     * Always returns false, so the touch still reaches the views underneath. Only ACTION_DOWN
     * closes the open menu, and clickInterval throttles repeats.
     */
    private View.OnTouchListener outsideListener = (v, event) -> {
        if (!Utils.clickInterval()) return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (menuOpen) upTopAnimation();
        }

        return false;
    };

    private View.OnClickListener cancelMonthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // close month picker
            mMonthPicker.dismiss();
        }
    };

    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            // Reset so that closing the drawer without picking an item matches no case.
            navItemId = -1;
            showHideKeyboard(false);
        }

        // Page switching waits until the drawer has fully closed. Each case does nothing if its
        // page is already showing. Where a dirty flag is set, the refresh runs before
        // pageAnimation so the page slides in with current data.
        @Override
        public void onDrawerClosed(View drawerView) {
            // open the page chosen in the navigation drawer
            switch (navItemId) {
                case R.id.nav_bgm_icon:
                    if (Utils.currentView != 105) {
                        closedDrawerCheck();
                        // Remembers the page being left, so the back icon on the music page can
                        // return to it through OpenPrevView.
                        prevViewId = Utils.currentView;
                        pageAnimation(musicPlay_view);
                        InitMusicPlay();
                    }
                    break;
                case R.id.nav_calendar:
                    if (Utils.currentView != 102) {
                        closedDrawerCheck();
                        if (isNeedUpdateCalendar) updateCalendar();
                        pageAnimation(calendar_view);
                        InitCalendar();
                    }
                    break;
                case R.id.nav_calendar_child_01:
                    // In sub-mode entries, the mode switch runs even when the calendar page is
                    // already showing. Only an arrival from another page animates in and calls
                    // InitCalendar.
                    if (Utils.currentView == 102 && !isSplitMode) break;
                    closedDrawerCheck();
                    ViewCalendar();
                    if (Utils.currentView != 102) {
                        pageAnimation(calendar_view);
                        InitCalendar();
                    }
                    break;
                case R.id.nav_calendar_child_02:
                    if (Utils.currentView == 102 && isSplitMode) break;
                    closedDrawerCheck();
                    ViewSplit();
                    if (Utils.currentView != 102) {
                        pageAnimation(calendar_view);
                        InitCalendar();
                    }
                    break;
                case R.id.nav_category:
                    if (Utils.currentView != 101) {
                        closedDrawerCheck();
                        if (isNeedUpdateCategory) UpdateCategory();
                        pageAnimation(category_view);
                        InitCategory();
                    }
                    break;
                case R.id.nav_list:
                    if (Utils.currentView != 103) {
                        closedDrawerCheck();
                        if (isNeedUpdateList) UpdateListView();
                        pageAnimation(list_view);
                        InitList();
                    }
                    break;
                case R.id.nav_list_child_01: // List
                    // isGridMode is set before the refresh and InitList so they build the chosen
                    // view. If the list page is already showing, the two views crossfade instead
                    // of the page transitioning.
                    if (Utils.currentView == 103 && !isGridMode) break;
                    closedDrawerCheck();
                    isGridMode = false;
                    needUpdateDiaryList();
                    if (Utils.currentView != 103) {
                        pageAnimation(list_view);
                        InitList();
                    } else {
                        crossfadeAnimation(diaryList, gridView);
                    }
                    break;
                case R.id.nav_list_child_02: // Grid
                    if (Utils.currentView == 103 && isGridMode) break;
                    closedDrawerCheck();
                    isGridMode = true;
                    needUpdateGridView();
                    if (Utils.currentView != 103) {
                        pageAnimation(list_view);
                        InitList();
                    } else {
                        crossfadeAnimation(gridView, diaryList);
                    }
                    break;
                case R.id.nav_profile:
                    if (Utils.currentView != 104) {
                        closedDrawerCheck();
                        if (isNeedUpdateProfile) UpdateProfileDashboard();
                        pageAnimation(profile_view);
                        InitProfile();
                    }
                    break;
                case R.id.nav_profile_child_01:
                    // Selects the profile tab directly. With false, the ViewPager jumps without a
                    // smooth scroll.
                    if (Utils.currentView == 104 && pPager.getCurrentItem() == 0) break;
                    if (Utils.currentView != 104) {
                        closedDrawerCheck();
                        if (isNeedUpdateProfile) UpdateProfileDashboard();
                        pageAnimation(profile_view);
                        InitProfile();
                    }
                    pPager.setCurrentItem(0, false);
                    break;
                case R.id.nav_profile_child_02:
                    if (Utils.currentView == 104 && pPager.getCurrentItem() == 1) break;
                    if (Utils.currentView != 104) {
                        closedDrawerCheck();
                        pageAnimation(profile_view);
                        InitProfile();
                    }
                    pPager.setCurrentItem(1, false);
                    break;
            }
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView inflates the layout. Everything touching
        // views follows findViews.
        initTheme();
        initUtils();
        findViews();
        loadAnim();
        setIndicatorColor();
        ShowUpdate();
        initCategoryData();
        initEmotionData();
        initCover();
        navigationItemTextColor();
        initMusicPlayView();
        initCalendarProject();
        initDiaryList(mYear, mMonth);
        initCategoryList();
        initNavSdayData();
        initListener();
        upgradeDatabase();
        startPage();

        SavedFields();

        // GDrive Sync
        initSyncDate();
        synGDrive();
        backPressedCallback();
    }

    private void initTheme() {
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.main);

        ThemeUtils.transparentStatusBar(this);
    }

    private void initUtils() {
        POPActivity = this;

        Utils.getRealScreenSize(this);
        // KOREA
        if (Utils.language.equals("ko") && !Utils.pref.getBoolean("CountryKo", false)) {
            Utils.edit.putBoolean("HOLIDAY", true);
            Utils.edit.putBoolean("LUNAR", true);
            Utils.edit.putString("CountryList", "30");
            Utils.edit.putBoolean("CountryKo", true);
            Utils.edit.commit();
        }
        // isTimestamp is reset to false on every create.
        Utils.savePrefs("isTimestamp", false);

        // RESTORE
        isSelectedShuffle = Utils.pref.getBoolean("musicShuffle", false);
        // True only when selectedVideo is exactly "gridView". A missing value defaults to
        // "playList".
        isGridVideo = Utils.pref.getString("selectedVideo", "playList").equals("gridView");
        isDarkTheme = ThemeUtils.isDarkTheme(this);
        Utils.downloadList.clear();
    }

    private void setToolbarActionItem() {
        switch (Utils.currentView) {
            case 101:
                action_title.setText(getString(R.string.title_04));
                action_item_01.setImageResource(R.drawable.ic_action_add);
                action_item_02.setVisibility(View.GONE);
                defaultCategoryEditorMode();
                break;
            case 103:
                action_title.setText(getString(R.string.title_53));
                action_item_01.setImageResource(R.drawable.ic_action_category_s);
                action_item_02.setImageResource(R.drawable.ic_action_sort_s);
                action_item_02.setVisibility(View.VISIBLE);
                break;
            case 105:
                action_title.setText(getString(R.string.music_002));
                action_item_01.setImageResource(R.drawable.ic_action_add);
                action_item_02.setImageResource(R.drawable.ic_action_shuffle_s);
                action_item_02.setVisibility(View.VISIBLE);
                break;
        }

        appbar_layout.setVisibility(View.VISIBLE);
        if (Utils.currentView == 102)
            setViewVisibility(calendar_toolbar, action_toolbar, null);
        else
            setViewVisibility(action_toolbar, calendar_toolbar, null);

        if (Utils.currentView == 105) {
            action_nav.setImageResource(R.drawable.ic_action_back);
            action_item_02.setSelected(isSelectedShuffle);
        } else {
            action_nav.setImageResource(R.drawable.ic_action_nav);
            action_item_02.setSelected(false);
        }
        action_menu.setVisibility(View.VISIBLE);

        // Only the list page shows the tag and category count. Other pages clear both icon
        // selections.
        if (Utils.currentView == 103) {
            action_item_02.setSelected(isReverseList);
            checked_tag.setVisibility(View.VISIBLE);
            selectedCategoryCount();
        } else {
            action_item_01.setSelected(false);
            action_item_02.setSelected(false);
            category_count.setVisibility(View.GONE);
            checked_tag.setVisibility(View.GONE);
        }
    }

    public void actionItemClick(View v) {
        if (!Utils.clickInterval()) return;

        switch (v.getId()) {
            case R.id.current_day:  // Calendar
                // The list pager is resynced only when the calendar is not full screen.
                mCalendarView.scrollToCurrent();
                if (!mCalendarView.isFullScreenCalendar())
                    setCalendarListPager();
                break;
            case R.id.calendar_ym: // Open Month Picker
                mMonthPicker = new MonthPicker(this, mYear, mMonth, cancelMonthClickListener, setMonthClickListener, 1);
                mMonthPicker.show();
                break;
            case R.id.action_year:
                Intent intent = new Intent(this, YearCalendarActivity.class);
                // calendarYear must hold a plain integer year, or parseInt throws
                // NumberFormatException.
                intent.putExtra("selectedYear", Integer.parseInt(calendarYear.getText().toString()));
                Utils.callActivityForResult(this, intent, 9007, R.anim.slide_up_pager);
                break;

            case R.id.action_nav:
                // On the music page the nav button acts as back instead of opening the drawer.
                if (Utils.currentView == 105) OpenPrevView();
                else OpenDrawer(v);
                break;

            case R.id.action_item_01: // Item 01
                switch (Utils.currentView) {
                    case 101:
                        Utils.callActivityForResult(this, new Intent(this, AddCategory.class), 9002, R.anim.slide_up_pager);
                        break;
                    case 103:
                        sDialog = new SDialog(this, getString(R.string.setting_186), getString(R.string.dialog_23), getString(R.string.dialog_22), doNotSelectCategoryClickListener, selectCategoryClickListener, multipleCategoryIDs);
                        sDialog.show();
                        break;
                    case 105:
                        safMusicFile();
                        break;
                }
                break;
            case R.id.action_item_02: // Item 02
                switch (Utils.currentView) {
                    case 103: // Reverse Order
                        // diaryArray is reversed in place, and only the adapter of the visible
                        // mode gets the swapped data. isNeedUpdateChildList marks the child list
                        // for refresh.
                        isReverseList = !isReverseList;
                        action_item_02.setSelected(isReverseList);
                        Collections.reverse(diaryArray);
                        if (isGridMode) {
                            gridAdapter.swapData(diaryArray);
                            Utils.playLayoutAnimation(this, gridView, 1);
                        } else {
                            diaryAdapter.swapData(diaryArray);
                            Utils.playLayoutAnimation(this, diaryList, 1);
                        }
                        isNeedUpdateChildList = true;
                        break;
                    case 105: // Shuffle
                        // The service and the icon are toggled together. The state is persisted
                        // under musicShuffle, which initUtils restores.
                        isSelectedShuffle = !isSelectedShuffle;
                        action_item_02.setSelected(isSelectedShuffle);
                        musicSrv.toggleShuffle();
                        // save music shuffle
                        Utils.savePrefs("musicShuffle", isSelectedShuffle);
                        break;
                }
                break;
            case R.id.action_menu: // Menu
                if (Utils.currentView == 105) OpenMusicMenu();
                else {
                    if (!menuOpen) downTopAnimation();
                    else upTopAnimation();
                }

                break;
        }
    }

    /**
     * tab_left and tab_right mean different things per page. alphaUpTopAnimation always runs, so
     * when no branch matches, upTopNo keeps its previous value.
     */
    public void menuItemClick(View v) {
        if (!Utils.clickInterval()) return;

        switch (Utils.currentView) {
            case 101:
                switch (v.getId()) {
                    case R.id.menu_item_04:
                        // modeCategory is 0 by default. Pressing the active mode's item again
                        // returns to 0 with upTopNo 19. Entering mode 1 or 2 uses 17 or 18.
                        if (modeCategory == 1) {
                            modeCategory = 0;
                            categoryMenuSelector(0);
                            upTopNo = 19;
                        } else {
                            modeCategory = 1;
                            categoryMenuSelector(1);
                            upTopNo = 17;
                        }
                        break;
                    case R.id.menu_item_11:
                        if (modeCategory == 2) {
                            modeCategory = 0;
                            categoryMenuSelector(0);
                            upTopNo = 19;
                        } else {
                            modeCategory = 2;
                            categoryMenuSelector(2);
                            upTopNo = 18;
                        }
                        break;
                }
                break;
            case 102:
                switch (v.getId()) {
                    case R.id.tab_left:
                        upTopNo = 5;
                        break;
                    case R.id.tab_right:
                        upTopNo = 6;
                        break;
                }
                break;
            case 103:
                switch (v.getId()) {
                    case R.id.tab_left:
                        // upTopNo changes only when the list or grid mode actually changes.
                        if (isGridMode) {
                            isGridMode = false;
                            upTopNo = 7;
                        }
                        break;
                    case R.id.tab_right:
                        if (!isGridMode) {
                            isGridMode = true;
                            upTopNo = 8;
                        }
                        break;
                }
                break;
        }

        alphaUpTopAnimation();
    }

    private void initCategoryList() {
        // The category list and its drag helper are built only once.
        if (categoryAdapter != null) return;

        // Categories are loaded in their stored position order, which dragging rearranges through
        // the adapter.
        categoryArray = Utils.db.getAllCategoryPos();

        categoryList = findViewById(R.id.category_list);
        categoryList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        categoryList.setLayoutManager(layoutManager);

        categoryAdapter = new CategoryAdapter(this, categoryArray, this);
        categoryList.setAdapter(categoryAdapter);

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(categoryAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(categoryList);
    }

    private void initListener() {
        front_layout.setOnTouchListener(outsideListener);
        activityMain.addDrawerListener(drawerListener);
    }

    public void upgradeDatabase() {
        // One-time migration gated by a preference. The flag is cleared only after every step has
        // returned, so if any step throws, the whole migration runs again on the next launch.
        if (Utils.pref.getBoolean("upgradeDatabase", false)) {
            Utils.db.deleteEmptyDiary();
            updateReplaceWeatherIcon();
            updateUnClassifiedCategory();
            updateReplaceCategoryColor();
            Utils.savePrefs("upgradeDatabase", false);
        }
    }

    /**
     * This one method satisfies both OnStartDragListener interfaces. It always starts the drag
     * through mItemTouchHelper, which initCategoryList attaches to categoryList.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    private void synGDrive() {
        // Sync needs GET_ACCOUNTS and a completed intro, and is skipped while a sync is in
        // progress. noSync suppresses just one launch: it is cleared here, and the lock is
        // released.
        if (PermissionUtils.hasPermission(this, "android.permission.GET_ACCOUNTS") && Utils.pref.getBoolean("isIntro", false)) {
            if (!Utils.pref.getBoolean("noSync", false)) {
                // Google Drive Sync Check
                if (!NetworkUtils.syncStatus.equals("sync")) {
                    startSyncDiaryGDrive();
                }
            } else {
                Utils.savePrefs("noSync", false);
                Utils.lockState = false;
            }
        }
    }

    // Restore
    @Override
    public void updateRestoreSync() {
        // Called after a restore. It reopens the database, then repeats the upgradeDatabase
        // cleanup plus link data. The dirty flags are set before the UI work, so pages that are
        // not visible refresh when next opened. View updates go through runOnUiThread so they run
        // on the main thread whatever thread calls this.
        Utils.db = DiaryDBHelper.reInstance(POPdiary.this);
        Utils.db.deleteEmptyDiary();
        updateReplaceWeatherIcon();
        updateUnClassifiedCategory();
        updateReplaceCategoryColor();
        updateReplaceLinkData();
        initEmotionData();

        isNeedUpdateCategory = true;
        isNeedUpdateList = true;
        isNeedUpdateCalendar = true;
        isUpdateDate = true;

        runOnUiThread(() -> {
            UpdateView();
            initCover();
            UpdateProfile();
            UpdateMusicList();
            initSyncDate();
        });
    }

    /**
     * Outcomes: no SYNC_STATUS key shows title_09 and no badge. On success with a time, the date
     * gets a check badge. On failure with auth, the date gets an error badge. On failure without
     * auth, title_09 shows. An empty SYNC_TIME leaves the views unchanged.
     */
    private void initSyncDate() {
        String syncTime = Utils.pref.getString("SYNC_TIME", "");
        // Sync Time/Date
        boolean status = Utils.pref.getBoolean("SYNC_STATUS", false);
        boolean authStatus = Utils.pref.getBoolean("AUTH_STATUS", false);

        if (Utils.pref.contains("SYNC_STATUS")) {
            if (status) { // SUCCESS
                if (syncTime.length() > 0) {
                    String syncDate = syncDateFormat(syncTime);
                    nav_sync_text.setText(syncDate);
                    nav_sync_info.setBackgroundResource(R.drawable.sync_check);
                }
            } else { // FAIL
                if (syncTime.length() > 0) {
                    if (authStatus) {
                        String syncDate = syncDateFormat(syncTime);
                        nav_sync_text.setText(syncDate);
                        nav_sync_info.setBackgroundResource(R.drawable.sync_error);
                    } else {
                        nav_sync_text.setText(getString(R.string.title_09));
                        nav_sync_info.setBackgroundResource(0);
                    }
                }
            }
        } else {
            nav_sync_text.setText(getString(R.string.title_09));
            nav_sync_info.setBackgroundResource(0);
        }
    }

    public void updateDateFormat() {
        isNeedUpdateProfile = true;
        isNeedUpdateCalendar = true;

        UpdateView();

        // The formatted month goes to whichever header isMonthly selects.
        String currentDate = DateUtils.format(mYear, mMonth);
        if (isMonthly)
            list_currentMonth.setText(currentDate);
        else
            list_date.setText(currentDate);

        initSyncDate();
    }

    public void updateTimeFormat() {
        // Only the grid adapter is rebound when the time format changes.
        if (isGridMode) gridAdapter.swapData(diaryArray);
    }

}
