/*
 * Runs the app's main screen as one activity that swaps five pages in place: category, calendar,
 * diary list, profile and music playlist. The Init* methods record the visible page in
 * Utils.currentView as 101 to 105, and most handlers branch on that value. A drawer click only
 * stores the chosen id, and onDrawerClosed then switches pages. A pull-down menu choice stores an
 * action number in upTopNo, which runs when upTopAnimation's slide ends. Results from child
 * activities arrive in onActivityResult and set isNeedUpdate* flags, so each page reloads lazily
 * through UpdateView or when it is next opened. Music plays through a bound MusicService that
 * shares the songArray list, which is saved as separator-joined paths in cover 4.
 */
package com.bridavik.popdiary;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;
import com.bridavik.alarm.SdayAlarmReceiver;
import com.bridavik.audio.AudioListActivity;
import com.bridavik.calendar.TimeUtils;
import com.bridavik.calendar.YearCalendarActivity;
import com.bridavik.calendar.list.CalendarListAdapter;
import com.bridavik.calendar.list.CalendarListPagerAdapter;
import com.bridavik.calendar.list.CardPagerDialog;
import com.bridavik.category.AddCategory;
import com.bridavik.category.CategoryAdapter;
import com.bridavik.emotion.helper.SimpleItemTouchHelperCallback;
import com.bridavik.dialog.AdPopDialog;
import com.bridavik.dialog.CustomDialog;
import com.bridavik.dialog.InfoDialog;
import com.bridavik.dialog.MonthPicker;
import com.bridavik.dialog.MusicMenuDrawer;
import com.bridavik.dialog.PopupWindows;
import com.bridavik.dialog.SDialog;
import com.bridavik.dialog.STagDialog;
import com.bridavik.diary.TagNAddActivity;
import com.bridavik.emotion.EmotionActivity;
import com.bridavik.file.FileListActivity;
import com.bridavik.lib.audiovisualizer.visualizer.WaveVisualizer;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.lib.calendarview.CalendarLayout;
import com.bridavik.lib.calendarview.CalendarView;
import com.bridavik.lib.calendarview.LunarCalendar;
import com.bridavik.lib.calendarview.LunarUtil;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.lib.indicatorseekbar.IndicatorSeekBar;
import com.bridavik.lib.indicatorseekbar.OnSeekChangeListener;
import com.bridavik.lib.indicatorseekbar.SeekParams;
import com.bridavik.list.DiaryAdapter;
import com.bridavik.list.GridAdapter;
import com.bridavik.list.GroupActivity;
import com.bridavik.list.SearchActivity;
import com.bridavik.list.pinnedheader.PinnedHeaderGridView;
import com.bridavik.list.pinnedheader.PinnedHeaderListView;
import com.bridavik.list.pinnedheader.PinnedHeaderSearchView;
import com.bridavik.map.MapActivity;
import com.bridavik.musicplayer.MediaController;
import com.bridavik.musicplayer.MusicPlaylistAdapter;
import com.bridavik.musicplayer.MusicService;
import com.bridavik.musicplayer.Song;
import com.bridavik.photo.PhotoDiaryActivity;
import com.bridavik.photo.PhotoFullScreenActivity;
import com.bridavik.photo.PhotoRecyclerActivity;
import com.bridavik.profile.DashboardActivity;
import com.bridavik.profile.DashboardAdapter;
import com.bridavik.profile.ProfileAvatarFragment;
import com.bridavik.profile.ProfileSdayFragment;
import com.bridavik.settings.AppearSplashBg;
import com.bridavik.sketch.DrawingListActivity;
import com.bridavik.sqlite.helper.DiaryDBHelper;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.sqlite.table.Link;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.sync.NetworkUtils;
import com.bridavik.sync.SyncActivity;
import com.bridavik.tag.GroupTagActivity;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.LunarDateUtil;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.bridavik.video.VideoListActivity;
import cn.jzvd.JZVideoPlayer;
import com.bridavik.youtube.YoutubePlayListActivity;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.mmin18.widget.RealtimeBlurView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is the player for MediaController, the drag starter for both the playlist and the
 * category list, and the calendar view's select listener. Page code, dialog listeners and
 * lifecycle callbacks share their state through the fields below rather than through arguments, so
 * changing one page's fields can affect the listeners of another.
 */
public class POPdiary extends SyncActivity implements MediaController.MediaPlayerControl,
								MusicPlaylistAdapter.OnStartDragListener,
								CategoryAdapter.OnStartDragListener,
								CalendarView.OnCalendarSelectListener {

	//Main Components
	public DrawerLayout activityMain;
    private RelativeLayout navDrawer, main_layout;

    //NavigationView
    private View tab_menuView;
    private LinearLayout menuLayout;
    private ImageView action_menu, navAvatarS, action_nav;
    private ImageView menuItem_01, menuItem_02, menuItem_03, menuItem_04;
    private ImageView navMenu, navBg;
    private CircleImageView navAvatar;
    private EditText navName, navAccount;
    private ImageView navBgS;
    private TextView tabLeftTxt, tabCenterTxt, tabRightTxt;
    private ImageView navBgmIcon, navBgmPause;
    private LinearLayout tabLayout, nav_profile_child, nav_calendar_child, nav_list_child, nav_video_child;
    
    //profile view pager
	public static Activity POPActivity;
	private RelativeLayout tabCenter;
	private ImageView tabLeftInd, tabCenterInd, tabRightInd, pAdd, pNab;
	private ViewPager pPager;
	private ProfilePagerAdapter pAdapter;
	private TabLayout pTabLayout;
	private Cover mCover = new Cover();
	/**
	 * Fragments keyed by pager position and filled by ProfilePagerAdapter.addFragment. Position 0
	 * holds the ProfileAvatarFragment and 1 the ProfileSdayFragment. Every profile helper below
	 * casts the entry by that position, so the order used in setupProfileViewPager must stay as it
	 * is.
	 */
	private SparseArray<Fragment> pFrags = new SparseArray<Fragment>();
	private View profile_view;

	// Calendar Layout
	CalendarView mCalendarView;
	CalendarLayout mCalendarLayout;
	private CalendarListPagerAdapter calendarListPagerAdapter;
	private CalendarListAdapter calendarListAdapter;
	private ViewPager calendarListPager;
	private View calendar_view, calendarSdayHeader;
	private TextView calendarYear, calendarMonth;

	/**
	 * True only while onCalendarSelect moves the day list pager for a click. pagerSelected returns
	 * early when it sees this flag, so the page change caused by the click does not scroll the
	 * calendar a second time.
	 */
	boolean isCalClick;

	//Category Layout
	private CategoryAdapter categoryAdapter;
	private RecyclerView categoryList;
	/**
	 * Replaced, not mutated, by UpdateCategory. CategoryItemClick indexes it by adapter position,
	 * so it must hold the same rows, in the same order, that categoryAdapter shows.
	 */
	private ArrayList<Category> categoryArray = new ArrayList<Category>();
	private FrameLayout include_layout;
	private FrameLayout appbar_layout, categoryLayout;
	private ItemTouchHelper mItemTouchHelper;
	private View category_view, list_view;

	//List Layout
	private RelativeLayout calendar_toolbar, list_ym_view, list_date_header;
	private WaveVisualizer visualizer;
	private DiaryAdapter diaryAdapter;
	private GridAdapter gridAdapter;
	private PinnedHeaderListView diaryList;
	private PinnedHeaderGridView gridView;
	private CardPagerDialog cardPagerDialog;
	private ErrorView list_empty, dashboard_empty, musicEmpty;
	private TextView calendar_list_date, calendar_list_lunar, list_currentMonth, list_date, list_count;
	/**
	 * Rows behind whichever list adapter is active. diaryListArray reassigns it with a fresh
	 * query, and it is reversed in place whenever isReverseList is set, so a reload always needs
	 * the reverse step after the query.
	 */
	private ArrayList<Diary> diaryArray = new ArrayList<Diary>();
    /**
     * Category filter for the list page, where an empty list means no filter. It is loaded by
     * initMultipleCategoryIDs and saved under the ListFolderIDs preference by
     * saveMultipleCategoryIDs.
     */
    private ArrayList<Integer> multipleCategoryIDs = new ArrayList<>();

    //Dashboard Layout
	private DashboardAdapter dashboardAdapter;
	private PinnedHeaderSearchView dashboardList;

	//Checked Layout
	private RelativeLayout checked_toolbar;
	private View front_layout;
	private ImageView checked_category, checked_tag, checked_all;
	private TextView checked_title;

	//multiple selection variable
	public boolean isSplitMode = false;
	/**
	 * Rows shown on the dashboard list. setDashboardAdapter hands it to DashboardAdapter, and
	 * emptyDashboardList shows the empty view whenever it has no rows.
	 */
	private ArrayList<Diary> sDiaryArry = new ArrayList<Diary>();

	private MediaController controller;

	//music player components
	private RecyclerView musicList;
	private MusicPlaylistAdapter musicAdapter;
	private ItemTouchHelper musicItemTouchHelper;
	/**
	 * Playlist shared with MusicService through setList and with musicAdapter. Each add, removal,
	 * drag or sort is followed by saveSongArray, so cover 4 keeps the same order that the service
	 * and the adapter use.
	 */
	private ArrayList<Song> songArray = new ArrayList<Song>();

	/**
	 * Null until onServiceConnected runs, and set back to null in onDestroy.
	 */
	private MusicService musicSrv;
	/**
	 * Created once in onStart; a non-null value keeps later onStart calls from binding again.
	 */
	private Intent playIntent;
	/**
	 * True between onServiceConnected and onServiceDisconnected. isPlaying, getDuration,
	 * getCurrentPosition and saveBgm check it together with musicSrv.
	 */
	private boolean musicBound = false;
	private View musicPlay_view;

	//sync variable
	private String account;
	private String name;
    /**
     * Avatar and background file names picked while editing the cover. SetImage_11 and SetImage_12
     * set them, and the nav_menu save branch of applicationItemClick writes them into cover 1.
     */
    private String photograph_11;
    private String photograph_12;

    // Header Menu View
    private RelativeLayout action_toolbar;
    private ImageView floating_btn;
    private TextView action_title, current_day, category_count;
    private ImageView action_item_01, action_item_02;
    private TextView nav_profile_text, nav_calendar_text, nav_list_text, nav_category_text;

	private Animation animNFadeOut, animNFadeIn;

	/**
	 * Dark or light state when the activity was created. onConfigurationChanged recreates the
	 * activity when the system theme no longer matches it.
	 */
	private boolean isDarkTheme;

	// MonthPicker layout variable
	private MonthPicker mMonthPicker;
	/**
	 * Selected date with a 1-based month. The month picker adds 1 to its selectedMonth, the
	 * calendar passes its own month, and the list page uses mYear and mMonth for its monthly
	 * query.
	 */
	private int mDay, mMonth, mYear;

	/**
	 * Set in onPause so that onResume calls setController again and then clears it.
	 */
	private boolean paused = false;
	/**
	 * Set by pause(). The next play, next or previous action calls setController first and then
	 * clears the flag.
	 */
	private boolean playbackPaused = false;

    /**
     * -1 means no drawer item was picked.
     */
	//navigation status INT
	private int navItemId = -1;

	//previous Menu view ID
	private int prevViewId = -1;
	/**
	 * Last page made visible by ViewVisibility. pageAnimation fades it out when another page fades
	 * in, so pageAnimation must run before the Init* call that replaces it.
	 */
	private View previousView;

	//menu animation BOOLEAN
	private boolean menuOpen = false;
	
	//animation variable
	private RealtimeBlurView blurView;
	/**
	 * Action number the pull-down menu leaves for the end of upTopAnimation: 5 and 6 set calendar
	 * or split mode, 7 and 8 set list or grid, 9 sets list visibility, and 17 to 19 set the
	 * category frame. downTopAnimation resets it to 0, which runs nothing.
	 */
	private int upTopNo = 0;

	/**
	 * Playlist position kept while RECORD_AUDIO and POST_NOTIFICATIONS are requested.
	 * onRequestPermissionsResult replays the tap with it for request code 101.
	 */
	private int tempPosition = 0;
	
	/**
	 * Becomes true on the first resume that shows the lock screen. It then decides whether later
	 * lock screens slide in and whether the lock that applies only at boot is skipped.
	 */
	private boolean isStart = false;
	private SDialog sDialog;
	private STagDialog sTagDialog;

	private View splitSdayHeader;

	/**
	 * Time of the last back press that showed the exit toast. A second press within 2000 ms in
	 * mFinish closes the app.
	 */
	private long pressTime;
	/**
	 * Set by setToolbarVisibility. The profile pager's onPageSelected reads it to pick the tab
	 * tint for page 0 in light theme.
	 */
	private boolean isToolbarVisible;

	/**
	 * Shuffle state mirrored in the toolbar button and saved under musicShuffle. It is passed to
	 * the service when the service connects.
	 */
	private boolean isSelectedShuffle = false;

	/**
	 * Category page mode: 0 opens a category's diary group, 1 edits the tapped category and 2
	 * deletes it. menuItemClick toggles it, and defaultCategoryEditorMode and backAction reset it.
	 */
	private int modeCategory = 0;
	/**
	 * musicTitle, musicSortBy and musicOrder hold the last applied music options.
	 * UpdateMusicOption compares them with the preferences of the same names to find out what
	 * changed.
	 */
	private int musicTitle = 0;
	private int musicOrder = 0;
	private int musicSortBy = 0;

	private TextView list_page_total, list_page_month;

	private FrameLayout navAvatarFg;

	/**
	 * True when the list page shows the staggered grid instead of the pinned list. Most list
	 * handlers branch on it to pick gridAdapter or diaryAdapter.
	 */
	private boolean isGridMode = false;
	/**
	 * Default mode for the drawer's video entry, restored from the selectedVideo preference in
	 * initUtils.
	 */
	private boolean isGridVideo = false;
	/**
	 * Whether diaryArray is shown in reversed order. It starts from Utils.isReverseOrder and flips
	 * with the toolbar's second button on the list page.
	 */
	private boolean isReverseList = Utils.isReverseOrder;

	/**
	 * Set when diary dates may have changed. updateCalendar then rebuilds all calendar schemes
	 * instead of only the selected day, and then clears the flag.
	 */
	public boolean isUpdateDate = false;
	/**
	 * Pending-reload flags, one for each page. needUpdateTrue and checkedClickUpdateView set them,
	 * and each is cleared when its page reloads.
	 */
	private boolean isNeedUpdateProfile = false;
	private boolean isNeedUpdateCategory = false;
	private boolean isNeedUpdateList = false;
	/**
	 * Marks the list or grid adapter that is not on screen as stale. needUpdateDiaryList and
	 * needUpdateGridView rebuild that adapter when the view mode switches to it.
	 */
	private boolean isNeedUpdateChildList = false;
	private boolean isNeedUpdateCalendar = false;
	/**
	 * Monthly timeline setting, read from MONTHLY_TIMELINE. When true the list shows one month
	 * with a month header; when false it shows all diaries with a date header.
	 */
	private boolean isMonthly;

	/**
	 * onStart binds MusicService with BIND_AUTO_CREATE, so this callback hands over the playlist
	 * and shuffle state as soon as the service is ready.
	 */
	private ServiceConnection musicConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder returned by MusicService is cast to its MusicBinder type to reach the
			// service instance.
			MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
			//get service
			musicSrv = binder.getService();
			//pass list
			musicSrv.setList(songArray);
			// Shuffle follows the musicShuffle preference that initUtils restored into
			// isSelectedShuffle.
			musicSrv.setShuffle(isSelectedShuffle);
			musicBound = true;
			
			if (!songArray.isEmpty()) {
				// resume the last background song when auto play is on
				if (Utils.pref.getBoolean("bgm_auto", false)){
					// Finds the saved bgm_songID by a linear search. If that song is no longer in
					// the list, playback starts at position 0. Example: a saved id found at index
					// 3 plays index 3.
					int songPosition = 0;
					int currentSong = Utils.pref.getInt("bgm_songID", 0);
					for (int i=0; i<songArray.size(); i++) {
						if (songArray.get(i).getID() == currentSong) {
							songPosition = i;
							break;
						}
					}
					// The tap path runs the permission check, so auto play can end up requesting
					// permissions right after launch.
					MusicPlaylistItemClick(songPosition);
				}
				
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the bound flag is reset; musicSrv keeps its reference until onDestroy.
			musicBound = false;
		}
	};

	/**
	 * Confirm button of the playlist delete dialog that checkedOnClick opens.
	 */
	private View.OnClickListener SongSelectedDeleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The count is read before selectedItemRemoved clears the selection, so the toast
			// reports how many songs were removed.
			int delSize = musicAdapter.getSelectedCount();

			musicAdapter.selectedItemRemoved();

			// The empty view is updated before saving, so an emptied playlist shows the empty
			// state and saves an empty memo.
			emptyMusic();
            saveSongArray();

			mCustomDialog.dismiss();

			Utils.showToast(POPdiary.this, String.format(Locale.US, getString(R.string.todo_046), delSize));
		}
	};

	/**
	 * Attached to front_layout, which covers the page while the pull-down menu is open, so a touch
	 * outside the menu closes it. Returning false passes the touch on to other handlers.
	 */
	private View.OnTouchListener outsideListener = (v, event) -> {
        // Utils.clickInterval throttles repeated touches, and a throttled touch is not consumed.
        if(!Utils.clickInterval()){return false;}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (menuOpen) {
                upTopAnimation();
            }
        }
        return false;
    };

    // 종료 다이얼로그 리스너
	private View.OnClickListener dismissClickListener = v -> {
        if (menuOpen) {
            alphaUpTopAnimation();
        }
        mCustomDialog.dismiss();
    };

	/**
	 * Confirm button of the category delete dialog. It acts on Utils.dCategory, which
	 * CategoryItemClick sets just before showing the dialog.
	 */
	private View.OnClickListener deleteCategoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// If the deleted category was the default for new diaries, the default falls back to
			// id 1, which CategoryItemClick never allows to be deleted.
			if (Utils.pref.getLong("default_categoryId", 1L) == Utils.dCategory.getId()) {
				Utils.savePrefs("default_categoryId", 1L);
			}
			//move the diaries of this category to the default category
			Diary diary;
			// Diaries are moved to category 1 before the category row is deleted, so no diary is
			// left pointing at a category id that no longer exists.
			ArrayList<Diary> foundList = Utils.db.getAllDiaryByCategory(Utils.dCategory.getId());
            for (Diary diaryTemp : foundList) {
                diary = diaryTemp;
                Utils.db.updateDiaryCategory(diary.getID(), 1L);
            }

            Utils.db.deleteCategory(Utils.dCategory);
            UpdateCategory();
            // The visible list adapter redraws so rows that showed the deleted category now show
            // category 1.
            if (isGridMode) {
                gridAdapter.notifyDataSetChanged();
            } else {
                diaryAdapter.notifyDataSetChanged();
            }
            Utils.showToast(POPdiary.this, getString(R.string.file_05));
			mCustomDialog.dismiss();
            //launch Backup DB
            saveTime_launchBackupDB();
		}
	};

	private View.OnClickListener dismissSTagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sTagDialog.dismiss();
		}
	};

	/**
	 * Confirm button of STagDialog for the diaries selected on the list page.
	 */
	private View.OnClickListener checkedSTagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the list page (103) has diary selection, so clicks on any other page are
			// ignored.
			if (Utils.currentView != 103) {return;}

			ArrayList<String> newTagArrayList = sTagDialog.getSelectedTags();
			// An empty tag choice only ends selection mode and closes the dialog; no diary is
			// changed.
			if (newTagArrayList.isEmpty()) {
				unSelection();
				sTagDialog.dismiss();
				return;
			}

			ArrayList<Diary> sArrayList = new ArrayList<Diary>();

			// The SparseBooleanArray keys are adapter positions. Its values can be false for
			// entries that were deselected, so each value is checked before the row is collected.
			if (isGridMode) {
				SparseBooleanArray checkedItems = gridAdapter.getSelectedIds();
				for (int i = 0; i < checkedItems.size(); i++) {
					if (checkedItems.valueAt(i)) {
						sArrayList.add(gridAdapter.getItem(checkedItems.keyAt(i)));
					}
				}
			} else {
				SparseBooleanArray checkedItems = diaryAdapter.getSelectedIds();
				for (int i = 0; i < checkedItems.size(); i++) {
					if (checkedItems.valueAt(i)) {
						sArrayList.add(diaryAdapter.getItem(checkedItems.keyAt(i)));
					}
				}
			}

            for (Diary diary : sArrayList) {
                // Each selected diary gets the new tag list written through
                // HtmlUtils.updateDiaryTags.
                HtmlUtils.updateDiaryTags(diary, newTagArrayList);
            }

			unSelection();
			sTagDialog.dismiss();

            Utils.showToast(POPdiary.this, getString(R.string.diary_48));

            saveTime_launchBackupDB();
		}
	};

	private View.OnClickListener dismissSClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sDialog.dismiss();
		}
	};

	/**
	 * Confirm button of SDialog when moving the selected diaries to another category.
	 */
	private View.OnClickListener CheckedCategoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Utils.currentView != 103) {return;}

			// A position of -1 means no category was chosen. The selection is then cancelled
			// without any change.
			if (sDialog.getCategoryPosition() == -1) {
				unSelection();
				sDialog.dismiss();
				return;
			}

			ArrayList<Diary> sArrayList = new ArrayList<Diary>();

			// get the number of selected items
			int effectedCount;

			// The count is read before unSelection clears the adapter, so the toast can report how
			// many diaries moved.
			if (isGridMode) {
				effectedCount = gridAdapter.getSelectedCount();
				SparseBooleanArray checkedItems = gridAdapter.getSelectedIds();
				for (int i = 0; i < checkedItems.size(); i++) {
					if (checkedItems.valueAt(i)) {
						sArrayList.add(gridAdapter.getItem(checkedItems.keyAt(i)));
					}
				}
			} else {
				effectedCount = diaryAdapter.getSelectedCount();
				SparseBooleanArray checkedItems = diaryAdapter.getSelectedIds();
				for (int i = 0; i < checkedItems.size(); i++) {
					if (checkedItems.valueAt(i)) {
						sArrayList.add(diaryAdapter.getItem(checkedItems.keyAt(i)));
					}
				}
			}

            for (Diary diary : sArrayList) {
                // Each selected diary gets the chosen category id from the dialog.
                Utils.db.updateDiaryCategory(diary.getID(), sDialog.getCategoryId());
            }

			if (isGridMode) {
				// The adapter updates its selected rows in place, so no full reload is needed
				// here.
				gridAdapter.selectedCategoryChanged();
			} else {
				diaryAdapter.selectedCategoryChanged();
			}

			unSelection();
			// Passing false marks other pages stale. On the list page the list flag becomes the
			// child flag instead, since the active adapter already shows the change.
			checkedClickUpdateView(false);
			sDialog.dismiss();

			// show message
			Utils.showToast(POPdiary.this, String.format(getString(R.string.category_17), effectedCount));

			//launch Backup DB
			saveTime_launchBackupDB();
		}
	};

	/**
	 * Confirm button of the diary delete dialog.
	 */
	private View.OnClickListener CheckedDeleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<Diary> sArrayList = new ArrayList<Diary>();

			// get the number of selected items
			int delSize;
			if (isGridMode) {
				delSize = gridAdapter.getSelectedCount();

				SparseBooleanArray checkedItems = gridAdapter.getSelectedIds();
				// Walks the selection from the highest index down, so sArrayList holds the diaries
				// from the last selected position to the first.
				for (int i = checkedItems.size() - 1; i >= 0; i--) {
					if (checkedItems.valueAt(i)) {
						sArrayList.add(gridAdapter.getItem(checkedItems.keyAt(i)));
					}
				}
			} else {
				delSize = diaryAdapter.getSelectedCount();

				SparseBooleanArray checkedItems = diaryAdapter.getSelectedIds();
				for (int i = checkedItems.size() - 1; i >= 0; i--) {
					if (checkedItems.valueAt(i)) {
						sArrayList.add(diaryAdapter.getItem(checkedItems.keyAt(i)));
					}
				}
			}

            for (Diary diary : sArrayList) {
                // PathUtils.prefsDeleteFile runs on each diary before Utils.db.deleteDiary removes
                // its row.
                PathUtils.prefsDeleteFile(diary);
                Utils.db.deleteDiary(diary);
            }

			if (isGridMode) {
				// The adapter drops the selected rows itself, so diaryArray and the view stay in
				// step without a new query.
				gridAdapter.selectedItemRemoved();
			} else {
				diaryAdapter.selectedItemRemoved();
			}

            emptyDiaryList();

			// In full timeline mode the date header shows the top group. Once the list is empty
			// there is nothing to show, so the header is cleared.
			if (!isMonthly && diaryArray.isEmpty()) {
				list_date.setText("");
				list_count.setText("");
			}

            unSelection();

			// Passing true also marks the profile stale and, in monthly mode, recounts the month
			// totals.
			checkedClickUpdateView(true);

			mCustomDialog.dismiss();

            // show message
			Utils.showToast(POPdiary.this, String.format(Locale.US, getString(R.string.diary_23), delSize));

			// Save diary
			saveTime_launchBackupDiary();
		}
	};

	/**
	 * OK button of the list page's month picker, opened in mode 2. UpdateDate reloads only when
	 * the year or month really changed.
	 */
	private View.OnClickListener setDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UpdateDate();
            mMonthPicker.dismiss();
		}
	};

	private View.OnClickListener cancelDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mMonthPicker.dismiss();
		}
	};

	/**
	 * Clears the category filter and saves an empty ListFolderIDs. The reload is posted 100 ms
	 * later, so it runs after sDialog.dismiss below.
	 */
	private View.OnClickListener doNotSelectCategoryClickListener = v -> {
        if (!multipleCategoryIDs.isEmpty()){
            multipleCategoryIDs = new ArrayList<>();
            Utils.savePrefs("ListFolderIDs", "");
            selectedCategoryCount();

            new Handler().postDelayed(() -> {
                Utils.playLayoutAnimation(this, diaryList, 1);
                UpdateListView();
            }, 100);
        }

        sDialog.dismiss();
    };

	private View.OnClickListener selectCategoryClickListener = v -> {
        // At least one category must be selected; otherwise a toast is shown and the dialog stays
        // open.
        if (sDialog.getSelectedCount() == 0) {
            Utils.showToast(this, getString(R.string.category_18));
            return;
        }

        // A copy of the old filter is kept so the list reloads only when the chosen set really
        // changes.
        ArrayList<Integer> tempCategoryIds = (ArrayList<Integer>) multipleCategoryIDs.clone();

        multipleCategoryIDs = new ArrayList<>();
        SparseBooleanArray checkedItems = sDialog.getSelectedIds();

        int id;
        // Loop bound is the selected count, and each checked key is mapped to its category id
        // through getSelectedFolderID.
        for (int i = 0; i < sDialog.getSelectedCount(); i++) {
            if (checkedItems.valueAt(i)) {
                id = sDialog.getSelectedFolderID(checkedItems.keyAt(i));
                multipleCategoryIDs.add(id);
            }
        }

        // reload the list only when the selected categories changed
        if (!tempCategoryIds.containsAll(multipleCategoryIDs) || !multipleCategoryIDs.containsAll(tempCategoryIds)) {
            // containsAll in both directions compares the two lists as sets, so the same ids in
            // another order do not trigger a reload.
            saveMultipleCategoryIDs(multipleCategoryIDs);
            selectedCategoryCount();

            new Handler().postDelayed(() -> {
                Utils.playLayoutAnimation(this, diaryList, 1);
                UpdateListView();
            }, 100);
        }

        sDialog.dismiss();
    };

	/**
	 * OK button of the calendar's month picker, opened in mode 1. selectedMonth is 0-based, so 1
	 * is added. Example: picking March gives selectedMonth 2 and scrolls to month 3, day 1.
	 */
	private View.OnClickListener setMonthClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCalendarView.scrollToCalendar(mMonthPicker.selectedYear, mMonthPicker.selectedMonth + 1, 1);
			// In split mode the day list pager must follow the calendar to the new month's first
			// day.
			if (!mCalendarView.isFullScreenCalendar()){
                setCalendarListPager();
            }
            mMonthPicker.dismiss();
		}
	};

	private View.OnClickListener cancelMonthClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mMonthPicker.dismiss();
		}
	};

    // Main

    // Category

    // List

    // Calendar

    // MediaPlayer

    // Theme

    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            // A drawer closed without a tap leaves -1, which matches no case in onDrawerClosed, so
            // swiping the drawer shut does nothing.
            navItemId = -1;
            showHideKeyboard(false);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // open the page chosen in the navigation drawer
            switch (navItemId) {
                // navigationItemClick only records the id and closes the drawer, and the page
                // switch happens here once closing finishes. For the music page, prevViewId keeps
                // the page that OpenPrevView returns to.
                case R.id.nav_bgm_icon:
                    if (Utils.currentView != 105) {
                        closedDrawerCheck();
                        prevViewId = Utils.currentView;
                        pageAnimation(musicPlay_view);
                        InitMusicPlay();
                    }
                    break;
                case R.id.nav_calendar:
                    if (Utils.currentView != 102) {
                        closedDrawerCheck();
                        // The calendar reloads before it is animated in, but only when it was
                        // marked stale.
                        if (isNeedUpdateCalendar) updateCalendar();
                        pageAnimation(calendar_view);
                        InitCalendar();
                    }
                    break;
                case R.id.nav_calendar_child_01:
                    // Calendar child entries switch mode even when the calendar page is already
                    // shown, unless that mode is already active.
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
                        // The stale list reloads through UpdateListView before the page animation.
                        if (isNeedUpdateList) UpdateListView();
                        pageAnimation(list_view);
                        InitList();
                    }
                    break;
                case R.id.nav_list_child_01: // List
                    // On the list page the mode switch only crossfades the two views, since the
                    // page itself stays visible.
                    if (Utils.currentView == 103 && !isGridMode) break;
                    closedDrawerCheck();
                    isGridMode = false;
                    // Rebuilds the list adapter if it was never created or is stale; otherwise
                    // only visibility is updated.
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
                    // Same as the list case, but for the grid adapter.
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
                    // Profile child entries pick a pager tab. The setCurrentItem call runs after
                    // InitProfile has created the pager adapter.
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

    /**
     * Order matters. initTheme sets the content view before findViews looks up views,
     * initCalendarProject sets mYear and mMonth before initDiaryList reads them, and startPage
     * runs after every page is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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

        // Reopens the diary editor if a saved state was left behind.
        SavedFields();

        // GDrive Sync
        initSyncDate();
        // Sync starts after the UI is built, since initSyncDate and the sync code update the
        // drawer's sync views.
        synGDrive();
        backPressedCallback();
    }

    /**
     * The theme is applied before setContentView so that the inflated layout uses it.
     */
    private void initTheme() {
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.main);

        ThemeUtils.transparentStatusBar(this);
    }

    private void initUtils() {
        // Static reference to the running activity, cleared in onDestroy.
        POPActivity = this;

        Utils.getRealScreenSize(this);
        // KOREA
        if (Utils.language.equals("ko") && !Utils.pref.getBoolean("CountryKo", false)) {
            // On the first run with Korean language, turns on holidays and lunar dates, sets
            // CountryList to 30 and records CountryKo, so this runs only once.
            Utils.edit.putBoolean("HOLIDAY", true);
            Utils.edit.putBoolean("LUNAR", true);
            Utils.edit.putString("CountryList", "30");
            Utils.edit.putBoolean("CountryKo", true);
            Utils.edit.commit();
        }
        // isTimestamp is reset to false on every launch.
        Utils.savePrefs("isTimestamp", false);

        // RESTORE
        isSelectedShuffle = Utils.pref.getBoolean("musicShuffle", false);
        // The video entry opens the grid only when selectedVideo is gridView; any other value
        // opens the play list.
        isGridVideo = Utils.pref.getString("selectedVideo", "playList").equals("gridView");
        isDarkTheme = ThemeUtils.isDarkTheme(this);
        // Utils.downloadList is emptied on every launch.
        Utils.downloadList.clear();
    }

    /**
     * Sets the toolbar title and icons for the current page. Page 104 has no case, so it keeps
     * whatever the earlier page set, and page 102 uses the separate calendar toolbar.
     */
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

        // appbar_layout is made visible first; then exactly one of the two toolbars is shown.
        appbar_layout.setVisibility(View.VISIBLE);
        if (Utils.currentView == 102)
            setViewVisibility(calendar_toolbar, action_toolbar, null);
        else
            setViewVisibility(action_toolbar, calendar_toolbar, null);

        // The music page replaces the drawer button with a back arrow, and actionItemClick sends
        // that button to OpenPrevView.
        if (Utils.currentView == 105) {
            action_nav.setImageResource(R.drawable.ic_action_back);
            action_item_02.setSelected(isSelectedShuffle);
        } else {
            action_nav.setImageResource(R.drawable.ic_action_nav);
            action_item_02.setSelected(false);
        }
        action_menu.setVisibility(View.VISIBLE);

        // Only the list page shows the tag and category count and its sort selection. Other pages
        // clear the first icon's selection; the second is the music page's shuffle or cleared above.
        if (Utils.currentView == 103) {
            action_item_02.setSelected(isReverseList);
            checked_tag.setVisibility(View.VISIBLE);
            selectedCategoryCount();
        } else {
            action_item_01.setSelected(false);
            category_count.setVisibility(View.GONE);
            checked_tag.setVisibility(View.GONE);
        }
    }

    /**
     * Click handler for both toolbars. Each id does different work on each page, keyed on
     * Utils.currentView, and clicks within the clickInterval window are dropped.
     */
    public void actionItemClick(View v) {
        if (!Utils.clickInterval()) return;

        switch (v.getId()) {
            case R.id.current_day:  // Calendar
                // Jumps to today; in split mode the day list pager follows.
                mCalendarView.scrollToCurrent();
                if (!mCalendarView.isFullScreenCalendar())
                    setCalendarListPager();
                break;
            case R.id.calendar_ym: // Open Month Picker
                // MonthPicker mode 1 belongs to the calendar; its OK button is
                // setMonthClickListener.
                mMonthPicker = new MonthPicker(this, mYear, mMonth, cancelMonthClickListener, setMonthClickListener, 1);
                mMonthPicker.show();
                break;
            case R.id.action_year:
                Intent intent = new Intent(this, YearCalendarActivity.class);
                // Parses the year shown in the calendar header, so that text must hold plain
                // digits. YearCalendarActivity returns under request 9007.
                intent.putExtra("selectedYear", Integer.parseInt(calendarYear.getText().toString()));
                Utils.callActivityForResult(this, intent, 9007, R.anim.slide_up_pager);
                break;

            case R.id.action_nav:
                // On the music page this button is the back arrow that setToolbarActionItem set.
                if (Utils.currentView == 105) OpenPrevView();
                else OpenDrawer(v);
                break;

            case R.id.action_item_01: // Item 01
                switch (Utils.currentView) {
                    case 101:
                        Utils.callActivityForResult(this, new Intent(this, AddCategory.class), 9002, R.anim.slide_up_pager);
                        break;
                    case 103:
                        // Opens the category filter dialog with the current filter preselected.
                        // Its two buttons are doNotSelectCategoryClickListener and
                        // selectCategoryClickListener.
                        sDialog = new SDialog(this, getString(R.string.setting_186), getString(R.string.dialog_23), getString(R.string.dialog_22), doNotSelectCategoryClickListener, selectCategoryClickListener, multipleCategoryIDs);
                        sDialog.show();
                        break;
                    case 105:
                        // Adds songs through the system document picker.
                        safMusicFile();
                        break;
                }
                break;
            case R.id.action_item_02: // Item 02
                switch (Utils.currentView) {
                    case 103: // Reverse Order
                        // Reversing only flips the loaded array in memory. isNeedUpdateChildList
                        // makes the other view mode rebuild in the new order when it is next
                        // shown.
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
                        isSelectedShuffle = !isSelectedShuffle;
                        action_item_02.setSelected(isSelectedShuffle);
                        // musicSrv.toggleShuffle flips the service's own state, which
                        // onServiceConnected first set from isSelectedShuffle.
                        musicSrv.toggleShuffle();
                        // save music shuffle
                        Utils.savePrefs("musicShuffle", isSelectedShuffle);
                        break;
                }
                break;
            case R.id.action_menu: // Menu
                if (Utils.currentView == 105) OpenMusicMenu();
                else {
                    // The same button opens or closes the pull-down menu, depending on menuOpen.
                    if (!menuOpen) downTopAnimation();
                    else upTopAnimation();
                }

                break;
        }
    }

    /**
     * Handles pull-down menu items. A choice only sets state and upTopNo; alphaUpTopAnimation then
     * closes the menu after 400 ms, and the end of upTopAnimation runs the chosen action.
     */
    public void menuItemClick(View v) {
        if (!Utils.clickInterval()) return;

        switch (Utils.currentView) {
            case 101:
                switch (v.getId()) {
                    case R.id.menu_item_04:
                        // menu_item_04 toggles edit mode and menu_item_11 toggles delete mode.
                        // Choosing the active mode again returns to mode 0, and upTopNo 19 hides
                        // the category frame.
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
                        // Calendar tabs: 5 sets full calendar and 6 sets split mode when the menu
                        // closes.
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
                        // isGridMode changes here and the menu only queues the matching view swap;
                        // choosing the mode already shown leaves upTopNo at 0.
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

        // Every choice closes the menu, including one that changed nothing.
        alphaUpTopAnimation();
    }

    private void initCategoryList() {
        // Built once; later calls keep the existing adapter and list.
        if (categoryAdapter != null) return;

        categoryArray = Utils.db.getAllCategoryPos();

        categoryList = findViewById(R.id.category_list);
        categoryList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        categoryList.setLayoutManager(layoutManager);

        // The activity is passed as the drag listener, and onStartDrag routes the drag to
        // mItemTouchHelper.
        categoryAdapter = new CategoryAdapter(this, categoryArray, this);
        categoryList.setAdapter(categoryAdapter);

        // SimpleItemTouchHelperCallback lets rows be dragged to reorder the categories.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(categoryAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(categoryList);
    }

    private void initListener() {
        // front_layout's touch listener and the drawer listener are attached once in onCreate.
        front_layout.setOnTouchListener(outsideListener);
        activityMain.addDrawerListener(drawerListener);
    }

    /**
     * One-time maintenance that runs when the upgradeDatabase preference is true. The preference
     * is then cleared so the steps do not repeat.
     */
    public void upgradeDatabase() {
        if (Utils.pref.getBoolean("upgradeDatabase", false)) {
            Utils.db.deleteEmptyDiary();
            updateReplaceWeatherIcon();
            updateUnClassifiedCategory();
            updateReplaceCategoryColor();
            Utils.savePrefs("upgradeDatabase", false);
        }
    }

    /**
     * This one method satisfies both OnStartDragListener interfaces. A playlist row drags through
     * musicItemTouchHelper on musicList, any other row through mItemTouchHelper on categoryList.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        (viewHolder instanceof MusicPlaylistAdapter.PlaylistHolder ? musicItemTouchHelper : mItemTouchHelper).startDrag(viewHolder);
    }

    private void synGDrive() {
        // A sync starts at launch only when account permission exists and the intro has been seen.
        if (PermissionUtils.hasPermission(this, "android.permission.GET_ACCOUNTS") && Utils.pref.getBoolean("isIntro", false)) {
            // noSync is set before the theme recreate in onConfigurationChanged. That next launch
            // skips the sync once, then clears the flag and Utils.lockState.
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
        // Runs after a restore has replaced local data. Utils.db is replaced through
        // DiaryDBHelper.reInstance, the same maintenance steps rerun, every page is marked stale,
        // and the UI work is wrapped in runOnUiThread.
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
     * Shows the last sync time with the check background on success. On failure the time shows
     * with the error background only when AUTH_STATUS is true, and title_09 with no background
     * otherwise. A failure with no saved time leaves the views as they are, and no saved status at
     * all shows title_09.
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

    /**
     * Date format changed: the profile and calendar are marked stale, the current page reloads,
     * and the list header is rewritten in the new format.
     */
    public void updateDateFormat() {
        isNeedUpdateProfile = true;
        isNeedUpdateCalendar = true;

        UpdateView();

        String currentDate = DateUtils.format(mYear, mMonth);
        if (isMonthly)
            list_currentMonth.setText(currentDate);
        else
            list_date.setText(currentDate);

        initSyncDate();
    }

    public void updateTimeFormat() {
        // Only the grid is rebound here; the list adapter is left as it is.
        if (isGridMode) gridAdapter.swapData(diaryArray);
    }

    private void initNavSdayData() {
        // Skipped on the profile page. The lunar field picks the counter: a value starting with 1
        // uses lunarSdayCount, anything else the solar count.
        if (Utils.currentView == 104)
            return;

        ArrayList<Sday> sday_array = Utils.db.getAllSday();
        if (sday_array.isEmpty())
            return;

        // -100 is the value both counters return for a day that is not within the next 30 days,
        // and it is also the value when no count is made.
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
     * days is today minus the event date, so 0 means today and negative values mean days still to
     * come. Example: -5 shows circle_orange01_a, -20 shows circle_lgreen01_a, and -100 shows the
     * plus icon.
     */
    public void setNavSdayIcon(int days) {
        ImageView icon = findViewById(R.id.nav_profile_dropdown);
        // The dimen_14 padding shrinks the dot drawables, while the star and plus icons fill the
        // view with no padding.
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
        // Joins the three dash-separated parts of the stored date without dashes, the form passed
        // to LunarDateUtil.toSolar.
        String[] getSdayDate = sday.getSdayDate().split("\\-");
        String getLunarDate = getSdayDate[0] + getSdayDate[1] + getSdayDate[2];

        // The last character of the lunar field is passed as toSolar's second argument, 0 or 1.
        int lunar = sday.getSdayLunar().endsWith("0") ? 0 : 1;

        // 양력
        String cnvrSlr = LunarDateUtil.toSolar(getLunarDate, lunar);
        // toSolar's result is read as yyyyMMdd by fixed substrings. The month is reduced by 1
        // because Calendar months are 0-based.
        int slrYear = Integer.parseInt(cnvrSlr.substring(0, 4));
        int slrMonth = Integer.parseInt(cnvrSlr.substring(4,6)) - 1;
        int slrDay = Integer.parseInt(cnvrSlr.substring(6,8));

        Calendar today = Calendar.getInstance();
        int currentYear = today.get(Calendar.YEAR);

        Calendar compareDate = Calendar.getInstance();
        compareDate.set(slrYear, slrMonth, slrDay);
        // Dividing epoch milliseconds by 86,400,000 gives a whole day number, so subtracting two
        // of them counts days. Example: an event 3 days ahead gives days -3.
        long currentMilliseconds = today.getTimeInMillis()/86400000;
        long lunarMilliseconds = compareDate.getTimeInMillis()/86400000;
        int days = (int)(currentMilliseconds - lunarMilliseconds);

        // If the converted date is today or past, this year's occurrence is converted instead. If
        // that is already past (days >= 1) next year's is used, and if it lies 365 or more days
        // ahead the previous year's is used.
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

        // Only today and the next 30 days are reported. Example: an occurrence 12 days ahead
        // returns -12, and one 40 days ahead returns -100.
        return days <= 0 && days >= -30 ? days : -100;
    }

    private int solarSdayCount(Sday sday) {
        // Only the stored month and day are used and the year is ignored. The date is compared
        // with the same month and day in the current year.
        String[] getSdayDate = sday.getSdayDate().split("\\-");
        int slrMonth = Integer.parseInt(getSdayDate[1]) - 1;
        int slrDay = Integer.parseInt(getSdayDate[2]);

        Calendar today = Calendar.getInstance();
        Calendar compareDate = Calendar.getInstance();
        // compareDate keeps the current time of day from getInstance, so both values fall on the
        // same clock time before the division.
        compareDate.set(compareDate.get(Calendar.YEAR), slrMonth, slrDay);

        long currentMilliseconds = today.getTimeInMillis()/86400000;
        long lunarMilliseconds = compareDate.getTimeInMillis()/86400000;
        int days = (int)(currentMilliseconds - lunarMilliseconds);

        // A date already past this year gives a positive count and so returns -100; there is no
        // rollover to next year.
        return days <= 0 && days >= -30 ? days : -100;
    }

    private void initMusicPlayView() {
        // The saved playlist is loaded before the adapter is built, so its first bind already
        // shows the songs.
        initSongList();
        setController();

        initUI();
    }

    private void initUI() {
        musicList.setHasFixedSize(true);
        musicList.setLayoutManager(new LinearLayoutManager(POPdiary.this));
        // The activity is passed twice: once as the context and once as the drag listener that
        // onStartDrag handles.
        musicAdapter = new MusicPlaylistAdapter(POPdiary.this, POPdiary.this, songArray);
        musicList.setAdapter(musicAdapter);

        emptyMusic();

        emptyMusic();

        // The same callback class as the category list, so playlist rows can also be dragged to
        // reorder.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(musicAdapter);
        musicItemTouchHelper = new ItemTouchHelper(callback);
        musicItemTouchHelper.attachToRecyclerView(musicList);

    }

    /**
     * Shows the empty view or the list depending on whether songArray is empty.
     */
    private void emptyMusic(){
        boolean isEmpty = songArray.isEmpty();

        musicEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        musicList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public void playSong(){
        // Highlights the service's current index in the adapter and shows the drawer's playing
        // state.
        musicAdapter.playSong(musicSrv.getSongPosn());
        navPlaySong(true);
    }

    private void navPlaySong(boolean state) {
        if (state) {
            navBgmPause.setImageResource(R.drawable.ic_nav_music_pause);
            navBgmIcon.setVisibility(View.VISIBLE);

            // The wave visualizer attaches only when the session id is not -1.
            int sessionId = musicSrv.getPlayer().getAudioSessionId();
            if (sessionId != -1) {
                visualizer.setAudioSessionId(sessionId);
                visualizer.show();
            }

        } else {
            navBgmPause.setImageResource(R.drawable.ic_nav_music_play);

            // The visualizer is null-checked here only, on the pause path.
            if (visualizer != null)
                visualizer.hide();
        }
    }

    public void itemMoveSortBy() {
        // After a drag, saves the new order and resets the sort option to 0 in both the preference
        // and the field, so UpdateMusicOption will not sort over the manual order.
        saveSongArray();

        Utils.savePrefs("musicSortBy", 0);
        musicSortBy = 0;
    }

    public void initSongList() {
        // Reads cover 4's memo as separator-joined file paths and adds each path that MediaStore
        // still lists. With no cover 4, nothing is loaded.
        Cover cover = Utils.db.getCover(4);
        if (cover == null)
            return;

        String bg = cover.getCoverBackground();
        // A playlist saved in the background field is moved once into the memo field, and the
        // cover is then read again.
        if (!TextUtils.isEmpty(bg)) {
            cover.setCoverMemo(bg);
            cover.setCoverBackground("");

            Utils.db.updateCover(cover);
            cover = Utils.db.getCover(4);
        }

        String path = cover.getCoverMemo();
        if (!TextUtils.isEmpty(path)) {
            // This local array of path strings hides the songArray field inside the loop; the Song
            // objects go to the field through getSongList.
            String[] songArray = path.split("\u2015");
            for (String songItem : songArray) {
                // Empty pieces, as from a trailing separator, are skipped.
                if (TextUtils.isEmpty(songItem))
                    continue;

                getSongList(songItem);
            }
        }
    }

    /**
     * Looks up one file by its DATA path in MediaStore's external audio table. Only the first
     * match is used, and any exception is swallowed, so a song that cannot be found is simply not
     * added.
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

                // The Song keeps the original path, which saveSongArray writes back and which
                // duplicate checks compare against.
                songArray.add(new Song(thisId, songPath, thisTitle, thisArtist, thisAlbum));
            }

        } catch (Exception ignored) {
        }
    }

    public void saveSongArray() {
        // Creates cover 4 with empty fields if it does not exist, then writes the current order
        // into its memo.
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

    /**
     * Joins the song paths with the separator between them. Example: a.mp3 and b.mp3 give a.mp3,
     * separator, b.mp3. An empty list gives an empty string, which initSongList reads as no
     * playlist.
     */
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
        // Reloads the playlist after a restore and rebinds the adapter if it exists.
        songArray.clear();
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
        // playIntent stays non-null after the first start, so binding happens once per activity
        // instance. startService also starts the service on its own, and a failure to start is
        // ignored.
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
        // When playing, the service leaves the foreground and the adapter gets state 2; otherwise
        // it enters the foreground and gets state 1. The drawer icon follows.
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
        // The controller is built once, and later calls keep the existing one.
        if (controller != null)
            return;

        controller = new MediaController(POPdiary.this, false);

        //set previous and next button listeners
        controller.setPrevNextListeners(v -> playNext(), v -> playPrev());

        //set and show
        controller.setMediaPlayer(POPdiary.this);
        // The controller is anchored to the music page view.
        controller.setAnchorView(findViewById(R.id.musicPlay_view));
        controller.setEnabled(true);
    }

    //play previous
    private void playPrev(){
        // After a user pause, prev and next also reset playbackPaused so the next pause is tracked
        // again.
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

    /**
     * start, pause, seekTo and the getters below are the MediaController.MediaPlayerControl calls,
     * passed on to MusicService.
     */
    @Override
    public void start() {
        musicSrv.go();
    }

    @Override
    public void pause() {
        playbackPaused = true;
        musicSrv.pausePlayer();
    }

    @Override
    public boolean isPlaying() {
        // false while the service is unbound or not yet connected.
        return musicSrv != null && musicBound ? musicSrv.isPng() : false;
    }

    @Override
    public int getDuration() {
        // Reports 0 unless the service is bound and playing, so the controller shows no duration
        // while stopped.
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

    /**
     * In selection mode a tap toggles the row. Otherwise playback needs both RECORD_AUDIO and
     * POST_NOTIFICATIONS; without them the position is kept in tempPosition and request 101 asks
     * for both.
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
                // The controller is handed to the service before setSong and playSong on every
                // tap.
                musicSrv.setController(controller);
                musicSrv.setSong(position);
                musicSrv.playSong();

            } else {
                tempPosition = position;

                // Runtime permission requests exist only on API 23 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.POST_NOTIFICATIONS}, 101);
                }
            }
        }
    }

    /**
     * Sets the service's current index without starting playback.
     */
    public void setSong(int position) {
        musicSrv.setSong(position);
    }

    private void SongSetSelection() {
        // Pauses playback through the controller's own button, so the controller's state stays in
        // step with the service.
        if (isPlaying())
            controller.pauseButtonPerformClick();

        if (controller.isShowing())
            controller.hide();

        // The selection toolbar shows with the category button hidden on the music page; see
        // crossfadeVisebleAnimation.
        windowVisibleAnimation(checked_toolbar, null);

        checked_all.setSelected(false);
        checked_title.setText(String.format(getString(R.string.title_63), 0));

        musicAdapter.setSelectionMode();
    }

    private void SongUnSelection() {
        // Hides the selection toolbar and clears the adapter's selection.
        windowVisibleAnimation(null, checked_toolbar);

        musicAdapter.unSelectedItemChanged();
    }

    private void SongSetSelectedItemToggle(int position) {
        // -1 only resets the title count and toggles nothing.
        if (position == -1) {
            checked_title.setText(String.format(getString(R.string.title_63), 0));
            return;
        }

        musicAdapter.toggleSelection(position);

        final int count = musicAdapter.getSelectedCount();
        final int maxItems = musicAdapter.getItemCount();

        // Deselecting the last song leaves selection mode.
        if (count > 0) {
            checked_title.setText(String.format(getString(R.string.title_63), count));

        } else {
            SongUnSelection();
        }

        // The select-all button shows checked only when every song is selected.
        checked_all.setSelected(maxItems == count);
    }

    private void OpenPrevView() {
        // Returns from the music page to prevViewId. Any other value, including 103 and -1, goes
        // to the list page.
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
        // Options take effect when the drawer closes; with an empty playlist nothing is applied.
        // music_menu_01 enters selection mode.
        menuNav.setOnDismissListener(dialog -> {
            if (songArray.isEmpty()) return;

            if (menuNav.getNavItemId() == R.id.music_menu_01)
                SongSetSelection();

            UpdateMusicOption();
        });

        menuNav.show();
    }

    public void UpdateMusicOption() {
        // Example: sort was 0 and becomes 1 with order 1: the list is sorted by title ignoring
        // case, reversed, redrawn and saved. If only the order changed, the list is only reversed.
        // With sort 0, only a title change redraws.
        int utTitle = Utils.pref.getInt("musicTitle", 0);
        int utSortBy = Utils.pref.getInt("musicSortBy", 0);
        int utOrder = Utils.pref.getInt("musicOrder", 0);

        boolean isTitle = musicTitle == utTitle;
        boolean isSortBy = musicSortBy == utSortBy;
        boolean isOrder = musicOrder == utOrder;
        if (isTitle && isSortBy && isOrder)
            return;

        // Asks the adapter to save its song position before songArray is reordered.
        musicAdapter.saveSongPosn();

        musicTitle = utTitle;
        musicSortBy = utSortBy;
        musicOrder = utOrder;

        if (musicSortBy != 0) {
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

        if (!isTitle || musicSortBy != 0) {
            Utils.playLayoutAnimation(POPdiary.this, musicList, 1);
            musicAdapter.swapData(songArray, utTitle);

            saveSongArray();
        }
    }

    public void safMusicFile() {
        // Without audio permission the request carries code 1002, and onRequestPermissionsResult
        // retries this method after a grant.
        if (!PermissionUtils.checkAudioPermission(POPdiary.this, 1002))
            return;

        // ACTION_OPEN_DOCUMENT with EXTRA_ALLOW_MULTIPLE returns one or several audio files under
        // request 9222.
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
        // Mode 1 opens AddCategory prefilled and keeps the category in Utils.mCategory so the 9002
        // result updates it instead of creating one. Mode 2 asks to delete. Mode 0 opens the
        // category's diary group.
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
                // Category 1 receives the diaries of deleted categories, so it cannot be deleted;
                // the dialog only explains this.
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
                    Utils.dCategory = category;
                }
                break;

            default:
                // Reads the row again by id so the group screen gets current data; a row that no
                // longer exists opens nothing.
                category = Utils.db.getCategory(category.getId());
                if (category != null)
                    startGroupList(category);
        }
    }

    /* FRAGMENT */

    /* DIARY LIST */

    /* PLAYLIST */

    /* FLOTING ACTION BAR */

    /**
     * 체크된 메모리스트 액션바 토글
     */
    public void checkedOnClick(View view) {
        // Selection toolbar actions, shared by the list page (103) and the music page (105).
        if (!Utils.clickInterval()) return;

        int count = 0;
        switch (view.getId()) {
            case R.id.checked_all: // 체크박스 전체 체크
                switch (Utils.currentView) {

                    case 103:

                        if (isGridMode) {
                            int total = gridAdapter.getSelectedCount();
                            // isAll is true unless every item is already selected, so the same
                            // button selects all or clears all.
                            boolean isAll = gridAdapter.getItemCount() != total;

                            gridAdapter.allSelection(isAll);
                            checked_title.setText(String.format(getString(R.string.todo_043), gridAdapter.getSelectedCount()));
                        } else {
                            int total = diaryAdapter.getSelectedCount();
                            boolean isAll = diaryAdapter.getItemCount() != total;

                            diaryAdapter.allSelection(isAll);
                            checked_title.setText(String.format(getString(R.string.todo_043), diaryAdapter.getSelectedCount()));
                        }

                        // The button's own state flips on each tap instead of being computed from
                        // the count.
                        checked_all.setSelected(!checked_all.isSelected());

                        break;

                    case 105:

                        int total = musicAdapter.getSelectedCount();
                        // If every song is selected, the selection is cleared; otherwise all songs
                        // are selected.
                        if (musicAdapter.getItemCount() == total) {
                            view.setSelected(false);
                            musicAdapter.initSelection();
                            checked_title.setText(String.format(getString(R.string.title_63), 0));
                        } else {
                            view.setSelected(true);
                            musicAdapter.allSelection(true);
                            checked_title.setText(String.format(getString(R.string.title_63), musicAdapter.getSelectedCount()));
                        }

                        break;
                }

                break;

            case R.id.checked_delete: // 체크된 아이템 삭제

                // The music delete dialog ends selection when it closes, whether confirmed or
                // cancelled.
                if (Utils.currentView == 105) {
                    int count2 = musicAdapter.getSelectedCount();
                    if (count2 > 0) {
                        mCustomDialog = new CustomDialog(POPdiary.this, getString(R.string.music_033), getString(R.string.music_032),
                                getString(R.string.dialog_18), getString(R.string.dialog_01), SongSelectedDeleteClickListener, dismissClickListener);
                        mCustomDialog.setOnDismissListener(dialogInterface -> SongUnSelection());
                        mCustomDialog.show();
                    } else {
                        Utils.showToast(this, getString(R.string.memo_110));
                    }
                    return;
                }

                // count stays 0 outside the list page, so the empty-selection toast appears there.
                if (Utils.currentView == 103) {
                    if (isGridMode) {
                        count = gridAdapter.getSelectedCount();
                    } else {
                        count = diaryAdapter.getSelectedCount();
                    }
                }

                if (count > 0) {
                    mCustomDialog = new CustomDialog(POPdiary.this, getString(R.string.diary_12), String.format(Locale.US, getString(R.string.diary_13), count), getString(R.string.dialog_05), getString(R.string.dialog_01), CheckedDeleteClickListener, dismissClickListener);
                    mCustomDialog.show();
                } else {
                    Utils.showToast(this, getString(R.string.diary_17));
                }

                break;

            case R.id.checked_category: // 체크한 아이템 카테고리변경

                if (Utils.currentView == 103) {
                    if (isGridMode) {
                        count = gridAdapter.getSelectedCount();
                    } else {
                        count = diaryAdapter.getSelectedCount();
                    }
                }

                if (count > 0) {
                    // SDialog in single choice mode; its confirm button is
                    // CheckedCategoryClickListener.
                    sDialog = new SDialog(this, getString(R.string.diary_15),
                            getString(R.string.dialog_01), getString(R.string.dialog_03),
                            dismissSClickListener, CheckedCategoryClickListener);
                    sDialog.show();
                } else {
                    Utils.showToast(this, getString(R.string.diary_16));
                }

                break;

            case R.id.checked_tag: // 체크한 아이템 태그
                if (Utils.currentView == 103) {
                    if (isGridMode) {
                        count = gridAdapter.getSelectedCount();
                    } else {
                        count = diaryAdapter.getSelectedCount();
                    }
                }

                // With nothing selected the tag dialog does not open, and no toast is shown.
                if (count > 0) {
                    sTagDialog = new STagDialog(this, dismissSTagClickListener, checkedSTagClickListener);
                    sTagDialog.show();
                }

                break;

            // Closes selection mode for the current page.
            case R.id.checked_close: // close
                if (Utils.currentView == 105) {
                    SongUnSelection();
                } else {
                    unSelection();
                }

                break;
        }
    }

    /**
     * -------------------------------------------------------------------------------------------------
     * Floating dialog listener Start
     */

    /**
     * -------------------------------------------------------------------------------------------------
     * DIARY LIST
     */

    private void initDiaryList(int year, int month) {
        // Only the adapter for the saved view mode (selectedMonthly) is built. The other stays
        // null until needUpdateDiaryList or needUpdateGridView creates it.
        isMonthly = Utils.pref.getBoolean("MONTHLY_TIMELINE", true);

        // The filter is loaded before the query, so the first list already respects it.
        multipleCategoryIDs = initMultipleCategoryIDs();
        diaryListArray(year, month);

        if (isReverseList) {
            Collections.reverse(diaryArray);
        }

        switch (Utils.pref.getString("selectedMonthly", "listView")) {

            case "listView":
                isGridMode = false;
                // The list adapter uses Glide bound to the activity, while the grid uses the
                // application context.
                diaryAdapter = new DiaryAdapter(this, Glide.with(this), diaryArray);
                diaryList.setPinnedHeaderInterface(diaryAdapter);
                SetDiaryList();
                break;

            case "gridView":
                isGridMode = true;
                gridAdapter = new GridAdapter(this, Glide.with(getApplicationContext()), diaryArray);
                gridView.setPinnedHeaderInterface(gridAdapter);
                SetGridView();
                break;
        }

        // Monthly mode shows the month switcher and the per-month count; full timeline mode shows
        // the date header instead.
        if (isMonthly) {
            list_ym_view.setVisibility(View.VISIBLE);
            list_date_header.setVisibility(View.GONE);
            list_currentMonth.setText(DateUtils.format(year, month));
            diaryCount(year, month);

        } else {
            list_ym_view.setVisibility(View.GONE);
            list_date_header.setVisibility(View.VISIBLE);
        }
        // The toolbar scroll behaviour follows the mode.
        listScrollFlags();
    }

    private void diaryListArray(int year, int month) {
        // Four queries: monthly or all, each with or without the category filter. Example:
        // isMonthly with a filter of [2, 5] calls getAllDiary(year, month, [2, 5]).
        if (multipleCategoryIDs.isEmpty()) {

            if (isMonthly) {
                diaryArray = Utils.db.getAllDiary(year, month);
            } else {
                diaryArray = Utils.db.getAllDiary();
            }

        } else {

            if (isMonthly) {
                diaryArray = Utils.db.getAllDiary(year, month, multipleCategoryIDs);
            } else {
                diaryArray = Utils.db.getAllDiary(multipleCategoryIDs);
            }
        }
    }

    public void SetDiaryList() {
        // The layout manager and adapter are set on every call, so a rebuilt adapter replaces the
        // old one.
        diaryList.setHasFixedSize(true);
        diaryList.setLayoutManager(new LinearLayoutManager(this));
        diaryList.setAdapter(diaryAdapter);

        emptyDiaryList();
    }

    private void emptyDiaryList() {
        // The inactive view is always hidden, and the active one is hidden only when the list is
        // empty.
        boolean isEmpty = diaryArray.isEmpty();

        list_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        if (isGridMode) {
            gridView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            diaryList.setVisibility(View.GONE);
        } else {
            diaryList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        diaryListTint();
    }

    private void diaryListTint() {
        // The grid uses alice_blue and the list white_background for both the app bar and the
        // page.
        int color = isGridMode ? R.color.alice_blue : R.color.white_background;
        findViewById(R.id.list_appbar).setBackgroundColor(color(color));
        list_view.setBackgroundColor(color(color));
    }

    public void UpdateListTimeLineHeader(String year, String month, int count) {
        // Header for full timeline mode. Year and month arrive as strings and are parsed before
        // formatting.
        list_date.setText(DateUtils.format(Integer.parseInt(year), Integer.parseInt(month)));
        list_count.setText(String.valueOf(count));
    }

    private void UpdateListByDate() {

        // Reloads for the changed month, replays the layout animation and rewrites the month
        // label.
        UpdateListView();

        Utils.playLayoutAnimation(this, isGridMode ? gridView : diaryList, 1);

        if (isMonthly) {
            String date = DateUtils.format(mYear, mMonth);
            list_currentMonth.setText(date);
        }
    }

    private void needUpdateDiaryList() {
        // Rebuilds the list adapter when it is missing or stale. A pending full reload becomes a
        // pending child reload so the grid also rebuilds later; a child reload clears itself.
        if (diaryAdapter == null || isNeedUpdateList || isNeedUpdateChildList) {
            diaryListArray(mYear, mMonth);
            if (isReverseList) Collections.reverse(diaryArray);
            diaryAdapter = new DiaryAdapter(this, Glide.with(this), diaryArray);
            diaryList.setPinnedHeaderInterface(diaryAdapter);
            SetDiaryList();

            // After this rebuild the grid adapter still holds old data, so isNeedUpdateChildList
            // marks it for its own rebuild.
            if (isNeedUpdateList) {
                isNeedUpdateList = false;
                isNeedUpdateChildList = true;
            } else if (isNeedUpdateChildList) {
                isNeedUpdateChildList = false;
            }
        } else {
            emptyDiaryList();
        }
    }

    private void needUpdateGridView() {
        // Mirror of needUpdateDiaryList for the grid adapter.
        if (gridAdapter == null || isNeedUpdateList || isNeedUpdateChildList) {
            diaryListArray(mYear, mMonth);
            if (isReverseList) Collections.reverse(diaryArray);
            gridAdapter = new GridAdapter(this, Glide.with(getApplicationContext()), diaryArray);
            gridView.setPinnedHeaderInterface(gridAdapter);
            SetGridView();

            if (isNeedUpdateList) {
                isNeedUpdateList = false;
                isNeedUpdateChildList = true;
            } else if (isNeedUpdateChildList) {
                isNeedUpdateChildList = false;
            }
        } else {
            emptyDiaryList();
        }
    }

    public void listScrollFlags() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams)
                ((CollapsingToolbarLayout) findViewById(R.id.list_toolbar)).getLayoutParams();
        // Monthly mode lets the toolbar scroll away, return on any upward scroll and snap; full
        // timeline keeps it fixed.
        int param = isMonthly
                ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                : AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL;
        params.setScrollFlags(param);
    }

    private ArrayList<Integer> initMultipleCategoryIDs() {
        ArrayList<Integer> multipleCategoryIDs = new ArrayList<>();
        // Ids whose category no longer exists are dropped. Example: a saved 3, separator, 9 with
        // category 9 deleted gives [3].
        String categoryIDs = Utils.pref.getString("ListFolderIDs", "");

        if (!TextUtils.isEmpty(categoryIDs)) {
            String[] CategoryIDs = categoryIDs.split("\u2015");
            for (String id : CategoryIDs) {
                int _id = Integer.parseInt(id);
                if (Utils.db.getCategory(_id) != null) {
                    multipleCategoryIDs.add(_id);
                }
            }
        }

        return multipleCategoryIDs;
    }

    private void saveMultipleCategoryIDs(ArrayList<Integer> multiID) {
        // Example: [3, 9] is saved as 3, separator, 9; an empty list saves an empty string, read
        // back as no filter.
        StringBuilder res = new StringBuilder();
        int i = 0;
        for (int n : multiID) {
            if (i > 0) res.append("\u2015");
            res.append(n);
            i++;
        }

        Utils.savePrefs("ListFolderIDs", res.toString());
    }

    private void selectedCategoryCount() {
        // Marks the filter button as active and shows how many categories are in the filter.
        if (!multipleCategoryIDs.isEmpty()) {
            action_item_01.setSelected(true);
            category_count.setText(String.valueOf(multipleCategoryIDs.size()));
            category_count.setVisibility(View.VISIBLE);
        } else {
            action_item_01.setSelected(false);
            category_count.setVisibility(View.GONE);
        }
    }

    public void updateDarkPhoto() {
        // Runs when the dark photo setting changes. Each existing adapter redraws, the day list
        // only in split mode, and the avatar fragment only while attached.
        ThemeUtils.setDarkPhoto(this);

        if (diaryAdapter != null) diaryAdapter.darkPhotoChanged();
        if (gridAdapter != null) gridAdapter.darkPhotoChanged();

        if (isSplitMode) {
            if (calendarListAdapter != null) calendarListAdapter.notifyDataSetChanged();
        }

        final ProfileAvatarFragment avatarFragment = (ProfileAvatarFragment) pFrags.get(0);
        if (avatarFragment != null && avatarFragment.isAdded()) {
            avatarFragment.ProfileTodayDarkPhotoChange();
        }
    }

    public void updateUrl() {
        // Existing list adapters redraw after the url setting changes, and the day list only in
        // split mode.
        if (diaryAdapter != null) diaryAdapter.urlChanged();
        if (gridAdapter != null) gridAdapter.urlChanged();

        if (isSplitMode) {
            if (calendarListAdapter != null) calendarListAdapter.notifyDataSetChanged();
        }
    }

    // 메모리스트 타입 변경
    public void diaryListMenuAction(int type) {
        // Runs after the menu closes with upTopNo 7 or 8. The crossfade is skipped when there is
        // nothing to show.
        switch (type) {
            case 8: // grid
                needUpdateGridView();
                if (!diaryArray.isEmpty()) crossfadeAnimation(gridView, diaryList);
                break;

            case 7: // list
                needUpdateDiaryList();
                if (!diaryArray.isEmpty()) crossfadeAnimation(diaryList, gridView);
                break;
        }
    }

    public void DiaryItemClick(int pos) {
        // A tap opens the diary unless selection mode is on, in which case it toggles the row.
        if (!diaryAdapter.isSelection) {

            ListItemClick(diaryArray, pos);

        } else {

            setCheckedDiaryItemToggle(pos);
        }
    }

    public void DiaryItemLongClick(int pos) {
        // A long press enters selection mode: the selection toolbar replaces the floating button
        // and the pressed row becomes the first selected.
        if (!diaryAdapter.isSelection) {
            windowVisibleAnimation(checked_toolbar, floating_btn);
            checked_all.setSelected(false);
            diaryAdapter.setSelection(true);
            setCheckedDiaryItemToggle(pos);

        } else {
            setCheckedDiaryItemToggle(pos);
        }
    }

    /**
     * 선택된 아이템 토글
     */
    private void setCheckedDiaryItemToggle(int pos) {
        // The title shows the selected count, and select-all is checked only when every row is
        // selected.
        diaryAdapter.toggleSelection(pos);

        int selected = diaryAdapter.getSelectedCount();
        int items = diaryAdapter.getItemCount();
        checked_title.setText(String.format(getString(R.string.todo_043), selected));

        checked_all.setSelected(items == selected);
    }

    private void diaryCount(int year, int month) {
        // The total counts every diary; the month figure respects the category filter.
        String total = String.valueOf(Utils.db.getAllDiaryCount());
        String current = String.valueOf(multipleCategoryIDs.isEmpty() ? Utils.db.getDiaryCount(year, month) : Utils.db.getDiaryCount(year, month, multipleCategoryIDs));

        list_page_total.setText(total);
        list_page_month.setText(current);
    }

    public void updateMonthlyTimeline() {
        // Off the list page only the reload flag is set; on it the list reloads and the header
        // switches mode at once.
        isMonthly = Utils.pref.getBoolean("MONTHLY_TIMELINE", true);
        isNeedUpdateList = true;
        if (Utils.currentView == 103) {

            UpdateListView();

            String date = DateUtils.format(mYear, mMonth);

            if (isMonthly) {
                list_ym_view.setVisibility(View.VISIBLE);
                list_date_header.setVisibility(View.GONE);
                list_currentMonth.setText(date);
            } else {
                list_ym_view.setVisibility(View.GONE);
                list_date_header.setVisibility(View.VISIBLE);
                list_date.setText(date);
            }
            listScrollFlags();
        }
    }

    public void updateReverseOrder() {
        // Takes the reverse setting from Utils.isReverseOrder, then reloads now on the list page
        // or marks it stale otherwise.
        isReverseList = Utils.isReverseOrder;
        action_item_02.setSelected(isReverseList);

        isNeedUpdateList = true;

        if (Utils.currentView == 103) {
            UpdateListView();
        }
    }

    public void updateTimelineBg() {
        // Only adapters that exist redraw; a null one will be built with current settings later.
        if (gridAdapter != null) gridAdapter.listBgChanged();
        if (diaryAdapter != null) diaryAdapter.listBgChanged();
    }

    public void updateTimelineStyle() {
        if (gridAdapter != null) gridAdapter.listStyleChanged();
        if (diaryAdapter != null) diaryAdapter.listStyleChanged();
    }

    /**
     * -------------------------------------------------------------------------------------------------
     * Grid mode
     */

    public void SetGridView() {
        // Two-column staggered grid.
        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        gridView.setAdapter(gridAdapter);

        emptyDiaryList();
    }

    public void GridItemClick(int pos) {
        // Grid version of DiaryItemClick.
        if (!gridAdapter.isSelection) {

            ListItemClick(diaryArray, pos);

        } else {

            setCheckedGridItemToggle(pos);
        }
    }

    public void GridItemLongClick(int pos) {
        // Grid version of DiaryItemLongClick.
        if (!gridAdapter.isSelection) {
            windowVisibleAnimation(checked_toolbar, floating_btn);
            checked_all.setSelected(false);
            gridAdapter.setSelection(true);
            setCheckedGridItemToggle(pos);

        } else {
            setCheckedGridItemToggle(pos);
        }
    }

    /**
     * Grid - 선택된 아이템 토글
     */
    private void setCheckedGridItemToggle(int pos) {
        // Grid version of setCheckedDiaryItemToggle.
        gridAdapter.toggleSelection(pos);

        int selected = gridAdapter.getSelectedCount();
        int items = gridAdapter.getItemCount();
        checked_title.setText(String.format(getString(R.string.todo_043), selected));

        checked_all.setSelected(items == selected);
    }

    /**
     * -------------------------------------------------------------------------------------------------
     * Open diary item
     */

    public void ListItemClick(ArrayList<Diary> aList, int position) {
        // The whole list goes to TagNAddActivity through the static Utils.aDiaryArray; the intent
        // carries only memo_mode 1 and the tapped position.
        Utils.aDiaryArray = aList;

        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", position);
        Utils.callActivityForResult(POPdiary.this, intent, 9001, R.anim.p_fade_in);
    }

    /**
     * Dispatches by request code. Every branch ends with Utils.lockState false, so onResume does
     * not show the lock screen on return from a child screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 9001 is the common code for the diary editor and the other child screens.
            // isUpdateView means diaries changed, so every page is marked stale and the current
            // one reloads.
            case 9001:
                if ((resultCode == RESULT_OK) && (data != null)) {
                    boolean isUpdateView = data.getBooleanExtra("isUpdateView", false);
                    isUpdateDate = data.getBooleanExtra("isUpdateDate", false);
                    // These flags belong to the sync parent and tell it which media to include in
                    // the next backup.
                    isSyncPhoto = data.getBooleanExtra("isSyncPhoto", false);
                    isSyncAudio = data.getBooleanExtra("isSyncAudio", false);
                    isSyncVideo = data.getBooleanExtra("isSyncVideo", false);
                    isSyncFile = data.getBooleanExtra("isSyncFile", false);
                    isSyncFont = data.getBooleanExtra("isSyncFont", false);
                    if (isUpdateView) {
                        needUpdateTrue();
                        UpdateView();
                        saveTime_launchBackupDiary();
                    } else {
                        // Without diary changes, only category, emotion or tag edits trigger a
                        // database backup.
                        boolean isUpdateCategory = data.getBooleanExtra("isUpdateCategory", false);
                        if (isUpdateCategory) UpdateCategory();
                        boolean isUpdateEmotion = data.getBooleanExtra("isUpdateEmotion", false);
                        boolean isUpdateTag = data.getBooleanExtra("isUpdateTag", false);
                        if (isUpdateCategory || isUpdateEmotion || isUpdateTag) {
                            saveTime_launchBackupDB();
                        }
                    }
                }
                break;
            case 9002:
                // AddCategory result. With Utils.mCategory set by edit mode in CategoryItemClick
                // the category is updated; otherwise a new one is created at the end of the order.
                if ((resultCode == RESULT_OK) && (data != null)) {
                    String categoryName = data.getStringExtra("category_name");
                    String categoryAccount = data.getStringExtra("category_account");
                    String categoryImage = data.getStringExtra("category_image");
                    String categoryColor = data.getStringExtra("category_color");
                    if (Utils.mCategory != null) {
                        Utils.mCategory.setCategoryName(categoryName);
                        Utils.mCategory.setCategoryAccount(categoryAccount);
                        Utils.mCategory.setCategoryImage(categoryImage);
                        Utils.mCategory.setCategoryColor(categoryColor);
                        Utils.db.updateCategory(Utils.mCategory);
                        UpdateCategory();
                        if (isGridMode) {
                            gridAdapter.notifyDataSetChanged();
                        } else {
                            diaryAdapter.notifyDataSetChanged();
                        }
                        isNeedUpdateChildList = true;
                        isNeedUpdateCalendar = true;
                        Utils.mCategory = null;
                        Utils.showToast(this, getString(R.string.diary_05));
                    } else {
                        Category category = new Category();
                        category.setCategoryName(categoryName);
                        category.setCategoryAccount(categoryAccount);
                        category.setCategoryImage(categoryImage);
                        category.setCategoryColor(categoryColor);
                        // The position is the current count, so a new category goes after every
                        // existing one.
                        category.setCategoryPosition(String.valueOf(categoryArray.size()));
                        Utils.db.createCategory(category);
                        Utils.showToast(this, getString(R.string.category_16));
                        UpdateCategory();
                        // Scrolls to the new last row so the added category is visible.
                        categoryList.smoothScrollToPosition(categoryAdapter.getItemCount() - 1);
                    }
                    saveTime_launchBackupDB();
                }
                break;
            case 9007:
                // Year calendar result; selectedMonth is 0-based, so 1 is added for
                // scrollToCalendar.
                if ((resultCode == RESULT_OK) && (data != null)) {
                    final int selectedYear = data.getIntExtra("selectedYear", Calendar.getInstance().get(Calendar.YEAR));
                    final int selectedMonth = data.getIntExtra("selectedMonth", Calendar.getInstance().get(Calendar.MONTH));
                    mCalendarView.scrollToCalendar(selectedYear, selectedMonth + 1, 1);
                    if (!mCalendarView.isFullScreenCalendar()) setCalendarListPager();
                }
                break;
            case 9005:
                // Settings result: an import marks every page stale and reloads the current one.
                if ((resultCode == RESULT_OK) && (data != null)) {
                    boolean isImportData = data.getBooleanExtra("isImportData", false);
                    if (isImportData) {
                        needUpdateTrue();
                        UpdateView();
                        saveTime();
                    }
                }
                break;
            case 21:
                // Account picker result. The name under authAccount is saved, the old SYNC_NAME
                // cleared and GoogleDriveUtils.mService reset before initService(1).
                if (resultCode == RESULT_OK) {
                    mAccountName = data.getStringExtra("authAccount");
                    if (mAccountName != null) {
                        Utils.savePrefs("ACCOUNT_NAME", mAccountName);
                        Utils.savePrefs("SYNC_NAME", "");
                        GoogleDriveUtils.mService = null;
                        initService(1);
                    }
                } else {
                    mService = null;
                    nav_sync_text.setText(getString(R.string.title_09));
                }
                break;
            case 22:
                // Codes 22, 23 and 24 continue a sync or backup step on success; a cancel clears
                // mService.
                if (resultCode == RESULT_OK) syncDiaryGDrive(1);
                else mService = null;
                break;
            case 23:
                if (resultCode == RESULT_OK) launchBackupDiaryToGDrive();
                else mService = null;
                break;
            case 24:
                if (resultCode == RESULT_OK) syncDiaryGDrive(4);
                else mService = null;
                break;
            case 9222:
                // Picked audio files come as one file in getData or several in ClipData. Paths
                // already in songArray are skipped and reported by one toast. Example: picking
                // a.mp3 and b.mp3 while a.mp3 is listed adds only b.mp3.
                if ((resultCode == RESULT_OK) && (data != null)) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    ClipData clipData = data.getClipData();
                    if (clipData == null) arrayList.add(PathUtils.getPathFromUri(this, data.getData()));
                    else for (int i=0; i<clipData.getItemCount(); i++)
                        arrayList.add(PathUtils.getPathFromUri(this, clipData.getItemAt(i).getUri()));
                    boolean isAlreadyExist = false;
                    boolean hasDuplicate = false;
                    int beforeArray = songArray.size();
                    for (String file : arrayList) {
                        isAlreadyExist = false;
                        for (Song song : songArray) {
                            if (song.getPath().equals(file)) {
                                isAlreadyExist = true;
                                break;
                            }
                        }
                        if (!isAlreadyExist) {
                            getSongList(file);
                        } else {
                            hasDuplicate = true;
                        }
                    }
                    saveSongArray();
                    // Only the appended rows are announced, from the old size onward. Example: 4
                    // songs before and 5 after gives one insert at index 4.
                    musicAdapter.notifyItemRangeInserted(beforeArray, songArray.size() - beforeArray);
                    emptyMusic();
                    if (hasDuplicate) Utils.showToast(this, getString(R.string.music_031));
                }
                break;
            case 9214:
                // Image pick for the avatar (11), cover background (12) or profile images (15,
                // 16), chosen by Utils.request. Only the first picked image is used.
                if ((resultCode == RESULT_OK) && (data != null)) {
                    PathUtils.createDirectory(PathUtils.DIRECTORY_PHOTO);
                    ArrayList<Uri> mSelectumx = new ArrayList<>();
                    ClipData clipData = data.getClipData();
                    if (clipData == null) mSelectumx.add(data.getData());
                    else for (int i=0; i<clipData.getItemCount(); i++)
                        mSelectumx.add(clipData.getItemAt(i).getUri());
                    String newFile = NewImageFile(mSelectumx.get(0), "_1");
                    switch (Utils.request) {
                        case 11:
                            SetImage_11(newFile);
                            break;
                        case 12:
                            SetImage_12(newFile);
                            break;
                        case 15:
                            SetImage_profile(15, newFile);
                            break;
                        case 16:
                            SetImage_profile(16, newFile);
                            break;
                    }
                }
                break;
            case 9225:
                if ((resultCode == RESULT_OK) && (data != null)) {
                    PathUtils.createDirectory(PathUtils.DIRECTORY_PHOTO);
                    // This picker returns its URIs under extra.SELECTION; an empty list changes
                    // nothing.
                    ArrayList<Uri> mSelectumx = data.getParcelableArrayListExtra("extra.SELECTION");
                    if (!mSelectumx.isEmpty()) {
                        String newFile = NewImageFile(mSelectumx.get(0), "_1");
                        switch (Utils.request) {
                            case 11:
                                SetImage_11(newFile);
                                break;
                            case 12:
                                SetImage_12(newFile);
                                break;
                            case 15:
                                SetImage_profile(15, newFile);
                                break;
                            case 16:
                                SetImage_profile(16, newFile);
                                break;
                        }
                    }
                }
                break;
            case 9226:
                // Single picked image from the gallery; see the branch below for Google Photos and
                // Picasa URIs.
                if ((resultCode == RESULT_OK) && (data != null)) {
                    PathUtils.createDirectory(PathUtils.DIRECTORY_PHOTO);
                    Uri dataUri = data.getData();
                    Uri imageUri;
                    // Google Photos / Picasa content is copied to a local file first
                    if (!PathUtils.isGooglePhotosUri(dataUri) && !PathUtils.isNewGooglePhotosUri(dataUri)
                            && !PathUtils.isPicasaPhotosUri(dataUri)) {
                        imageUri = dataUri;
                    } else {
                        imageUri = PathUtils.GoogleImageFile(this, dataUri);
                    }
                    String newFile = NewImageFile(imageUri, "_1");
                    switch (Utils.request) {
                        case 11:
                            SetImage_11(newFile);
                            break;
                        case 12:
                            SetImage_12(newFile);
                            break;
                        case 15:
                            SetImage_profile(15, newFile);
                            break;
                        case 16:
                            SetImage_profile(16, newFile);
                            break;
                    }
                }
                break;
        }
        // Reset after every result so that onResume does not lock the app on return.
        Utils.lockState = false;
    }

    /**
     * Copies the picked image into DIRECTORY_PHOTO under Utils.getTime() plus the suffix. GIFs
     * keep .gif and everything else is saved as .jpg. Returns the new name, or an empty string
     * when the URI gives no path. Example: suffix _1 gives getTime() + _1.jpg.
     */
    private String NewImageFile(Uri fileUri, String Extension) {
        // file url to path
        String mImagePath = PathUtils.getPathFromUri(this, fileUri);
        String newFileName;
        if (!TextUtils.isEmpty(mImagePath)) {
            try {
                String fileExtension = PathUtils.getExtension(mImagePath);
                if (fileExtension.equalsIgnoreCase(".gif")) {
                    newFileName = Utils.getTime() + Extension + ".gif";
                    BitmapUtils.saveGifImage(mImagePath, PathUtils.DIRECTORY_PHOTO + newFileName);
                } else {
                    newFileName = Utils.getTime() + Extension + ".jpg";
                    BitmapUtils.saveBitmapImage(mImagePath, PathUtils.DIRECTORY_PHOTO + newFileName);
                }
            } catch (StringIndexOutOfBoundsException e) {
                newFileName = Utils.getTime() + Extension + ".jpg";
                BitmapUtils.saveBitmapImage(mImagePath, PathUtils.DIRECTORY_PHOTO + newFileName);
            }
        } else {
            newFileName = "";
        }
        return newFileName;
    }

    @Override
    public void removeDirectory(File dir) {
        if (dir.isDirectory())
        {
            File[] files = dir.listFiles();
            for (File file : files)
            {
                removeDirectory(file);
            }
        }
        else dir.delete();
    }

    public boolean SdIsPresent() {
        // True only when external storage is mounted read-write.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns recent diaries from getAllDiary2Month. Flag 0 starts a month ago plus one day and
     * flag 1 six days ago. Example: on the 10th, flag 1 starts at the 4th and flag 0 at the 11th
     * of the previous month.
     */
    private ArrayList<Diary> getStatDiaryList(int flag) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        ArrayList<Diary> statList = Utils.db.getAllDiary2Month(year, month);
        switch (flag) {
            case 0:
                calendar.add(Calendar.MONTH, -1);
                calendar.add(Calendar.DATE, 1);
                break;
            case 1:
                calendar.add(Calendar.DATE, -6);
                break;
        }
        // Built in the yyyy-M-d form, without padding, that getRecentlyDiaryList parses.
        String mDateStr = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
        ArrayList<Diary> bufArray = getRecentlyDiaryList(statList, mDateStr);
        return bufArray;
    }

    private ArrayList<Diary> getRecentlyDiaryList(ArrayList<Diary> mArray, String mDateStr) {
        // Keeps diaries until the first one dated before mDateStr, then stops, so mArray is
        // expected newest first. Dates that fail to parse are skipped.
        ArrayList<Diary> bufArray = new ArrayList<Diary>();
        for (Diary diary : mArray) {
            try {
                boolean isInclude = false;
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M-d", Locale.US);
                Date dateA = sdf1.parse(Utils.getDateStr(diary));
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-M-d", Locale.US);
                Date dateB = sdf2.parse(mDateStr);
                isInclude = dateB.after(dateA);
                if (!isInclude) bufArray.add(diary);
                else break;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return bufArray;
    }

    public String rtrim(String source) {
        // Strips trailing characters at or below space. Example: "ab  " gives "ab".
        int len = source.length();
        while ((len > 0) && (source.charAt(len - 1) <= ' ')) len--;
        return source.substring(0, len);
    }

    public String ltrim(String source) {
        // Strips leading characters at or below space. Example: "  ab" gives "ab".
        int len = source.length();
        int st = 0;
        while ((st < len) && (source.charAt(st) <= ' ')) st++;
        return source.substring(st, len);
    }

    private void needUpdateTrue() {
        // The child list flag is not set here; UpdateListView sets it when the list reloads.
        isNeedUpdateProfile = true;
        isNeedUpdateCategory = true;
        isNeedUpdateList = true;
        isNeedUpdateCalendar = true;
    }

    private void UpdateView() {
        // Reloads only the visible page, and only if its flag is set; other pages reload when
        // opened. The music page has no case.
        switch (Utils.currentView) {
            case 104:
                if (isNeedUpdateProfile) UpdateProfileDashboard();
                break;
            case 101:
                if (isNeedUpdateCategory) UpdateCategory();
                break;
            case 103:
                if (isNeedUpdateList) UpdateListView();
                break;
            case 102:
                if (isNeedUpdateCalendar) updateCalendar();
                break;
        }
    }

    public void UpdateCategory() {
        // Without an adapter nothing is reloaded, but the flag is still cleared; initCategoryList
        // reads fresh rows when it runs.
        if (categoryAdapter != null) {
            categoryArray = Utils.db.getAllCategoryPos();
            categoryAdapter.swapData(categoryArray);
        }
        isNeedUpdateCategory = false;
    }

    private void UpdateListView() {
        // Reloads with the current month, filter and order. Selection mode ends first, and the
        // active adapter must exist.
        isMonthly = Utils.pref.getBoolean("MONTHLY_TIMELINE", true);
        diaryListArray(mYear, mMonth);
        if (isReverseList) Collections.reverse(diaryArray);
        unSelection();
        if (isGridMode) {
            gridAdapter.swapData(diaryArray);
        } else {
            diaryAdapter.swapData(diaryArray);
        }
        emptyDiaryList();
        if (isMonthly) diaryCount(mYear, mMonth);
        isNeedUpdateList = false;
        isNeedUpdateChildList = true;
    }

    public void updateCalendar() {
        // A date change rebuilds every scheme; otherwise only the selected day is refreshed.
        if (isUpdateDate) {
            initCalendarAllScheme();
        } else {
            updateCalendarDayScheme();
        }
        if (mCalendarView.isFullScreenCalendar()) {
            // An open card pager in full calendar mode is refreshed too.
            if (isShowCardPager()) cardPagerDialog.updateCardPagerItem();
        }
        updateCalendarListPager();
        isUpdateDate = false;
        isNeedUpdateCalendar = false;
    }

    private void checkedClickUpdateView(boolean isModified) {
        // After a bulk change on the list page the other pages are marked stale. The list was
        // updated in place, so its flag becomes the child flag; isModified, as set by a delete,
        // also marks the profile and recounts the month.
        isNeedUpdateCategory = true;
        isNeedUpdateList = true;
        isNeedUpdateCalendar = true;
        if (isModified) {
            isNeedUpdateProfile = true;
            if (Utils.currentView == 103) {
                if (isMonthly) diaryCount(mYear, mMonth);
                isNeedUpdateList = false;
                isNeedUpdateChildList = true;
            }
        } else {
            if (Utils.currentView == 103) {
                isNeedUpdateList = false;
                isNeedUpdateChildList = true;
            }
        }
    }

    private void downTopAnimation() {
        // Opens the pull-down menu. front_layout covers the page to catch outside taps, and the
        // content slides down by dimen_48 and stays there through setFillAfter.
        upTopNo = 0;
        front_layout.setVisibility(View.VISIBLE);
        main_layout.setBackgroundColor(ContextCompat.getColor(this, ThemeUtils.getThemeColor(this)));
        final float SCALE_08_UP = getResources().getDimension(R.dimen.dimen_48);
        RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)SCALE_08_UP);
        menuLayout.setLayoutParams(mParam);
        TranslateAnimation mTranslateDown = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, SCALE_08_UP);
        mTranslateDown.setDuration(400);
        mTranslateDown.setFillAfter(true);
        mTranslateDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // When the slide ends, the page fills the menu area: the category page shows its
                // edit and delete icons, while the calendar and list pages show two tabs with the
                // active one marked.
                switch (Utils.currentView) {
                    case 101:
                        menuItem_01.setVisibility(View.GONE);
                        menuItem_02.setImageResource(R.drawable.ic_menu_editor_s);
                        menuItem_03.setImageResource(R.drawable.ic_menu_deleter_s);
                        menuItem_04.setVisibility(View.GONE);
                        categoryMenuSelector(modeCategory);
                        setViewVisibility(menuLayout, tabLayout, null);
                        break;
                    case 102:
                        tabLeftTxt.setText(getString(R.string.menu_07));
                        tabRightTxt.setText(getString(R.string.menu_08));
                        if (isSplitMode) {
                            setViewTextColor(tabRightTxt, tabLeftTxt, null);
                            setViewVisibility(tabRightInd, tabLeftInd, null);
                        } else {
                            setViewTextColor(tabLeftTxt, tabRightTxt, null);
                            setViewVisibility(tabLeftInd, tabRightInd, null);
                        }
                        tabCenter.setVisibility(View.GONE);
                        setViewVisibility(tabLayout, menuLayout, null);
                        break;
                    case 103:
                        tabLeftTxt.setText(getString(R.string.title_54));
                        tabRightTxt.setText(getString(R.string.menu_06));
                        if (isGridMode) {
                            setViewTextColor(tabRightTxt, tabLeftTxt, null);
                            setViewVisibility(tabRightInd, tabLeftInd, null);
                        } else {
                            setViewTextColor(tabLeftTxt, tabRightTxt, null);
                            setViewVisibility(tabLeftInd, tabRightInd, null);
                        }
                        tabCenter.setVisibility(View.GONE);
                        setViewVisibility(tabLayout, menuLayout, null);
                        break;
                }
                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(300);
                tab_menuView.setVisibility(View.VISIBLE);
                tab_menuView.setAnimation(anim);
                // menuOpen turns true only after the slide finishes, so backAction and
                // outsideListener see the menu as open only from then on.
                menuOpen = true;
                showHideKeyboard (false);
            }
        });
        include_layout.startAnimation(mTranslateDown);
    }

    private void alphaUpTopAnimation() {
        // Closes the menu 400 ms after the tap.
        Handler animCloseHandler = new Handler();
        animCloseHandler.postDelayed(() -> upTopAnimation(), 400);
    }

	private void initCover() {
		// Loads cover 1 (drawer name, account, avatar and background) and creates it with default
		// text if missing. A photo not found on disk is fetched with GDriveDownload, whose
		// callback checks Utils.isValidActivity before touching the views.
		mCover = Utils.db.getCover(1);

		if (mCover == null) {
			// This local hides the field while the new row is created; the field is read again
			// afterwards.
			Cover mCover = new Cover();

			name = getString(R.string.diary_02);
			account = getString(R.string.diary_03);
			photograph_11 = "";
			photograph_12 = "";

			mCover.setId(1);
			mCover.setCoverName(name);
			mCover.setCoverAccount(account);
			mCover.setCoverAvatar(photograph_11);
			mCover.setCoverBackground(photograph_12);
			mCover.setCoverMemo("");
			mCover.setCoverMemo_02("");
			Utils.db.CreateCover(mCover);

			this.mCover = Utils.db.getCover(1);
		}

		if (mCover != null) {
			final String photograph_11 = mCover.getCoverAvatar();
			final String photograph_12 = mCover.getCoverBackground();

			if (!TextUtils.isEmpty(photograph_11)) {
				File file = new File(PathUtils.DIRECTORY_PHOTO + photograph_11);
				if (file.exists()) {
					setNavPhoto(photograph_11, navAvatar);
				} else {
					new GoogleDriveUtils.GDriveDownload(this, photograph_11) {
						@Override
						protected void onPostExecute(Boolean success) {
							if (Utils.isValidActivity(con)) {
								if (success) {
									setNavPhoto(photograph_11, navAvatar);
								} else {
									// not found
									navAvatar.setImageResource(R.drawable.ic_avatar);
								}
							}
						}
					}.execute();
				}
			} else {
				navAvatar.setImageResource(R.drawable.ic_avatar);
			}

			if (!TextUtils.isEmpty(photograph_12)) {
				File file = new File(PathUtils.DIRECTORY_PHOTO + photograph_12);
				if (file.exists()) {
					setNavPhoto(photograph_12, navBg);
				} else {
					new GoogleDriveUtils.GDriveDownload(this, photograph_12) {
						@Override
						protected void onPostExecute(Boolean success) {
							if (Utils.isValidActivity(con)) {
								if (success) {
									setNavPhoto(photograph_12, navBg);
								} else {
									// not found
									navBg.setImageResource(R.drawable.cover_background);
								}
							}
						}
					}.execute();
				}
			} else {
				navBg.setImageResource(R.drawable.cover_background);
			}

			// Blur radius defaults to 40 until the cover menu slider saves another value.
			int cover_blur = Utils.pref.getInt("coverBlur", 40);
			updateCoverBlur(cover_blur);
			ThemeUtils.photoMaskVisibility(findViewById(R.id.nav_mask));
			navName.setText(mCover.getCoverName());
			navAccount.setText(mCover.getCoverAccount());
		}

		// coverNonAvata hides the avatar frame; MenuPopupWindow's hide option toggles it.
		if (!Utils.pref.getBoolean("coverNonAvata", false)) {
			navAvatarFg.setVisibility(View.VISIBLE);
		} else {
			navAvatarFg.setVisibility(View.GONE);
		}
	}

	public void setNavPhoto(final String photograph, final ImageView imageView) {
		// Skips loading once the activity is finishing or destroyed. The load is posted to the
		// view's queue and uses the application context for Glide.
		if (!this.isFinishing() && !this.isDestroyed()) {
			imageView.post(() -> {
				Glide.with(getApplicationContext()).asBitmap()
						.load(PathUtils.DIRECTORY_PHOTO + photograph)
						.apply(new RequestOptions().centerCrop())
						.transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
						.into(imageView);
			});
		}
	}

	private void SetImage_11(final String photo) {
		// Replacing the avatar deletes the file stored in cover 1 and any file picked earlier in
		// this edit, then shows the new one. Cover 1 itself is written only by the nav_menu save.
		mCover = Utils.db.getCover(1);
		if (mCover != null) {
			final String temp_photograph_11 = mCover.getCoverAvatar();
			if (!TextUtils.isEmpty(temp_photograph_11)) {
				PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + temp_photograph_11);
			}
		}

		if (!TextUtils.isEmpty(photograph_11)) {
			PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + photograph_11);
		}

		photograph_11 = photo;
		setNavPhoto(photo, navAvatar);
	}

	private void SetImage_12(final String photo) {
		// Background version of SetImage_11, with the same deletion and deferred save.
		mCover = Utils.db.getCover(1);
		if (mCover != null) {
			final String temp_photograph_12 = mCover.getCoverBackground();
			if (!TextUtils.isEmpty(temp_photograph_12)) {
				PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + temp_photograph_12);
			}
		}

		if (!TextUtils.isEmpty(photograph_12)) {
			PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + photograph_12);
		}

		photograph_12 = photo;
		setNavPhoto(photo, navBg);
	}

	public void saveNavPhoto(final String photograph, final ImageView imageView) {
		// Loads the photo into the view the same way as setNavPhoto.
		if (!this.isFinishing() && !this.isDestroyed()) {
			imageView.post(() -> {
				Glide.with(getApplicationContext()).asBitmap()
						.load(PathUtils.DIRECTORY_PHOTO + photograph)
						.apply(new RequestOptions().centerCrop())
						.transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
						.into(imageView);
			});
		}
	}

	private void updateCoverBlur(int blur) {
		// The drawer's blur view takes the radius directly; see the cover menu slider.
		blurView.setBlurRadius(blur);
	}

	private void upTopAnimation() {
		// Closes the menu: the tabs fade, the content slides back up from dimen_48, and at the end
		// menuOpen clears, front_layout hides and the action in upTopNo runs.
		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(200);
		tab_menuView.setVisibility(View.GONE);
		tab_menuView.setAnimation(fadeOut);

		float toH = getResources().getDimension(R.dimen.dimen_48);
		final TranslateAnimation anim =
				new TranslateAnimation(0, 0, 0, 0, Animation.ABSOLUTE, toH, Animation.ABSOLUTE, 0);
		anim.setDuration(400);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Fill-after is turned off so the content does not stay shifted after the slide.
				anim.setFillAfter(false);
				menuOpen = false;

				front_layout.setVisibility(View.GONE);
				main_layout.setBackgroundColor(ContextCompat.getColor(POPdiary.this, R.color.white));

				// run the menu action that was chosen before the slide-down finished
				switch (upTopNo) {
					case 5:
						ViewCalendar();
						break;
					case 6:
						ViewSplit();
						break;
					case 7:
						diaryListMenuAction(7);
						break;
					case 8:
						diaryListMenuAction(8);
						break;
					case 9:
						ListVisiblility();
						break;
					case 17:
					case 18:
					case 19:
						MenuCategory();
						break;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		include_layout.startAnimation(anim);
	}

	public void OpenDrawer(View view) {
		// Opens the drawer panel.
		activityMain.openDrawer(navDrawer);
	}

	public boolean isOpenDrawer() {
		// Checked first in backAction, so Back closes an open drawer before anything else happens.
		return activityMain.isDrawerOpen(Gravity.START);
	}

	public void navigationItemClick(View view) {
		// Only records the id; onDrawerClosed acts on it once the drawer is shut.
		navItemId = view.getId();

		activityMain.closeDrawer(navDrawer);
	}

	private void closedDrawerCheck() {
		// Leaving the list page ends any diary selection; the other pages need no cleanup.
		switch (Utils.currentView) {
			case 101:
				break;
			case 103:
				unSelection();
				break;

			default:
				break;
		}
	}

	private void startEmotion() {
		Handler handler = new Handler();
		// The launch is posted 50 ms later with request 9001.
		handler.postDelayed(() -> {
			Utils.callActivityForResult(POPdiary.this, new Intent(POPdiary.this, EmotionActivity.class),
					9001, R.anim.p_fade_in);
		}, 50);
	}

	private void startTagList() {
		Handler handler = new Handler();
		handler.postDelayed(() -> {
			Utils.callActivityForResult(POPdiary.this, new Intent(POPdiary.this, GroupTagActivity.class),
					9001, R.anim.p_fade_in);
		}, 50);
	}

	private void startPhotoDiary() {
		// Child screens use request 9001, so their results reach the same refresh branch in
		// onActivityResult.
		Utils.callActivityForResult(this,
				new Intent(this, PhotoDiaryActivity.class), 9001, R.anim.p_fade_in);
	}

	private void startPhotoRecycler(int mode, String count) {
		// mode and count are passed to PhotoRecyclerActivity; the dashboard uses mode 1 for an
		// album and 10 for the map list.
		Intent intent = new Intent(this, PhotoRecyclerActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("count", count);
		Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
	}

	private void startAudioList(int mode, String count) {
		Intent intent = new Intent(this, AudioListActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("count", count);
		Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
	}

	private void startVideoList(boolean gridVideo) {
		// isGridVideo picks the grid or the play list in VideoListActivity.
		Intent intent = new Intent(this, VideoListActivity.class);
		intent.putExtra("mode", 0);
		intent.putExtra("isGridVideo", gridVideo);
		Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
	}

	private void startYoutubeList() {
		Utils.callActivityForResult(this,
				new Intent(this, YoutubePlayListActivity.class), 9001, R.anim.p_fade_in);
	}

	private void startFileList(int mode, String count) {
		Intent intent = new Intent(this, FileListActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("count", count);
		Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
	}

	private void startDrawingList() {
		Utils.callActivityForResult(this,
				new Intent(this, DrawingListActivity.class), 9001, R.anim.n_fade_in);
	}

	private void startMapActivity() {
		Utils.callActivityForResult(
				this, new Intent(this, MapActivity.class), 9001, R.anim.p_fade_in);
	}

	public void startSearchActivity() {
		Utils.callActivityForResult(this,
				new Intent(this, SearchActivity.class), 9001, R.anim.p_fade_in);
	}

	public void startSettingsActivity() {
		// Settings uses request 9005, so an import can trigger a full refresh.
		Utils.callActivityForResult(this,
				new Intent(this, SettingsActivity.class), 9005, R.anim.p_fade_in);
	}

	// Profile view
	private void InitProfile() {
		// Each Init* sets Utils.currentView first, since ViewVisibility and setToolbarActionItem
		// read it.
		Utils.currentView = 104;

		// Builds the profile pager on first use only.
		InitProfileView();

		ViewVisibility(profile_view);

		navigationItemTextColor(nav_profile_text);
	}

	// Category view
	private void InitCategory() {
		Utils.currentView = 101;

		ViewVisibility(category_view);

		setToolbarActionItem();

		navigationItemTextColor(nav_category_text);
	}

	// List view
	private void InitList() {
		Utils.currentView = 103;

		ViewVisibility(list_view);

		setToolbarActionItem();

		navigationItemTextColor(nav_list_text);
	}

	// Calendar view
	private void InitCalendar() {
		Utils.currentView = 102;

		ViewVisibility(calendar_view);

		setToolbarActionItem();

		navigationItemTextColor(nav_calendar_text);
	}

	private void InitMusicPlay() {
		// The music page gets no highlighted drawer item, so every item is reset to the default
		// color.
		Utils.currentView = 105;

		ViewVisibility(musicPlay_view);

		setToolbarActionItem();

		navigationItemTextColor();
	}

	private void ViewVisibility(View view) {
		// Showing profile_view leaves the other four as they are. Any other page hides
		// profile_view and shows only the matching one of the four.
		if (view == profile_view) {
			profile_view.setVisibility(View.VISIBLE);
			previousView = view;
		} else {
			profile_view.setVisibility(View.GONE);
			View[] views = {category_view, list_view, calendar_view, musicPlay_view};

			for (View v : views) {
				if (view == v) {
					v.setVisibility(View.VISIBLE);
					previousView = view;
				} else {
					v.setVisibility(View.GONE);
				}
			}
		}

		// The floating button is hidden on the music page and fades back elsewhere; it is yellow
		// on the calendar and blue otherwise.
		if (view == musicPlay_view) {
			floating_btn.setVisibility(View.GONE);
			floating_btn.startAnimation(animNFadeOut);
		} else {
			if (floating_btn.getVisibility() != View.VISIBLE) {
				floating_btn.setVisibility(View.VISIBLE);
				floating_btn.startAnimation(animNFadeIn);
			}

			if (Utils.currentView == 102) {
				floating_btn.setBackgroundResource(R.drawable.oval_floating_yellow);
			} else {
				floating_btn.setBackgroundResource(R.drawable.oval_floating_blue);
			}
		}
	}

	private void navigationItemTextColor(TextView textView) {
		// Highlights one drawer item in the theme's primary color and resets the other three,
		// tinting their icons the same way.
		TextView[] views =
				new TextView[]{nav_profile_text, nav_category_text, nav_list_text, nav_calendar_text};

		for (TextView v : views) {
			if (textView == v) {
				v.setTextColor(ContextCompat.getColor(this, ThemeUtils.getPrimaryColor(this)));
				setTextViewDrawableColor(v, ContextCompat.getColor(this, ThemeUtils.getPrimaryColor(this)));
			} else {
				v.setTextColor(ContextCompat.getColor(this, R.color.black_01));
				setTextViewDrawableColor(v, ContextCompat.getColor(this, R.color.grey_02));
			}
		}
	}

	private void navigationItemTextColor() {
		// Resets every drawer item, including those that open other activities, to the default
		// colors.
		TextView nav_emotion_text = findViewById(R.id.nav_emotion_text);
		TextView nav_tag_text = findViewById(R.id.nav_tag_text);
		TextView nav_photoDiary_text = findViewById(R.id.nav_photoDiary_text);
		TextView nav_photo_text = findViewById(R.id.nav_photo_text);
		TextView nav_audio_text = findViewById(R.id.nav_audio_text);
		TextView nav_video_text = findViewById(R.id.nav_video_text);
		TextView nav_map_text = findViewById(R.id.nav_map_text);

		TextView[] views = new TextView[]{nav_profile_text, nav_tag_text, nav_category_text, nav_emotion_text, nav_list_text, nav_calendar_text, nav_photoDiary_text, nav_photo_text, nav_audio_text, nav_video_text, nav_map_text};

		for (TextView v : views) {
			v.setTextColor(ContextCompat.getColor(this, R.color.black_01));
			setTextViewDrawableColor(v, ContextCompat.getColor(this, R.color.grey_02));
		}
	}

	private void setTextViewDrawableColor(TextView textView, int color) {
		// SRC_IN takes the shape of each compound drawable and fills it with the given color.
		for (Drawable drawable : textView.getCompoundDrawables()) {
			if (drawable != null) {
				drawable.setColorFilter(
						new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
			}
		}
	}

	private void setViewTextColor(TextView primary, TextView secondary, TextView third) {
		// The primary text gets full tint and the others 60 percent, using the light or dark
		// palette for the theme.
		if (ThemeUtils.isLightTheme(this)) {
			primary.setTextColor(ContextCompat.getColor(this, R.color.tintColor));
			secondary.setTextColor(ContextCompat.getColor(this, R.color.tintColor_t60));

			if (third != null) {
				third.setTextColor(ContextCompat.getColor(this, R.color.tintColor_t60));
			}
		} else {
			primary.setTextColor(ContextCompat.getColor(this, R.color.white));
			secondary.setTextColor(ContextCompat.getColor(this, R.color.white_t60));

			if (third != null) {
				third.setTextColor(ContextCompat.getColor(this, R.color.white_t60));
			}
		}
	}

	private void setViewVisibility(View view, View view1, View view2) {
		// Shows the first view and hides the second, and the third when it is given.
		view.setVisibility(View.VISIBLE);

		view1.setVisibility(View.GONE);

		if (view2 != null) {
			view2.setVisibility(View.GONE);
		}
	}

	private void setIndicatorColor() {
		// The tab indicators use tintColor in light theme and tint_white otherwise.
		int tintColor;

		if (ThemeUtils.isLightTheme(this)) {
			tintColor = R.color.tintColor;
		} else {
			tintColor = R.color.tint_white;
		}

		tabLeftInd.setBackgroundResource(tintColor);
		tabCenterInd.setBackgroundResource(tintColor);
		tabRightInd.setBackgroundResource(tintColor);
	}

	private void defaultCategoryEditorMode() {
		// Resets the category page to mode 0 with no colored frame.
		modeCategory = 0;
		categoryMenuSelector(0);
		categoryLayout.setVisibility(View.GONE);
	}

	private void categoryMenuSelector(int position) {
		// Marks which of the edit (1) and delete (2) icons is active; 0 clears both.
		switch (position) {
			case 0:
			default:
				menuItem_02.setSelected(false);
				menuItem_03.setSelected(false);
				break;
			case 1:
				menuItem_02.setSelected(true);
				menuItem_03.setSelected(false);
				break;
			case 2:
				menuItem_02.setSelected(false);
				menuItem_03.setSelected(true);
				break;
		}
	}

	private void MenuCategory() {
		// 17 shows the rec_line_color_teal frame, 18 shows rec_line_color_red, and any other value
		// hides it.
		switch (upTopNo) {
			case 17:
				categoryLayout.setBackgroundResource(R.drawable.rec_line_color_teal);
				categoryLayout.setVisibility(View.VISIBLE);
				break;
			case 18:
				categoryLayout.setBackgroundResource(R.drawable.rec_line_color_red);
				categoryLayout.setVisibility(View.VISIBLE);
				break;
			default:
				categoryLayout.setVisibility(View.GONE);
				break;
		}
	}

	private void startGroupList(Category category) {
		// The group screen gets mode 0 and the category id.
		Intent intent = new Intent(this, GroupActivity.class);
		intent.putExtra("mode", 0);
		intent.putExtra("categoryId", category.getId());

		Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
	}

	public void dashboardPhotoList(String albumName) {
		startPhotoRecycler(1, albumName);
	}

	public void dashboardAudioList(String albumName) {
		startAudioList(1, albumName);
	}

	public void dashboardVideoList(String albumName) {
		// Uses request 9000, which has no case in onActivityResult, so returning only resets the
		// lock flag.
		Intent intent = new Intent(POPdiary.this, VideoListActivity.class);
		intent.putExtra("mode", 1);
		intent.putExtra("count", albumName);
		Utils.callActivityForResult(POPdiary.this, intent, 9000, R.anim.p_fade_in);
	}

	public void dashboardMapList(String albumName) {
		startPhotoRecycler(10, albumName);
	}

	private void crossfadeAnimation(View showView, View hideView) {
		// Only starts animations; callers set the views' visibility.
		showView.startAnimation(animNFadeIn);
		hideView.startAnimation(animNFadeOut);
	}

	private void windowVisibleAnimation(View showView, View hideView) {
		// Fades the views and switches the window color when the selection toolbar appears or
		// leaves.
		crossfadeVisebleAnimation(showView, hideView);
		windowVisibleAnimation2(showView, hideView);
	}

	private void crossfadeVisebleAnimation(View showView, View hideView) {
		if (showView != null) {
			showView.setVisibility(View.VISIBLE);
			showView.startAnimation(animNFadeIn);

			// reset the selection toolbar icons when it is shown
			if (showView == checked_toolbar) {
				// Each time the selection toolbar appears, its icons are reset; the category
				// button is hidden on the music page.
				ImageView checked_delete = findViewById(R.id.checked_delete);
				if (Utils.currentView == 105) {
					checked_category.setVisibility(View.GONE);
				} else {
					checked_category.setVisibility(View.VISIBLE);
				}
				checked_delete.setImageResource(R.drawable.ic_action_deleter);
				checked_category.setImageResource(R.drawable.ic_action_category);
				checked_category.setSelected(false);
			}
		}

		if (hideView != null) {
			hideView.setVisibility(View.GONE);
			hideView.startAnimation(animNFadeOut);
		}
	}

	private void windowVisibleAnimation2(View showView, View hideView) {
		// The window background darkens while the selection toolbar is shown and returns to the
		// theme color when it hides.
		if (showView == checked_toolbar) {
			ThemeUtils.setWindowCustomColor(this, R.color.window_background_dark);
		}

		if (hideView == checked_toolbar) {
			ThemeUtils.setWindowBgColor(this);
		}
	}

	private void pageAnimation(View view) {
		// Entering the profile fades main_layout out and leaving it fades main_layout in; between
		// other pages, the new page fades in and previousView fades out. It must run before the
		// Init* call that changes previousView.
		if (view == profile_view) {
			main_layout.startAnimation(animNFadeOut);
		} else if (previousView == profile_view) {
			main_layout.startAnimation(animNFadeIn);
		} else {
			view.startAnimation(animNFadeIn);
			previousView.startAnimation(animNFadeOut);
		}
	}

    public void navigationItemClick2(View view) {
        // Drawer items that open other activities act at once, without waiting for the drawer to
        // close.
        if (!Utils.clickInterval()) { return; }

        switch (view.getId()) {
            case R.id.nav_map:
                startMapActivity();
                break;
            case R.id.nav_emotion:
                startEmotion();
                break;
            case R.id.nav_tag:
                startTagList();
                break;
            case R.id.nav_search:
                startSearchActivity();
                break;
            case R.id.nav_photoDiary:
                startPhotoDiary();
                break;
            case R.id.nav_photo:
                startPhotoRecycler(0, "");
                break;
            case R.id.nav_video:
                startVideoList(isGridVideo);
                break;
            case R.id.nav_video_child_01:
                startVideoList(false);
                break;
            case R.id.nav_video_child_02:
                startVideoList(true);
                break;
            case R.id.nav_audio:
                startAudioList(0, "");
                break;
            case R.id.nav_youtube:
                startYoutubeList();
                break;
            case R.id.nav_file:
                startFileList(0, "");
                break;
            case R.id.nav_drawing:
                startDrawingList();
                break;
            case R.id.nav_setting:
                startSettingsActivity();
                break;
            case R.id.nav_bgm_pause:
                // With the controller showing, the controller's pause button is clicked; otherwise
                // nav_bgm_icon is clicked instead.
                if (controller.isShowing()) { controller.pauseButtonPerformClick(); } else { findViewById(R.id.nav_bgm_icon).performClick(); }
                break;
        }
    }

    public void applicationItemClick(View view) {
        // Buttons across the drawer and pages, throttled by clickInterval.
        if (!Utils.clickInterval()) { return; }

        switch (view.getId()) {
            case R.id.floating_btn:
                // On the calendar the floating button adds a diary for the selected day; elsewhere
                // it opens a new diary in mode 0.
                if (Utils.currentView == 102)
                    calendarNewDiary(mYear, mMonth, mDay);
                else
                    newDiaryIntent(0);
                break;

            case R.id.nav_sync:
                if (PermissionUtils.checkAccountPermission(this, 1001)) {
                    if (!NetworkUtils.syncStatus.equals("sync")) {
                        mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);

                        // Syncs with an existing service and account; otherwise it sets up the
                        // service if Play services is installed, or asks to install it.
                        if (mService != null && mAccountName != null)   syncDiaryGDrive(1);
                        else if (isInstalledGooglePlayService())        initService(1);
                        else                                            installPlayService(this);
                    }
                }
                break;

            case R.id.nav_calendar_dropdown:
                // Each dropdown arrow toggles its own selected state and shows or hides its child
                // entries.
                view.setSelected(!view.isSelected());
                if (view.isSelected()) nav_calendar_child.setVisibility(View.VISIBLE);
                else nav_calendar_child.setVisibility(View.GONE);
                break;
            case R.id.nav_list_dropdown:
                view.setSelected(!view.isSelected());
                if (view.isSelected()) nav_list_child.setVisibility(View.VISIBLE);
                else nav_list_child.setVisibility(View.GONE);
                break;
            case R.id.nav_video_dropdown:
                view.setSelected(!view.isSelected());
                if (view.isSelected()) nav_video_child.setVisibility(View.VISIBLE);
                else nav_video_child.setVisibility(View.GONE);
                break;
            case R.id.nav_profile_dropdown:
                view.setSelected(!view.isSelected());
                if (view.isSelected()) nav_profile_child.setVisibility(View.VISIBLE);
                else nav_profile_child.setVisibility(View.GONE);
                break;

            case R.id.list_prev_month:
                // Keeps mMonth in 1 to 12. Example: going back from month 1 gives month 12 of the
                // previous year.
                if (mMonth <= 1) {
                    mMonth = 12;
                    mYear--;
                } else { --mMonth; }
                UpdateListByDate();
                break;
            case R.id.list_next_month:
                // Moving forward from month 12 gives month 1 of the next year.
                if (mMonth > 11) {
                    mMonth = 1;
                    mYear++;
                } else { ++mMonth; }
                UpdateListByDate();
                break;
            case R.id.list_current_month:
                // MonthPicker mode 2 belongs to the list page; its OK button is
                // setDateClickListener.
                mMonthPicker = new MonthPicker(this, mYear, mMonth, cancelDateClickListener, setDateClickListener, 2);
                mMonthPicker.show();
                break;


            case R.id.nav_avatar_fg:
                ArrayList<String> photo_array = new ArrayList<>();
                ArrayList<String> title_array = new ArrayList<>();
                ArrayList<String> date_array = new ArrayList<>();
                // Opens the avatar full screen in mode 20, with the drawer name as title and the
                // account as date text.
                photo_array.add(mCover.getCoverAvatar());
                title_array.add(navName.getText().toString());
                date_array.add(navAccount.getText().toString());

                Intent intent = new Intent(this, PhotoFullScreenActivity.class);
                intent.putExtra("mode", 20);
                intent.putStringArrayListExtra("photoArray", photo_array);
                intent.putStringArrayListExtra("titleArray", title_array);
                intent.putStringArrayListExtra("dateArray", date_array);
                Utils.callActivityForResult(this, intent, 9000, R.anim.n_fade_in);
                break;

            case R.id.nav_menu:
                // The button saves while editing, when navAvatarS is visible, and opens the cover
                // menu otherwise.
                if (navAvatarS.getVisibility() == View.VISIBLE) {
                    boolean saveStatus = false;

                    name = navName.getText().toString();
                    account = navAccount.getText().toString();
                    mCover = Utils.db.getCover(1L);
                    if (mCover != null) {
                        // An image not picked in this edit falls back to the stored file, so an
                        // unchanged image is kept.
                        if (TextUtils.isEmpty(photograph_11)) photograph_11 = mCover.getCoverAvatar();
                        if (TextUtils.isEmpty(photograph_12)) photograph_12 = mCover.getCoverBackground();

                        // Writes and backs up only when name, account or either image differs from
                        // cover 1.
                        if (mCover.getCoverName().equals(name) && mCover.getCoverAccount().equals(account) && mCover.getCoverAvatar().equals(photograph_11) && mCover.getCoverBackground().equals(photograph_12)) saveStatus = true;
                        if (!saveStatus) {
                            mCover.setCoverName(name);
                            mCover.setCoverAccount(account);
                            mCover.setCoverAvatar(photograph_11);
                            mCover.setCoverBackground(photograph_12);
                            Utils.db.updateCover(mCover);
                            saveTime_launchBackupPhoto();
                        }
                    } else {
                        Cover cover = new Cover();
                        cover.setId(1);
                        cover.setCoverName(name);
                        cover.setCoverAccount(account);
                        cover.setCoverAvatar(photograph_11);
                        cover.setCoverBackground(photograph_12);
                        cover.setCoverMemo("");
                        cover.setCoverMemo_02("");
                        Utils.db.CreateCover(cover);
                        saveTime_launchBackupPhoto();
                    }

                    // Leaves edit mode: the picker icons hide and the text fields lock.
                    navAvatarS.setVisibility(View.GONE);
                    navBgS.setVisibility(View.GONE);
                    navName.setEnabled(false);
                    navName.setBackgroundResource(0);
                    navAccount.setEnabled(false);
                    navAccount.setBackgroundResource(0);
                    navMenu.setImageResource(R.drawable.ic_nav_menu); 
                } else {
                    MenuPopupWindow menuPopupWindow = new MenuPopupWindow(view);
                    menuPopupWindow.showMenuQuickAction(-Utils.dp2px(2.0f), 0);
                }
                break;

            case R.id.profile_nav:
                OpenDrawer(view);
                break;

            case R.id.profile_add:
                // The add button acts on the profile tab that is showing.
                int index = pPager.getCurrentItem();
                switch (index) {
                    case 0:
                        ProfileAvatarFragment avatarFg = (ProfileAvatarFragment) pFrags.get(index);
                        if (avatarFg != null)    avatarFg.editProfileAvatar(this);
                        break;
                    case 1:
                        ProfileSdayFragment sdayFg = (ProfileSdayFragment) pFrags.get(index);
                        if (sdayFg != null) { sdayFg.editProfileSday(this, null); }
                        break;
                }
                break;

        }
    }


    // BG Image 로드
    public void selectedSplashBgImage(int position) {
        // Opens the gallery for the settings splash screen through AppearSplashBg's static
        // context, with the splash index as the request code.
        if (PermissionUtils.checkImagePermission(this, position)) {
            Utils.openGallery((AppearSplashBg) AppearSplashBg.context, position, 1);
        }
    }

    public void SetImage_splashBg(int requestCode, Intent data, int index) {
        // Same three pick paths as onActivityResult, with the copied file handed to
        // AppearSplashBg's SetImage_13 or SetImage_14 by index.
        PathUtils.createDirectory(PathUtils.DIRECTORY_PHOTO);
        String filePath;
        ArrayList<Uri> mUris = new ArrayList<>();

        switch (requestCode) {
            case 9214:
                ClipData clipData = data.getClipData();
                if (clipData == null) {
                    mUris.add(data.getData());
                } else {
                    for (int i = 0; i < clipData.getItemCount(); i++)    mUris.add(clipData.getItemAt(i).getUri());
                }
                filePath = NewImageFile(mUris.get(0),"_1");
                if(index == 13) ((AppearSplashBg) AppearSplashBg.context).SetImage_13(filePath);
                else if(index == 14)    ((AppearSplashBg) AppearSplashBg.context).SetImage_14(filePath);
                break;

            case 9226:
                Uri returnUri = data.getData();
                if (PathUtils.isGooglePhotosUri(returnUri) || PathUtils.isNewGooglePhotosUri(returnUri) || PathUtils.isPicasaPhotosUri(returnUri)) {
                    mUris.add(PathUtils.GoogleImageFile(this, returnUri));
                } else {
                    mUris.add(returnUri);
                }
                filePath = NewImageFile(mUris.get(0),"_1");
                if(index == 13) ((AppearSplashBg)AppearSplashBg.context).SetImage_13(filePath);
                else if(index == 14)  ((AppearSplashBg) AppearSplashBg.context).SetImage_14(filePath);
                break;
                
            case 9225:
                ArrayList<Uri> list = data.getParcelableArrayListExtra("extra.SELECTION");
                if (!list.isEmpty()) {
                    filePath = NewImageFile(list.get(0),"_1");
                    if(index == 13) ((AppearSplashBg) AppearSplashBg.context).SetImage_13(filePath);
                    else if(index == 14)  ((AppearSplashBg) AppearSplashBg.context).SetImage_14(filePath);
                }
                break;
        }
    }


    public void calendarNewDiary(int calendarYear, int calendarMonth, int calendarDay) {
        // Opens the editor for the given day in memo_mode 4.
        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 4);
        intent.putExtra("s_year", calendarYear);
        // The month arrives 1-based and is passed 0-based. s_week is Calendar.DAY_OF_WEEK, from 1
        // for Sunday to 7 for Saturday.
        intent.putExtra("s_month", (calendarMonth - 1));
        intent.putExtra("s_day", calendarDay);

        Calendar calendar = new GregorianCalendar();
        calendar.set(calendarYear,calendarMonth-1,calendarDay);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        intent.putExtra("s_week", dayOfWeek);
        Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
    }

    private void ListVisiblility() {
        // Shows whichever list view matches isGridMode; this runs for menu action 9.
        if (isGridMode) { diaryList.setVisibility(View.GONE); gridView.setVisibility(View.VISIBLE); }
        else { diaryList.setVisibility(View.VISIBLE); gridView.setVisibility(View.GONE); }
    }


    public void initCalendarProject() {
        // Seeds mYear, mMonth and mDay from the calendar's current day, loads all schemes, sets up
        // the day list and applies the saved calendar mode.
        mCalendarView.setOnCalendarSelectListener(this);
        mYear = mCalendarView.getCurYear();
        mMonth = mCalendarView.getCurMonth();
        mDay = mCalendarView.getCurDay();
        calendarYear.setText(String.valueOf(mYear));
        calendarMonth.setText(DateUtils.format5(String.valueOf(mMonth)));
        // For the ddMMMyy and MMMddyy date formats outside ko and ja, the month header is set to
        // 22dip.
        if (!Utils.language.equals("ko") && !Utils.language.equals("ja") && (Utils.dateFormat.equals("ddMMMyy") || Utils.dateFormat.equals("MMMddyy")))
            calendarMonth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);

        current_day.setText(String.valueOf(mCalendarView.getCurDay()));

        setWeek();
        initCalendarAllScheme();
        setupCalendarListPager(mCalendarView.getSelectedCalendar());
        isSplitMode = Utils.pref.getString("selectedCalendar", "calendarView").equals("splitView") ? true : false;
        setCalendarView();
    }

    public void setWeek() {
        // firstDayOfWeek uses Calendar numbering: 1 Sunday, 2 Monday, 7 Saturday, as ShowUpdate
        // migrates it. Minus 1 gives 1 for Monday and 6 for Saturday; anything else starts the
        // week on Sunday.
        int _WEEK =  Utils.pref.getInt("firstDayOfWeek", 1) - 1;
        if (_WEEK == 1) mCalendarView.setWeekStarWithMon();
        else if (_WEEK == 6) mCalendarView.setWeekStarWithSat();
        else mCalendarView.setWeekStarWithSun();
    }

    
    public void initCalendarAllScheme() {
        // Each event string splits on the separator into fields read by index: 0 to 2 are year,
        // month and day, 3 the name, 4 the scheme, 5 and 8 background sources, 7 the tag color and
        // 9 the id for getDiaryEmotion.
        ArrayList<String> arrayList = Utils.db.readCalendarEvent();

        Map<String, com.bridavik.lib.calendarview.Calendar> schemes = new HashMap<>();

        // calendarItemBgType 2 takes the background from field 5, 3 takes it from field 8 through
        // getStarColor, and any other mode leaves 0.
        int calBgMode = Utils.pref.getInt("calendarItemBgType", 4);

        for (String str : arrayList) {
            String[] arr = str.split("―");
            int iYear = Integer.parseInt(arr[0]);
            int iMonth = Integer.parseInt(arr[1]);
            int iDay = Integer.parseInt(arr[2]);

            int bgColor = 0;
            if (calBgMode == 2)      bgColor = Utils.getBgColor(this, arr[5]);
            else if (calBgMode == 3)       bgColor = Utils.getStarColor(this, arr[8]);


            String dayWeather = "";
            // Emotion icons show only when emotions are enabled and the calendarEmotion setting is
            // on; the icon and color are joined with a colon.
            if (!Utils.isDisableEmotion && Utils.pref.getBoolean("calendarEmotion", false)){
                Emotion emotion = Utils.db.getDiaryEmotion(Long.parseLong(arr[9]));
                if (emotion != null)    dayWeather = emotion.getEmotionIcon() + ":" + emotion.getEmotionColor();
            }
            

            // Day key in yyyyMMdd form. Events on the same day merge into one calendar entry
            // through addScheme.
            String key = "" + iYear + Utils.doubleString(iMonth) + Utils.doubleString(iDay);
            com.bridavik.lib.calendarview.Calendar calendar;
            int colorTag = 0;
            try { colorTag = Color.parseColor(arr[7]); } catch (Exception e) {}

            String name = arr[3];
            if (schemes.containsKey(key)) {
                calendar = schemes.get(key);
                calendar.addScheme(colorTag, bgColor, name, dayWeather);
            } else {
                calendar = getSchemeCalendar(iYear, iMonth, iDay, colorTag, bgColor, arr[4], name, dayWeather);
            }
            schemes.put(calendar.toString(), calendar);
        }
        // Replaces the calendar's whole scheme map.
        mCalendarView.setSchemeDate(schemes);
    }


    public void updateCalendarDayScheme() {
        // Refreshes only the selected day. When that day has no events left, its marker is
        // removed.
        ArrayList<String> arrayList = Utils.db.readCalendarEvent(mYear, mMonth, mDay);
        Map<String, com.bridavik.lib.calendarview.Calendar> schemes = new HashMap<>();

        int calBgMode = Utils.pref.getInt("calendarItemBgType", 4);

        for (String str : arrayList) {
            String[] arr = str.split("―");
            int iYear = Integer.parseInt(arr[0]);
            int iMonth = Integer.parseInt(arr[1]);
            int iDay = Integer.parseInt(arr[2]);

            int bgColor = 0;
            if (calBgMode == 2)     bgColor = Utils.getBgColor(this, arr[5]);
            else if (calBgMode == 3)      bgColor = Utils.getStarColor(this, arr[8]);

            String dayWeather = "";
            if (!Utils.isDisableEmotion && Utils.pref.getBoolean("calendarEmotion", false)) {
                Emotion emotion = Utils.db.getDiaryEmotion(Long.parseLong(arr[9]));
                if (emotion != null)   dayWeather = emotion.getEmotionIcon() + ":" + emotion.getEmotionColor();
            }


            String key = "" + iYear + Utils.doubleString(iMonth) + Utils.doubleString(iDay);
            com.bridavik.lib.calendarview.Calendar calendar;

            int colorTag = 0;
            // As in initCalendarAllScheme, an unparsable colour string leaves the tag colour 0.
            try { colorTag = Color.parseColor(arr[7]); } catch (Exception e) {}

            String name = arr[3];
            if (schemes.containsKey(key)) {
                calendar = schemes.get(key);
                calendar.addScheme(colorTag, bgColor, name, dayWeather);
            } else {
                calendar = getSchemeCalendar(iYear, iMonth, iDay, colorTag, bgColor, arr[4], name, dayWeather);
            }
            schemes.put(calendar.toString(), calendar);
        }
        if (!arrayList.isEmpty()) { mCalendarView.addSchemeDate(schemes); }
        else {
            com.bridavik.lib.calendarview.Calendar calendar = new com.bridavik.lib.calendarview.Calendar();
            calendar.set(mYear, mMonth, mDay);
            mCalendarView.removeSchemeDate(calendar);
        }
    }


    private com.bridavik.lib.calendarview.Calendar getSchemeCalendar(int year, int month, int day, int color, int bgColor, String emotionColor, String exp, String weather) {
        // Builds one calendar day with its first scheme; later events on that day are added with
        // addScheme.
        com.bridavik.lib.calendarview.Calendar calendar = new com.bridavik.lib.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(emotionColor);
        calendar.addScheme(color, bgColor, exp, weather);
        return calendar;
    }


    /**
     * Clicks in full calendar mode open the card pager for the day and hide the floating button
     * until it closes. In split mode a click moves the day list, with isCalClick guarding
     * pagerSelected during the move.
     */
    @Override
    public void onCalendarSelect(com.bridavik.lib.calendarview.Calendar calendar, boolean isClick) {
        mYear = calendar.getYear();
        mMonth = calendar.getMonth();
        mDay = calendar.getDay();

        if (isClick) {
            isCalClick = true;
            if (mCalendarView.isFullScreenCalendar()) {
                cardPagerDialog = new CardPagerDialog(this, calendar);
                cardPagerDialog.setOnDismissListener(dialog -> {
                    if (floating_btn.getVisibility() != View.VISIBLE) {
                        floating_btn.setVisibility(View.VISIBLE);
                        floating_btn.startAnimation(animNFadeIn);
                    }
                });
                cardPagerDialog.show();
                if (floating_btn.getVisibility() == View.VISIBLE) {
                    floating_btn.setVisibility(View.GONE);
                    floating_btn.startAnimation(animNFadeOut);
                }
            } else {
                calendarListPager.setCurrentItem(TimeUtils.getPositionForDay(calendar), false);
                SetHolidayLunar(calendar.getYear(), calendar.getMonth(), calendar.getDay(), calendar_list_lunar);
                SetDiffInDays(calendar.getYear(), calendar.getMonth(), calendar.getDay(), calendar_list_date);
            }
            isCalClick = false;
        }
        // The header updates on every selection, including scrolls that are not clicks.
        calendarYear.setText(String.valueOf(calendar.getYear()));
        calendarMonth.setText(DateUtils.format5(String.valueOf(calendar.getMonth())));
    }


    @Override
    public void onCalendarOutOfRange(com.bridavik.lib.calendarview.Calendar calendar) {
        Utils.showToast(this, String.format("%s : OutOfRange", calendar));
    }

    public void setupCalendarListPager(com.bridavik.lib.calendarview.Calendar calendar) {
        // The pager adapter is also its page change listener.
        calendarListPagerAdapter = new CalendarListPagerAdapter(this, calendar);
        calendarListPager.setAdapter(calendarListPagerAdapter);
        calendarListPager.addOnPageChangeListener(calendarListPagerAdapter);
        calendarListPager.setCurrentItem(TimeUtils.getPositionForDay(calendar), false);

        SetHolidayLunar(calendar.getYear(), calendar.getMonth(), calendar.getDay(), calendar_list_lunar);
        SetDiffInDays(calendar.getYear(), calendar.getMonth(), calendar.getDay(), calendar_list_date);
    }

    /**
     * True only while a card pager dialog exists and is showing.
     */
    private boolean isShowCardPager() { return cardPagerDialog != null && cardPagerDialog.isShowing(); }

    public void updateCalendarView() { mCalendarView.updateView(); }

	// 캘린더

	//Music

	public void updateCalendarStyle() {
		mCalendarView.setTextSize(Utils.getCalendarSchemeTextSize());
	}

	public void updateCalendarListPager() {
		// Redraws the day list pages when an adapter exists.
		if (calendarListPagerAdapter != null) {
			calendarListPagerAdapter.notifyDataSetChanged();
		}
	}

	public void setHoliday() {
		mCalendarView.setHoliday();
	}

	public void pagerSelected(int position) {
		// A swipe of the day list scrolls the calendar to that page's day after 150 ms.
		// Calendar.MONTH is 0-based, so 1 is added.
		if (isCalClick) return; // 클릭에 의한 뷰 변경은 핸들러로 동작하지 않는다.

		final Calendar calendarDay = TimeUtils.getDayForPosition(position);
		Handler handler = new Handler();
		handler.postDelayed(() -> {
			mCalendarView.scrollToCalendar(calendarDay.get(Calendar.YEAR), calendarDay.get(Calendar.MONTH) + 1, calendarDay.get(Calendar.DAY_OF_MONTH));
		}, 150);

		if (!mCalendarView.isFullScreenCalendar()) {
			SetHolidayLunar(calendarDay.get(Calendar.YEAR), calendarDay.get(Calendar.MONTH) + 1, calendarDay.get(Calendar.DAY_OF_MONTH), calendar_list_lunar);
			SetDiffInDays(calendarDay.get(Calendar.YEAR), calendarDay.get(Calendar.MONTH) + 1, calendarDay.get(Calendar.DAY_OF_MONTH), calendar_list_date);
		}
	}

	public ArrayList<Sday> getSdays(int yy, int mm, int dd) {
		// LunarCalendar keeps static state: setSday runs first, then lunar and solar special days
		// are added before getSDays reads them, so this order must be kept.
		int[] lunar = LunarUtil.solarToLunar(yy, mm, dd);
		LunarCalendar.setSday();
		LunarCalendar.setLunarSday(lunar[1], lunar[2]);
		LunarCalendar.setSpecialDay(mm, dd);
		return LunarCalendar.getSDays();
	}


	public void ViewSplit() {
		// Switches to split mode only when it is not already active.
		if (!isSplitMode) {
			isSplitMode = true;
			setCalendarView();
		}
	}

	public void ViewCalendar() {
		if (isSplitMode) {
			isSplitMode = false;
			setCalendarView();
		}
	}

	private void setCalendarView() {
		// Split mode shrinks the calendar and moves the day list to the selected day; the other
		// mode expands the calendar to full screen.
		if (isSplitMode) {
			mCalendarView.setFullscreenCalendar(false);
			mCalendarLayout.shrink();
			setCalendarListPager();
		} else {
			mCalendarView.setFullscreenCalendar(true);
			mCalendarLayout.expand();
		}
	}

	public void setCalendarListPager() {
		// Moves the day list to the calendar's selected day without animation and refreshes its
		// labels.
		com.bridavik.lib.calendarview.Calendar calendarDay = mCalendarView.getSelectedCalendar();
		calendarListPager.setCurrentItem(TimeUtils.getPositionForDay(calendarDay), false);

		SetHolidayLunar(calendarDay.getYear(), calendarDay.getMonth(), calendarDay.getDay(), calendar_list_lunar);
		SetDiffInDays(calendarDay.getYear(), calendarDay.getMonth(), calendarDay.getDay(), calendar_list_date);
	}

	public void setCalendarListPager(Calendar calendar) {
	    // Same for a java.util.Calendar, animated, with its 0-based month raised by 1.
	    calendarListPager.setCurrentItem(TimeUtils.getPositionForDay(calendar), true);

		SetHolidayLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar_list_lunar);
		SetDiffInDays(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar_list_date);
	}

	public void SetHolidayLunar(int year, int month, int day, TextView view) {
		// The label joins the holiday name, solar term and lunar date with " / ", each only when
		// enabled and found. A holiday entry holds the date string, and removing it leaves the
		// name.
		final String holidayDate = year + "-" + Utils.doubleString(month) + "-" + Utils.doubleString(day);
		String lunarLabel = "";
		boolean isHoliday = Utils.pref.getBoolean("HOLIDAY", false);
		if (isHoliday) {
			if (!Utils.holidaysDate.isEmpty()) {
				for (String s : Utils.holidaysDate) {
					if (s.contains(holidayDate)) {
						lunarLabel = s.replace(holidayDate, "");
						break;
					}
				}
			}
		}
		boolean isLunar = Utils.pref.getBoolean("LUNAR", false);
		if (isLunar) {
			String solar = LunarCalendar.getSolarTerm(year, month, day);
			if (!TextUtils.isEmpty(solar)) {
				if (!TextUtils.isEmpty(lunarLabel)) lunarLabel += " / " + solar;
				else lunarLabel = solar;
			}

			// The lunar array from LunarUtil.solarToLunar is read at indexes 1 to 3 for
			// numToLunarDate.
			int[] lunarArray = LunarUtil.solarToLunar(year, month, day);
			String lunar = LunarCalendar.numToLunarDate(lunarArray[1], lunarArray[2], lunarArray[3]);
			if (!TextUtils.isEmpty(lunarLabel)) lunarLabel += " / " + lunar;
			else lunarLabel = lunar;
		}
		if (!TextUtils.isEmpty(lunarLabel)) {
			view.setText(lunarLabel);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	public void SetDiffInDays(int year, int month, int day, TextView view) {
	    // Today is reparsed from its own formatted string, so both dates fall at midnight before
	    // the subtraction.
	    String format = DateUtils.format(String.valueOf(year), String.valueOf(month), String.valueOf(day), true, true);

		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String inputString1 = year + "-" + month + "-" + day;
		Date date1 = null;
		Date date2 = null;
		Calendar cal = Calendar.getInstance();

		try {
			date1 = sdFormat.parse(inputString1);
			date2 = sdFormat.parse(sdFormat.format(cal.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long diff = date2.getTime() - date1.getTime();

		// Rounded to whole days of 86,400,000 ms, so a daylight-saving hour does not change the
		// count. Example: a selected date of 2024-3-1 with today 2024-3-4 gives 3, so time_13 shows
		// 3. A future date gives a negative count.
		int differentDays = (int) Math.round(diff / (double) (24 * 60 * 60 * 1000));

		if (differentDays > 1)
			view.setText(String.format(Locale.US, getString(R.string.time_13), format, differentDays));
		else if (differentDays == 1)
			view.setText(String.format(Locale.US, getString(R.string.time_15), format));
		else if (differentDays == 0)
			view.setText(String.format(Locale.US, getString(R.string.time_16), format));
		else if (differentDays == -1)
			view.setText(String.format(Locale.US, getString(R.string.time_17), format));
		else if (differentDays < -1)
			view.setText(String.format(Locale.US, getString(R.string.time_14), format, -differentDays));
	}

	public void calendarCardListItemClick(int pos, ArrayList<Diary> array) {
		// Card pager rows open through the same editor path as the list.
		ListItemClick(array, pos);
	}

	protected void UpdateDate() {
		// Reloads only when the picked month or year differs from the current one.
		if (mMonth != mMonthPicker.selectedMonth + 1 || mYear != mMonthPicker.selectedYear) {
			mYear = mMonthPicker.selectedYear;
			mMonth = mMonthPicker.selectedMonth + 1;
			UpdateListByDate();
		}
	}

	private void recycleBitmap(ImageView imgView) {
		// Recycles the bitmap and clears the view, so that bitmap must not be drawn again.
		Drawable bd = imgView.getDrawable();

		if (bd instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) bd).getBitmap();
			if (b != null)
				b.recycle();
		}
		imgView.setImageDrawable(null);
	}

	public void unSelection() {
		// Acts only on the list page and only when the active adapter is in selection mode.
		if (Utils.currentView == 103) {
			if (isGridMode && gridAdapter.isSelection) {
				gridAdapter.unSelectionItemChanged();
				windowVisibleAnimation(floating_btn, checked_toolbar);
			} else if (!isGridMode && diaryAdapter.isSelection) {
				diaryAdapter.unSelectionItemChanged();
				windowVisibleAnimation(floating_btn, checked_toolbar);
			}
		}
	}

	private void backPressedCallback() {
		// Registers backAction with the OnBackPressedDispatcher.
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				backAction();
			}
		});
	}

	public void backAction() {
		// Priority: snackbar, then drawer, then open menu, then the page's own back handling.
		if (mSnackBar != null && mSnackBar.isShown()) {
			mSnackBar.dismiss();
		} else if (isOpenDrawer()) {
			activityMain.closeDrawer(GravityCompat.START);
		} else if (menuOpen) {
			upTopAnimation();
		} else {
			switch (Utils.currentView) {
				case 101:
					// On the category page, Back first leaves edit or delete mode.
					if (modeCategory == 0) mFinish();
					else defaultCategoryEditorMode();
					break;
				case 103:
					if (isGridMode) {
						if (gridAdapter.isSelection) unSelection();
						else mFinish();
					} else {
						if (diaryAdapter.isSelection) unSelection();
						else mFinish();
					}
					break;
				case 105:
					if (musicAdapter.isSelection()) SongUnSelection();
					else OpenPrevView();
					break;
				default:
					mFinish();
					break;
			}
		}
	}

	private void mFinish() {
		// Example: a press at time t and another at t + 1500 ms exits; at t + 2500 ms the toast
		// shows again and the window restarts.
		if (System.currentTimeMillis() - pressTime < 2000) {
			// Storage is trimmed before finishAffinity closes the activities.
			cleanStorageFile();
			finishAffinity();
		} else {
			Utils.showToast(this, getString(R.string.diary_30));
			pressTime = System.currentTimeMillis();
		}
	}

	// 파일 저장공간 정리 --------------------------------------------------------------------------------------------------------------
	public void cleanStorageFile() {
		// Trims media folders only when synced: an account is set, the last sync succeeded and
		// SAVE_TIME equals SYNC_TIME. Cache folders are emptied either way.
		boolean syncState = Utils.pref.getBoolean("SYNC_STATUS", false);
		String saveTime = Utils.pref.getString("SAVE_TIME", "20141012200000");
		String syncTime = Utils.pref.getString("SYNC_TIME", "");

		if (mAccountName != null && syncState && saveTime.equals(syncTime))
			for (int i = 0; i < 3; i++) cleanStorageFile(i);

		removeCacheDir();
	}

	public void cleanStorageFile(int i) {
		// i 0 is videos, 1 audio, and anything else files. The default limit is 209,715,200 bytes,
		// which is 200 MiB.
		long max;
		boolean isLimitStorageUsed;
		File storageDir;

		if (i == 0) {
			isLimitStorageUsed = Utils.pref.getBoolean("STORAGE_VIDEO", false);
			max = Utils.pref.getLong("LIMITED_VIDEO", 209715200L);
			storageDir = new File(PathUtils.DIRECTORY_VIDEO);
		} else if (i == 1) {
			isLimitStorageUsed = Utils.pref.getBoolean("STORAGE_AUDIO", false);
			max = Utils.pref.getLong("LIMITED_AUDIO", 209715200L);
			storageDir = new File(PathUtils.DIRECTORY_AUDIO);
		} else {
			isLimitStorageUsed = Utils.pref.getBoolean("STORAGE_FILE", false);
			max = Utils.pref.getLong("LIMITED_FILE", 209715200L);
			storageDir = new File(PathUtils.DIRECTORY_FILE);
		}

		// A disabled limit or a negative maximum leaves the folder untouched.
		if (!isLimitStorageUsed || max < 0) return;

		if (storageDir.exists()) {
			if (getFolderSize(storageDir) > max) {

				// The .nomedia file is excluded, so it is never deleted.
				File[] dirFiles = storageDir.listFiles((file, name) -> !name.equals(".nomedia"));

				// newest first, so deleting from the end removes the oldest files
				Arrays.sort(dirFiles, new Comparator() {
					public int compare(Object o1, Object o2) {
						return Long.compare(((File) o2).lastModified(), ((File) o1).lastModified());
					}
				});

				// The folder size is recomputed after each delete. Example: 250 MiB of files with
				// a 200 MiB limit deletes the oldest files until 200 MiB or less remain.
				for (int j = dirFiles.length - 1; j >= 0; j--) {
					dirFiles[j].delete();
					if (getFolderSize(storageDir) <= max) return;
				}
			}
		}
	}

	public long getFolderSize(File dir) {
		// Sums file lengths, recursing into subfolders and adding each subfolder's own length;
		// null or a non-directory gives 0.
		if (dir == null) return 0;
		if (!dir.isDirectory()) return 0;

		long dirSize = 0L;
		for (File file : dir.listFiles()) {
			if (file.isFile()) dirSize += file.length();
			else if (file.isDirectory()) dirSize += file.length() + getFolderSize(file);
		}
		return dirSize;
	}

	public void removeCacheDir() {
		// Each folder is emptied with PathUtils.cleanDirectory, and any exception is ignored.
		try {
			PathUtils.cleanDirectory(new File(PathUtils.DIRECTORY_DOWNLOAD));
			PathUtils.cleanDirectory(new File(PathUtils.DIRECTORY_TEMP));
			PathUtils.cleanDirectory(getExternalCacheDir());
		} catch (Exception e) {
		}
	}
	//---------------------------------------------------------------------------------------------------------------------------

	public boolean showHideKeyboard(boolean bool) {
		// Uses the root view's window token; the return value is the InputMethodManager result.
		View v = findViewById(android.R.id.content).getRootView();
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (bool) return imm.showSoftInput(v, 0);
		else return imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void ShowUpdate() {
		// Migrations keyed on the last seen version code saved as version. 0 means a first
		// install, so no migration runs and no info dialog shows. Each block runs when the saved
		// version is below its threshold. Example: a saved 1100 runs the 1105, 1107 and 1114
		// blocks in order.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int version = packageInfo.versionCode;
			int rePOP = Utils.pref.getInt("version", 0);

			if (rePOP > 0) {
				if (rePOP < 1005) {
					// Cover 3's second memo gets the profile_36 text.
					Cover cover = Utils.db.getCover(3L);
					if (cover != null) {
						cover.setCoverMemo_02(getString(R.string.profile_36));
						Utils.db.updateCover(cover);
					}
				}
				if (rePOP < 1039) {
					// Clears the savedState preferences that SavedFields reads.
					SharedPreferences.Editor savedState = getSharedPreferences("savedState", 0).edit();
					savedState.clear();
					savedState.apply();

					updateReplaceCategoryColor();
				}
				if (rePOP < 1076) { // default_categoryId 없을 경우
					long categoryId = Utils.pref.getLong("default_categoryId", 1L);
					if (Utils.db.getCategory(categoryId) == null)
						Utils.savePrefs("default_categoryId", 1L);
				}
				if (rePOP < 1105) {
					Utils.db.deleteEmptyDiary();
				}
				if (rePOP < 1107) {
					// Converts the old startWeek name to Calendar numbering for firstDayOfWeek,
					// which setWeek reads.
					if (Utils.pref.contains("startWeek")) {
						final String startDay = Utils.pref.getString("startWeek", "Sunday");
						if (startDay.equals("Saturday")) Utils.savePrefs("firstDayOfWeek", 7);
						else if (startDay.equals("Monday")) Utils.savePrefs("firstDayOfWeek", 2);
						else Utils.savePrefs("firstDayOfWeek", 1);
					}
					updateReplaceLinkData();
					updateVideoImage();
				}
				if (rePOP < 1114) {
					// Diaries with an empty year, month or day get the fixed defaults shown below.
					ArrayList<Diary> dateArray = Utils.db.getDiaryEmptyDate();
					if (!dateArray.isEmpty()){
						for (Diary diary : dateArray) {
							if (TextUtils.isEmpty(diary.getYear())) diary.setYear("2022");
							if (TextUtils.isEmpty(diary.getMonth())) diary.setMonth("1");
							if (TextUtils.isEmpty(diary.getDay())) diary.setDay("1");
							Utils.db.updateDiary(diary);
						}
					}
				}
			}

			// The version is saved after the dialog, so the migrations and the update note appear
			// once per upgrade.
			if (rePOP < version) {
				if (rePOP > 0) new InfoDialog(this, 1).show();
				Utils.savePrefs("version", version); // 업데이트 노트 선보였으므로 마지막 업데이트 버전을 저장한다.
			}
		} catch (Exception e) {
			// Any failure during migration shows file_22 in a toast.
			showToastOnUiThread(getString(R.string.file_22));
		}
	}

	private void showAdPopDialog() {
		// The locale comes from getLocales on API 24 and later, and from the old locale field
		// before that.
		Configuration configuration = getResources().getConfiguration();
		Locale systemLocale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			systemLocale = configuration.getLocales().get(0);
		}  else {
			//noinspection deprecation
			systemLocale  = configuration.locale;
		}
		// Shown only for the KR country when the named package is not installed; otherwise adPOP2
		// is set.
		if (systemLocale.getCountry().equals("KR") && !available()) new AdPopDialog(POPdiary.this).show();
		else Utils.savePrefs("adPOP2", true);
	}

	private boolean available() {
		boolean bool;
		PackageManager pm = getPackageManager();

		// True when the named package is installed; NameNotFoundException means it is absent.
		try {
			pm.getPackageInfo("com.enex9.reviewz", 0);
			bool = true;
		} catch (PackageManager.NameNotFoundException e) {
			bool = false;
		}
		return bool;
	}

	private void startPage() {
		// After a recreate (Utils.isReStart) the page that was showing reopens, with anything
		// other than calendar, category or profile going to the list. Otherwise the selectedPage
		// preference decides.
		if (Utils.isReStart && Utils.currentView > 0) {
			switch (Utils.currentView) {
				case 102:
					InitCalendar();
					break;
				case 101:
					InitCategory();
					break;
				case 104:
					InitProfile();
					break;
				default:
					InitList();
					break;
			}
			Utils.isReStart = false;
		} else {
			String page = Utils.pref.getString("selectedPage", "pageList");
			switch (page) {
				case "pageCalendar":
					InitCalendar();
					break;
				case "pageCategory":
					InitCategory();
					break;
				case "pageProfile":
					InitProfile();
					break;
				case "pageList":
				default:
					InitList();
					break;
			}
		}
	}

	private void SavedFields() {
		// A mode left in the savedState preferences reopens the diary editor with that mode.
		SharedPreferences saved = getSharedPreferences("savedState", 0);
		if (saved.contains("mode")) newDiaryIntent(saved.getInt("mode", 10));

		// SHAREDDIARY is reset to false on every launch.
		Utils.savePrefs("SHAREDDIARY", false);
	}

	public void newDiaryIntent(int mode) {

		Intent intent = new Intent(POPdiary.this, TagNAddActivity.class);
		intent.putExtra("memo_mode", mode);

		Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			final boolean isSystemThemeOn = Utils.pref.getBoolean("THEME_SYSTEM", true);
			if (isSystemThemeOn) {
				if (isDarkTheme != ThemeUtils.isDarkTheme(this)) {
					if (controller != null && controller.isShowing()) {
						if (isPlaying()) controller.pauseButtonPerformClick();
					}

					Utils.savePrefs("noSync", true);
					Utils.isReStart = true;
					recreate();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 비밀번호, 패턴 설정되어 있고 사용 중일 때 잠금화면 띄우기
		if (Utils.callActivity && isStart) {
			// A return from a child activity started with Utils.callActivity set clears the lock
			// and callActivity once.
			Utils.lockState = false;
			Utils.callActivity = false;
		} else {
			boolean isAppLockUsed = Utils.pref.getBoolean("LOGINCHECKBOX", false);
			boolean isLoginWhenBoot = Utils.pref.getBoolean("LOGINCHECKONE", false);
			String savedPw = Utils.pref.getString("RESULT_PASSWORD", "");

			// With the boot-only login setting, the lock is skipped once isStart is true.
			if (isAppLockUsed && !(isLoginWhenBoot && isStart)) {
				if (Utils.lockState) {
					// The lock screen opens only when the saved password has the expected
					// Utils.PASSWORD_LENGTH.
					if (savedPw.length() == Utils.PASSWORD_LENGTH) {
						Intent intent = new Intent(POPdiary.this, LoginActivity.class);
						intent.putExtra("password", savedPw);
						intent.putExtra("btn_mode", 2);

						startActivity(intent);
						if (isStart) overridePendingTransition(R.anim.slide_up_pager, R.anim.hold);
						else isStart = true;
					}
				} else {
					// If lockState was false, it is set to true for the next resume and no lock
					// screen opens this time.
					Utils.lockState = true;
				}
			}
		}

		// SHARED_DIARY refreshes every page once and is then cleared.
		if (Utils.pref.getBoolean("SHARED_DIARY", false)) {
			needUpdateTrue();
			UpdateView();
			Utils.savePrefs("SHARED_DIARY", false);
		}

		// After a pause the controller is set up again; setController keeps an existing one.
		if (paused) {
			setController();
			paused = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Locks for the next resume and pauses the video player.
		paused = true;

		Utils.lockState = true;

		JZVideoPlayer.goOnPlayOnPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saving is skipped while a child activity started with Utils.callActivity is in front.
		if (!Utils.callActivity) {
			saveDatabase();
			saveBgm();
		}
	}

	private void saveBgm() {
		// Saves the current song id for the next launch's auto play in onServiceConnected.
		if (musicSrv != null && musicBound) Utils.savePrefs("bgm_songID", (int)musicSrv.getSongId());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the service that onStart started, releases the visualizer and clears the static
		// activity reference.
		stopService(playIntent);
		musicSrv = null;
		if (visualizer != null) visualizer.release();

		POPActivity = null;
	}

	private void findViews() {
		// menuItem_01 to 04 map to menu_item_03, 04, 11 and 13, so menuItem_02 is menu_item_04 and
		// menuItem_03 is menu_item_11, as menuItemClick uses them.
		activityMain = findViewById(R.id.activity_main);
		navDrawer = findViewById(R.id.nav_drawer);
		navAvatar = findViewById(R.id.nav_avatar);
		navAvatarFg = findViewById(R.id.nav_avatar_fg);
		navAvatarS = findViewById(R.id.nav_avatar_s);

		navBg = findViewById(R.id.nav_bg);
		navBgS = findViewById(R.id.nav_bg_s);
		blurView = findViewById(R.id.nav_blurView);

		navName = findViewById(R.id.nav_name);
		navAccount = findViewById(R.id.nav_account);
		navMenu = findViewById(R.id.nav_menu);
		visualizer = findViewById(R.id.nav_wave);
		navBgmPause = findViewById(R.id.nav_bgm_pause);
		navBgmIcon = findViewById(R.id.nav_bgm_icon);

		main_layout = findViewById(R.id.main_layout);
		appbar_layout = findViewById(R.id.appbar_layout);
		include_layout = findViewById(R.id.include_layout);
		front_layout = findViewById(R.id.front_view);

		action_toolbar = findViewById(R.id.action_toolbar);
		calendar_toolbar = findViewById(R.id.calendar_toolbar);
		checked_toolbar = findViewById(R.id.checked_toolbar);

		list_ym_view = findViewById(R.id.ym_view);
		list_date_header = findViewById(R.id.list_date_header);

		floating_btn = findViewById(R.id.floating_btn);

		action_nav = findViewById(R.id.action_nav);
		action_menu = findViewById(R.id.action_menu);
		action_title = findViewById(R.id.action_title);
		action_item_01 = findViewById(R.id.action_item_01);
		action_item_02 = findViewById(R.id.action_item_02);
		category_count = findViewById(R.id.category_count);

		calendarYear = findViewById(R.id.calendar_year);
		calendarMonth = findViewById(R.id.calendar_month);
		current_day = findViewById(R.id.current_day);

		checked_all = findViewById(R.id.checked_all);
		checked_category = findViewById(R.id.checked_category);
		checked_tag = findViewById(R.id.checked_tag);
		checked_title = findViewById(R.id.checked_title);

		tab_menuView = findViewById(R.id.menu_view);

		tabLayout = findViewById(R.id.tab_layout);

		tabCenter = findViewById(R.id.tab_center);
		tabLeftTxt = findViewById(R.id.tab_left_text);
		tabRightTxt = findViewById(R.id.tab_right_text);
		tabCenterTxt = findViewById(R.id.tab_center_text);

		tabLeftInd = findViewById(R.id.tab_left_ind);
		tabRightInd = findViewById(R.id.tab_right_ind);
		tabCenterInd = findViewById(R.id.tab_center_ind);

		menuLayout = findViewById(R.id.menu_layout);
		menuItem_01 = findViewById(R.id.menu_item_03);
		menuItem_02 = findViewById(R.id.menu_item_04);
		menuItem_03 = findViewById(R.id.menu_item_11);
		menuItem_04 = findViewById(R.id.menu_item_13);

		nav_profile_text = findViewById(R.id.nav_profile_text);
		nav_category_text = findViewById(R.id.nav_category_text);
		nav_list_text = findViewById(R.id.nav_list_text);
		nav_calendar_text = findViewById(R.id.nav_calendar_text);

		nav_profile_child = findViewById(R.id.nav_profile_child);
		nav_list_child = findViewById(R.id.nav_list_child);
		nav_calendar_child = findViewById(R.id.nav_calendar_child);
		nav_video_child = findViewById(R.id.nav_video_child);

		nav_sync_icon = findViewById(R.id.nav_sync_icon);
		nav_sync_info = findViewById(R.id.nav_sync_info);
		nav_sync_text = findViewById(R.id.nav_sync_text);

		profile_view = findViewById(R.id.profile_view);
		category_view = findViewById(R.id.category_view);
		list_view = findViewById(R.id.list_view);
		calendar_view = findViewById(R.id.calendar_view);
		musicPlay_view = findViewById(R.id.musicPlay_view);

		categoryLayout = findViewById(R.id.category_layout);

		list_date = findViewById(R.id.list_date);
		list_count = findViewById(R.id.list_count);
		list_page_total = findViewById(R.id.list_page_total);
		list_page_month = findViewById(R.id.list_page_month);
		list_currentMonth = findViewById(R.id.list_current_month);

		musicList = findViewById(R.id.music_recycler);
		musicEmpty = findViewById(R.id.bgm_empty);

		diaryList = findViewById(R.id.monthlylist);
		gridView = findViewById(R.id.list_grid_view);

		mCalendarLayout = findViewById(R.id.calendarLayout);
		mCalendarView = findViewById(R.id.calendarView);
		calendarListPager = findViewById(R.id.calendar_viewPager);
		calendar_list_date = findViewById(R.id.calendar_list_date);
		calendar_list_lunar = findViewById(R.id.calendar_list_lunar);

		pPager = findViewById(R.id.profile_pager);
		pTabLayout = findViewById(R.id.profile_tab_layout);
		pAdd = findViewById(R.id.profile_add);
		pNab = findViewById(R.id.profile_nav);

		list_empty = findViewById(R.id.list_empty);
		dashboard_empty = findViewById(R.id.dashboard_empty);

		mSymmetricProgress = findViewById(R.id.symmetric_progress);
	}

	private void loadAnim() {
		// The fade animations are shared by crossfades, page switches and the floating button.
		animRotate = AnimationUtils.loadAnimation(this, R.anim.rotate_around);
		animNFadeIn = AnimationUtils.loadAnimation(this, R.anim.n_fade_in);
		animNFadeOut = AnimationUtils.loadAnimation(this, R.anim.n_fade_out);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked. Codes 11 to 16 reopen the matching image pick, 1001
		// retries sync, 1002 the audio picker and 101 the playlist tap.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == 11 || requestCode == 12) {
				Utils.openGallery(this, requestCode, 1);
			} else if (requestCode == 13 || requestCode == 14) {
				selectedSplashBgImage(requestCode);
			} else if (requestCode == 15 || requestCode == 16) {
				selectedProfileImage(requestCode);
			} else if (requestCode == 1001) {
				findViewById(R.id.nav_sync).performClick();
			} else if (requestCode == 1002) {
				safMusicFile();
			} else if (requestCode == 101) {
				MusicPlaylistItemClick(tempPosition);
			}
		}
	}

	private void buttonColorFilter(ImageView v) {
		// Tints with tintColor in light theme and tint_white otherwise.
		v.setColorFilter(ContextCompat.getColor(this, ThemeUtils.isLightTheme(this) ? R.color.tintColor : R.color.tint_white), PorterDuff.Mode.SRC_IN);
	}

	private void buttonColorFilter(int color, ImageView... v) {
		for (ImageView img : v) {
			// Same SRC_IN tint for several images with a given color resource.
			img.setColorFilter(ContextCompat.getColor(this, color), PorterDuff.Mode.SRC_IN);
		}
	}

	private void imageBackgroundResource(int res, ImageView... v) {
		// Sets the same background resource on each image.
		for (ImageView img : v) {
			img.setBackgroundResource(res);
		}
	}

	private void updateReplaceWeatherIcon() {
		// Renames two stored weather icon names to their replacements.
		Utils.db.replaceWeatherIcon("ic_weather_unknown", "ic_weather_night");
		Utils.db.replaceWeatherIcon("ic_weather_calm", "ic_weather_windy");
	}

	private void updateUnClassifiedCategory() {
		// Gives category 1 a new image and color if it still has the old pair, and resets
		// default_categoryId to 1 when that category no longer exists.
		Category category = Utils.db.getCategory(1L);
		if (category.getCategoryImage().equals("category_00") && category.getCategoryColor().equals("category_00c")) {
			category.setCategoryImage("category_16");
			category.setCategoryColor("#FFA227");
			Utils.db.updateCategory(category);
		}

		long defaultID = Utils.pref.getLong("default_categoryId", 1L);
		if (Utils.db.getCategory(defaultID) == null) {
			Utils.savePrefs("default_categoryId", 1L);
		}
	}

	private void updateReplaceCategoryColor() {
		// Converts old named colors to hex strings; colors already starting with # are left as
		// they are.
		List<Category> category = Utils.db.getAllCategoryPos();
		for (Category c : category) {
			String colorName = c.getCategoryColor();
			if (!colorName.startsWith("#")) {
				c.setCategoryColor(convertCategoryColor(colorName));
				Utils.db.updateCategory(c);
			}
		}
	}

	/**
	 * Maps an old color name to its hex string. Example: category_04c gives #FFA227, and unknown
	 * names get the same value.
	 */
	private String convertCategoryColor(String color) {

		String c = "";
		switch (color)
		{
			case "category_00c":
			case "category_32c":
				c = "#00ACC1";
				break;
			case "category_01c":
				c = "#FFCA28";
				break;
			case "category_02c":
				c = "#FFB300";
				break;
			case "category_03c":
				c = "#FB8C00";
				break;
			case "category_04c":
				c = "#FFA227";
				break;
			case "category_05c":
				c = "#FF6E40";
				break;
			case "category_06c":
				c = "#FF7373";
				break;
			case "category_07c":
				c = "#FF5252";
				break;
			case "category_08c":
				c = "#F279D6";
				break;
			case "category_09c":
				c = "#ED58D8";
				break;
			case "category_10c":
				c = "#FF1643";
				break;
			case "category_11c":
				c = "#CD67E5";
				break;
			case "category_12c":
				c = "#C25ADB";
				break;
			case "category_13c":
				c = "#A45DB5";
				break;
			case "category_14c":
				c = "#987AF4";
				break;
			case "category_15c":
				c = "#9270E5";
				break;
			case "category_16c":
				c = "#38C3F4";
				break;
			case "category_17c":
				c = "#42A5F5";
				break;
			case "category_18c":
				c = "#448AFF";
				break;
			case "category_19c":
				c = "#5676FC";
				break;
			case "category_20c":
				c = "#26C6DA";
				break;
			case "category_21c":
				c = "#41C62E";
				break;
			case "category_22c":
				c = "#54BA56";
				break;
			case "category_23c":
				c = "#00AD68";
				break;
			case "category_24c":
				c = "#4DB6AC";
				break;
			case "category_25c":
				c = "#26A69A";
				break;
			case "category_26c":
				c = "#BBBF2E";
				break;
			case "category_27c":
				c = "#7986CB";
				break;
			case "category_28c":
				c = "#6478CC";
				break;
			case "category_29c":
				c = "#7D96A0";
				break;
			case "category_30c":
				c = "#A1887F";
				break;
			case "category_31c":
				c = "#AFB42B";
				break;
			case "category_33c":
				c = "#90A4AE";
				break;
			case "category_34c":
				c = "#569CB2";
				break;
			case "category_35c":
				c = "#4677C6";
				break;
			case "category_36c":
				c = "#2194EA";
				break;
			case "category_37c":
				c = "#29B6F6";
				break;
			case "category_38c":
				c = "#7CB342";
				break;
			case "category_39c":
				c = "#C69C6D";
				break;
			case "category_40c":
				c = "#8C8C8C";
				break;
			default:
				c = "#FFA227";
				break;
		}
		return c;
	}

	private void updateVideoImage() {
		// Create missing thumbnails for videos listed in the old format
		List<String> list = Utils.db.getAllVideoListOld();
		for (String name : list) {
			try {
				String imgName = name.replace(".mp4", ".jpg");
				String oldPath = PathUtils.DIRECTORY_PHOTO + imgName;
				File oldFile = new File(oldPath);

				String videoPath = PathUtils.DIRECTORY_VIDEO + name;
				File videoFile = new File(videoPath);
				if (videoFile.exists() && !oldFile.exists()) {
					Bitmap bitmap = createVideoThumbnail(videoPath, Utils.dp2px(320));
					if (bitmap != null) {
						BitmapUtils.saveBitmap(bitmap, oldPath);
					}
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	private Bitmap createVideoThumbnail(String filePath, int size) {
		// Frame at 15,000,000 microseconds, scaled to the given width while keeping the aspect
		// ratio. Example: width 640 and a 1920x1080 frame give 640x360.
		Bitmap bitmap;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			bitmap = retriever.getFrameAtTime(15000000L);
		} catch (IllegalArgumentException ex) {
			return null;
		} catch (RuntimeException ex) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				// ignore
			}
		}
		// A null frame reaches the scaling step and returns null through the NullPointerException
		// catch.
		try {
			return Bitmap.createScaledBitmap(bitmap, size, Math.round((float) size / (float) bitmap.getWidth() * (float) bitmap.getHeight()), true);
		} catch (NullPointerException e) {
			return null;
		}
	}

	private void updateReplaceLinkData() {
		// Moves link rows into cover 5's memo, joining fields with one marker and records with
		// another. The link rows are deleted afterwards, even if writing the memo failed.
		int count = Utils.db.getUseLinkCount();
		if (count > 0) {
			if (Utils.db.getCover(5L) == null) {
				Cover link = new Cover();
				link.setId(5);
				link.setCoverName("");
				link.setCoverAccount("");
				link.setCoverAvatar("");
				link.setCoverBackground("");
				link.setCoverMemo("");
				link.setCoverMemo_02("");
				Utils.db.CreateCover(link);

				ArrayList<Link> list = Utils.db.getAllLink();
				if (!list.isEmpty()) {
					try {
						StringBuilder builder = new StringBuilder();
						int i = 0;
						for (Link l : list) {
							builder.append(l.getLinkIcon());
							builder.append("〔%〕").append(l.getLinkName());
							builder.append("〔%〕").append(l.getLinkAddress());
							builder.append("〔%〕").append(l.getLinkMemo());

							i++;
							if (i < list.size()) {
								builder.append("〔∵〕");
							}
						}

						Cover coverLink = Utils.db.getCover(5L);
						coverLink.setCoverMemo(builder.toString());
						Utils.db.updateCover(coverLink);
					} catch (Exception e) {
						//ignore
					}

					for (int i = list.size() - 1; i >= 0; i--) {
						Link link1 = list.get(i);
						Utils.db.deleteLink(link1);
					}
				}
			}
		}
	}

	private int color(int color) {
		// Resolves a color resource id to a color int.
		return ContextCompat.getColor(this, color);
	}

	private void initCategoryData() {
		// Creates category 1 when there are no categories; deletion and moves elsewhere use id 1
		// as the fallback.
		int count = Utils.db.getAllCategoryCount();
		if (count == 0) {
			Category category = new Category();
			category.setId(1);
			category.setCategoryName(getString(R.string.category_13));
			category.setCategoryAccount("");
			category.setCategoryImage("category_16");
			category.setCategoryColor("#FFA227");
			category.setCategoryPosition(String.valueOf(0));
			Utils.db.createCategory(category);
		}
	}

    @Override
    public boolean canPause() {
        return true;
    }
    @Override
    public boolean canSeekBackward() {
        return true;
    }
    @Override
    public boolean canSeekForward() {
        return true;
    }
    @Override
    public int getAudioSessionId() {
        return 0;
    }
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    private void initEmotionData() {
        // Creates 28 default emotions from three parallel arrays of equal length, where index i of
        // each array belongs together.
        if (Utils.db.getAllEmotionCount() == 0) {
            String[] arrayImgName = {"ic_emoji_01", "ic_emoji_02", "ic_emoji_03", "ic_emoji_04", "ic_emoji_05",
                    "ic_emoji_06", "ic_emoji_07", "ic_emoji_08", "ic_emoji_09", "ic_emoji_10", "ic_emoji_11",
                    "ic_emoji_12", "ic_emoji_13", "ic_emoji_14", "ic_emoji_15", "ic_emoji_16", "ic_emoji_17",
                    "ic_emoji_18", "ic_emoji_19", "ic_emoji_20", "ic_emoji_21", "ic_emoji_22", "ic_emoji_23",
                    "ic_emoji_24", "ic_emoji_25", "ic_emoji_26", "ic_emoji_27", "ic_emoji_28"};

            String[] arrayName = {getString(R.string.emoji_01), getString(R.string.emoji_02), getString(R.string.emoji_03),
                    getString(R.string.emoji_04), getString(R.string.emoji_05), getString(R.string.emoji_06),
                    getString(R.string.emoji_07), getString(R.string.emoji_08), getString(R.string.emoji_09),
                    getString(R.string.emoji_10), getString(R.string.emoji_11), getString(R.string.emoji_12),
                    getString(R.string.emoji_13), getString(R.string.emoji_14), getString(R.string.emoji_15),
                    getString(R.string.emoji_16), getString(R.string.emoji_17), getString(R.string.emoji_18),
                    getString(R.string.emoji_19), getString(R.string.emoji_20), getString(R.string.emoji_21),
                    getString(R.string.emoji_22), getString(R.string.emoji_23), getString(R.string.emoji_24),
                    getString(R.string.emoji_25), getString(R.string.emoji_26), getString(R.string.emoji_27),
                    getString(R.string.emoji_28)};

            String[] arrayColor = {"ic_emoji_11c", "ic_emoji_20c", "ic_emoji_06c", "ic_emoji_07c", "ic_emoji_09c",
                    "ic_emoji_10c", "ic_emoji_15c", "ic_emoji_11c", "ic_emoji_03c", "ic_emoji_01c",
                    "ic_emoji_13c", "ic_emoji_15c", "ic_emoji_18c", "ic_emoji_02c", "ic_emoji_17c",
                    "ic_emoji_07c", "ic_emoji_01c", "ic_emoji_20c", "ic_emoji_03c", "ic_emoji_05c",
                    "ic_emoji_18c", "ic_emoji_13c", "ic_emoji_12c", "ic_emoji_02c", "ic_emoji_07c",
                    "ic_emoji_19c", "ic_emoji_06c", "ic_emoji_04c"};

            for (int i = 0; i < arrayImgName.length; i++) {
                Emotion emotion = new Emotion();
                emotion.setEmotionIcon(arrayImgName[i]);
                emotion.setEmotionName(arrayName[i]);
                emotion.setEmotionColor(arrayColor[i]);
                Utils.db.createEmotion(emotion);
            }
        }
    }

    private void initDashboardList() {
        //初始化 dashboardList
        if (dashboardList == null) {
            dashboardList = findViewById(R.id.dashboard_list);
            dashboardList.setHasFixedSize(true);
            dashboardList.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    private void setDashboardAdapter(int dsMode, int letter) {
        //Dashboard List 判斷
        int itemLayout;
        switch (dsMode) {
            case 5:
            case 6:
            case 16:
                itemLayout = R.layout.dashboard_row2;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                itemLayout = R.layout.dashboard_row4;
                break;
            case 15:
                itemLayout = R.layout.dashboard_row3;
                break;
            default:
                itemLayout = R.layout.dashboard_row;
        }

        dashboardAdapter = new DashboardAdapter(this, itemLayout, Glide.with(this), sDiaryArry, dsMode, letter);
        dashboardList.setPinnedHeaderInterface(dashboardAdapter);
        SetDashboardList();
    }

    public void SetDashboardList() {
        // Binds the adapter and updates the empty view.
        dashboardList.setAdapter(dashboardAdapter);
        emptyDashboardList();
    }

    private void emptyDashboardList() {
        //顯示或是關閉emptyView
        boolean isEmpty = sDiaryArry.isEmpty();
        dashboard_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        dashboardList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void InitProfileView() {
        // Built once; later visits reuse the pager.
        if (pAdapter != null) {
            return;
        }

        setupProfileViewPager();

        setupProfileTabLayout();
    }

    private void setupProfileViewPager() {
        // The avatar fragment gets the current year. The anniversary setting of selectedProfile
        // opens tab 1 first.
        pAdapter = new ProfilePagerAdapter(getSupportFragmentManager());
        pAdapter.addFragment(ProfileAvatarFragment.newInstance(Calendar.getInstance().get(Calendar.YEAR)), 0);
        pAdapter.addFragment(new ProfileSdayFragment(), 1);
        pPager.setAdapter(pAdapter);
        pPager.addOnPageChangeListener(pAdapter);
        boolean isSdayProfile = "anniversary".equals(Utils.pref.getString("selectedProfile", "dashboard"));
        pPager.setCurrentItem(isSdayProfile ? 1 : 0, false);
    }

    private void setupProfileTabLayout() {
        // In light theme tab 0 gets tint_white and tab 1 tintColor; in dark theme no tint is set
        // here.
        pTabLayout.setupWithViewPager(pPager);
        pTabLayout.getTabAt(0).setIcon(R.drawable.ic_profile_avatar_s);
        pTabLayout.getTabAt(1).setIcon(R.drawable.ic_profile_sday_s);
        if (ThemeUtils.isLightTheme(this)) {
            if (pPager.getCurrentItem() == 0) {
                setTabLayoutIconTint(0, R.color.tint_white);
            } else {
                setTabLayoutIconTint(1, R.color.tintColor);
            }
        }
    }

    public void UpdateProfile() {
        // getItemPosition returns POSITION_NONE, so notifyDataSetChanged treats every page as
        // changed; the sday fragment is cleared first.
        if (pAdapter == null) {
            return;
        }

        ProfileSdayFragment sdayFragment = (ProfileSdayFragment) pFrags.get(1);
        if (sdayFragment != null && sdayFragment.isAdded()) {
            sdayFragment.ClearProfileSady();
        }
        pAdapter.notifyDataSetChanged();
        setupProfileTabLayout();
    }

    private void UpdateProfileDashboard() {
        //Profile Dashboard更新
        ProfileAvatarFragment avatarFragment = (ProfileAvatarFragment) pFrags.get(0);
        if (avatarFragment != null && avatarFragment.isAdded()) {
            avatarFragment.UpdateDashboardData();
        }
        isNeedUpdateProfile = false;
    }

    public void selectedProfileImage(final int type) {
        // Opens the gallery with the type as request code once image permission is granted;
        // otherwise onRequestPermissionsResult retries.
        if (PermissionUtils.checkImagePermission(this, type)) {
            //開啟相簿
            Utils.openGallery(this, type, 1);
        }
    }

    private void SetImage_profile(int type, String img) {
        // Passes a copied image to the avatar fragment; nothing happens if it was never created.
        ProfileAvatarFragment avatarFragment = (ProfileAvatarFragment) pFrags.get(0);
        if (avatarFragment != null) {
            avatarFragment.SetImage_profile(type, img);
        }
    }

    public void SetProfileData(String avatar, String background, String name, String account, String times, String memo) {
        //更新Profile侧边栏資料
        ProfileAvatarFragment avatarFragment = (ProfileAvatarFragment) pFrags.get(0);
        if (avatarFragment != null) {
            avatarFragment.SetProfileData(avatar, background, name, account, times, memo);
        }
    }

    public void SetTodayItemClick(ArrayList<Diary> todayList, int position) {
        //讓Fragemnt使用ListItemClick
        ListItemClick(todayList, position);
    }

    public void SetColorFilter() {
        //設定Profile圖片顏色
        ProfileAvatarFragment avatarFragment = (ProfileAvatarFragment) pFrags.get(0);
        if (avatarFragment != null) {
            avatarFragment.setColorFilter();
        }
    }

    public void SetChartColor() {
        //設定Profile圖表顏色
        ProfileAvatarFragment avatarFragment = (ProfileAvatarFragment) pFrags.get(0);
        if (avatarFragment != null) {
            avatarFragment.setChartColor();
        }
    }

    public void SetItemVisibility() {
        //設定Profile Item資料顯示
        ProfileAvatarFragment avatarFragment = (ProfileAvatarFragment) pFrags.get(0);
        if (avatarFragment != null) {
            avatarFragment.SetItemVisibility();
        }
    }

    public void setDashboardList(String title, String count, int mode, int year, int month) {
        //從Profile侧边栏連結至Dashboard列表
        startDashboardList(title, count, mode, -1, year, month);
    }

    public void setDashboardList(String title, String count, int mode, int iconId) {
        //從Profile侧边栏連結至Dashboard列表
        startDashboardList(title, count, mode, iconId, -1, -1);
    }

    public void SaveSdayData(Sday saveSday, String date, String dYMD, String day, String dHour, String dMin, String dRepeat, String tagCal, boolean isReminder) {
        //更新Sday資料
        ProfileSdayFragment sdayFragment = (ProfileSdayFragment) pFrags.get(1);
        if (sdayFragment != null) {
            sdayFragment.SaveSdayData(saveSday, date, dYMD, day, dHour, dMin, dRepeat, tagCal, isReminder);
        }
    }

    public void DeleteSdayData(Sday delSday) {
        //刪除Sday資料
        ProfileSdayFragment sdayFragment = (ProfileSdayFragment) pFrags.get(1);
        if (sdayFragment != null) {
            sdayFragment.DeleteSdayData(delSday);
        }
    }

    public void SaveSdayReminder(Calendar calendar, int id) {
        //儲存提醒設定
        SdayAlarmReceiver am = new SdayAlarmReceiver();
        am.setAlarm(getApplicationContext(), calendar, id);
    }

    public void CancelSdayReminder(int id) {
        //取消提醒設定
        SdayAlarmReceiver am = new SdayAlarmReceiver();
        am.cancelAlarm(getApplicationContext(), id);
    }

    public void setToolbarVisibility(boolean isToolbarVisible) {
        // Read by onPageSelected for the avatar tab's tint.
        this.isToolbarVisible = isToolbarVisible;
    }

    public void setTabLayoutIconTint(int position, int resource) {
        //TabLayout ICON顏色改變
        try {
            int tint = ContextCompat.getColor(this, resource);
            for (int i = 0; i < 2; i++) {
                pTabLayout.getTabAt(i).getIcon().setColorFilter(tint, PorterDuff.Mode.SRC_IN);
            }

            pTabLayout.setSelectedTabIndicatorColor(tint);
            pTabLayout.getTabAt(position).select();

            buttonColorFilter(resource, pAdd, pNab);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Dashboard Activity
     */
    private void startDashboardList(String title, String count, int mode, int iconId, int year, int month) {
        //點選侧边栏連結至Dashboard列表
        Intent intent = new Intent(this, DashboardActivity.class);
        // The dashboard gets mode, title, count, icon and date; -1 marks the fields that do not
        // apply.
        intent.putExtra("mode", mode);
        intent.putExtra("title", title);
        intent.putExtra("count", count);
        intent.putExtra("iconId", iconId);
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
    }

    /**
     * Popup from the drawer menu button with a blur slider and options to edit the cover, hide the
     * avatar, clear the avatar and clear the background.
     */
    private class MenuPopupWindow extends PopupWindows implements View.OnClickListener {

        private CheckBox coverCheckBox;
        private TextView coverNoAvatar;
        private TextView coverNoBg;
        public int coverBlur;

        public MenuPopupWindow(View anchor) {
            // The popup is positioned against the anchor view given here.
            super(anchor);
        }

        @Override
        protected void onCreate() {
            // Inflates cover_menu and wires its controls when the popup is created.
            Context context = anchor.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.cover_menu, null);

            final IndicatorSeekBar bar_blur = menuView.findViewById(R.id.blur_seekBar);
            bar_blur.setProgress(Utils.pref.getInt("coverBlur", 40));
            bar_blur.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                    // The blur applies live while dragging and is saved only when the drag stops.
                    coverBlur = seekParams.progress;
                    updateCoverBlur(coverBlur);
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                    Utils.savePrefs("coverBlur", coverBlur);
                }
            });

            coverCheckBox = menuView.findViewById(R.id.cover_checkbox);
            coverNoAvatar = menuView.findViewById(R.id.cover_no_avatar);
            coverNoBg = menuView.findViewById(R.id.cover_no_bg);

            menuView.findViewById(R.id.cover_edit).setOnClickListener(this);
            menuView.findViewById(R.id.cover_hide_avatar).setOnClickListener(this);
            coverNoAvatar.setOnClickListener(this);
            coverNoBg.setOnClickListener(this);
            // 利用share preference紀錄bool
            coverCheckBox.setChecked(Utils.pref.getBoolean("coverNonAvata", false));

            // The clear options are disabled when cover 1 has no avatar or background to clear.
            mCover = Utils.db.getCover(1L);
            if (mCover != null) {
                int nColor = ContextCompat.getColor(context, R.color.black_01);
                if (mCover.getCoverAvatar().equals("")) {
                    coverNoAvatar.setTextColor(ContextCompat.getColor(POPdiary.this, R.color.grey_400));
                    coverNoAvatar.setEnabled(false);
                } else {
                    coverNoAvatar.setTextColor(nColor);
                    coverNoAvatar.setEnabled(true);
                }

                if (mCover.getCoverBackground().equals("")) {
                    coverNoBg.setTextColor(ContextCompat.getColor(POPdiary.this, R.color.grey_400));
                    coverNoBg.setEnabled(false);
                } else {
                    coverNoBg.setTextColor(nColor);
                    coverNoBg.setEnabled(true);
                }
            }

            setContentView(menuView);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cover_edit:
                    //啟用Cover編輯
                    navAvatarS.setVisibility(View.VISIBLE);
                    navAvatarS.setOnClickListener(view -> {
                        //點選選擇大頭貼圖片
                        if (PermissionUtils.checkImagePermission(POPdiary.this, 11)) {
                            Utils.openGallery(POPdiary.this, 11, 1);
                        }
                    });

                    navBgS.setVisibility(View.VISIBLE);
                    navBgS.setOnClickListener(view -> {
                        //點選選擇背景圖片
                        if (PermissionUtils.checkImagePermission(POPdiary.this, 12)) {
                            Utils.openGallery(POPdiary.this, 12, 1);
                        }
                    });

                    navName.setEnabled(true);
                    navName.requestFocus();
                    navName.setSelection(navName.length());
                    navName.setBackgroundResource(R.drawable.rectangle_edit_bg);
                    navAccount.setEnabled(true);
                    navAccount.setBackgroundResource(R.drawable.rectangle_edit_bg);
                    navMenu.setImageResource(R.drawable.ic_nav_save);
                    dismiss();
                    break;

                case R.id.cover_hide_avatar:
                    //隱藏大頭貼
                    if (!coverCheckBox.isChecked()) {
                        navAvatarFg.setVisibility(View.INVISIBLE);
                        navAvatarFg.startAnimation(AnimationUtils.loadAnimation(POPdiary.this, R.anim.zoom_out_popup));
                        coverCheckBox.setChecked(true);
                    } else {
                        navAvatarFg.setVisibility(View.VISIBLE);
                        navAvatarFg.startAnimation(AnimationUtils.loadAnimation(POPdiary.this, R.anim.zoom_on_popup));
                        coverCheckBox.setChecked(false);
                    }
                    Utils.savePrefs("coverNonAvata", coverCheckBox.isChecked());
                    break;

                case R.id.cover_no_avatar:
                    //不顯示大頭貼
                    navAvatar.setImageResource(R.drawable.ic_avatar);
                    coverNoAvatar.setTextColor(ContextCompat.getColor(POPdiary.this, R.color.grey_400));
                    coverNoAvatar.setEnabled(false);
                    mCover = Utils.db.getCover(1L);
                    if (mCover != null) {
                        if (!TextUtils.isEmpty(mCover.getCoverAvatar())) {
                            String cover = mCover.getCoverAvatar();
                            PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + cover);
                        }
                        mCover.setCoverAvatar("");
                        Utils.db.updateCover(mCover);
                        saveTime_launchBackupDiary();
                    }
                    break;

                case R.id.cover_no_bg:
                    //不顯示背景圖片
                    navBg.setImageBitmap(null);
                    navBg.setImageResource(R.drawable.cover_background);
                    coverNoBg.setTextColor(ContextCompat.getColor(POPdiary.this, R.color.grey_400));
                    coverNoBg.setEnabled(false);
                    mCover = Utils.db.getCover(1L);
                    if (mCover != null) {
                        if (!TextUtils.isEmpty(mCover.getCoverBackground())) {
                            String cover = mCover.getCoverBackground();
                            PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + cover);
                            PathUtils.DeleteFile(PathUtils.DIRECTORY_THUMB + cover);
                        }
                        mCover.setCoverBackground("");
                        Utils.db.updateCover(mCover);
                        saveTime_launchBackupDiary();
                    }
                    break;
            }
        }
    }

    /**
     * Pager adapter for the two profile tabs that also listens for page changes to tint the tabs.
     */
    private class ProfilePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private List<Fragment> mFragmentList = new ArrayList<>();

        private ProfilePagerAdapter(FragmentManager fragmentManager) {
            // Pages come from the given FragmentManager.
            super(fragmentManager);
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                if (ThemeUtils.isLightTheme(POPdiary.this) && isToolbarVisible) {
                    setTabLayoutIconTint(0, R.color.tintColor);
                } else {
                    setTabLayoutIconTint(0, R.color.tint_white);
                }
            } else {
                if (ThemeUtils.isLightTheme(POPdiary.this)) {
                    setTabLayoutIconTint(1, R.color.tintColor);
                } else {
                    setTabLayoutIconTint(1, R.color.tint_white);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }


        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        private void addFragment(Fragment fragment, int position) {
            // Fragments must be added in position order, since getItem indexes mFragmentList while
            // pFrags is keyed by the given position.
            mFragmentList.add(fragment);
            pFrags.put(position, fragment);
        }
    }

}
