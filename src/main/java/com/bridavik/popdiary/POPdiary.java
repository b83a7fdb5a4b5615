package com.bridavik.popdiary;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.bridavik.calendar.list.CalendarListAdapter;
import com.bridavik.calendar.list.CalendarListPagerAdapter;
import com.bridavik.calendar.list.CardPagerDialog;
import com.bridavik.category.CategoryAdapter;
import com.bridavik.dialog.MonthPicker;
import com.bridavik.dialog.SDialog;
import com.bridavik.dialog.STagDialog;
import com.bridavik.lib.audiovisualizer.visualizer.WaveVisualizer;
import com.bridavik.lib.calendarview.CalendarLayout;
import com.bridavik.lib.calendarview.CalendarView;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.list.DiaryAdapter;
import com.bridavik.list.GridAdapter;
import com.bridavik.list.pinnedheader.PinnedHeaderGridView;
import com.bridavik.list.pinnedheader.PinnedHeaderListView;
import com.bridavik.list.pinnedheader.PinnedHeaderSearchView;
import com.bridavik.musicplayer.MediaController;
import com.bridavik.musicplayer.MusicPlaylistAdapter;
import com.bridavik.musicplayer.MusicService;
import com.bridavik.musicplayer.Song;
import com.bridavik.profile.DashboardAdapter;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sync.SyncActivity;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;
import com.github.mmin18.widget.RealtimeBlurView;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Main screen. It hosts the profile pager, calendar, category, diary list, dashboard and music
 * playlist views, and binds to MusicService for background playback.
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

	boolean isCalClick;

	//Category Layout
	private CategoryAdapter categoryAdapter;
	private RecyclerView categoryList;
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
	private ArrayList<Diary> diaryArray = new ArrayList<Diary>();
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
	private ArrayList<Diary> sDiaryArry = new ArrayList<Diary>();

	private MediaController controller;

	//music player components
	private RecyclerView musicList;
	private MusicPlaylistAdapter musicAdapter;
	private ArrayList<Song> songArray = new ArrayList<Song>();

	private MusicService musicSrv;
	private Intent playIntent;
	private boolean musicBound = false;
	private View musicPlay_view;

	//sync variable
	private String account;
	private String name;
    private String photograph_11;
    private String photograph_12;

    // Header Menu View
    private RelativeLayout action_toolbar;
    private ImageView floating_btn;
    private TextView action_title, current_day, category_count;
    private ImageView action_item_01, action_item_02;
    private TextView nav_profile_text, nav_calendar_text, nav_list_text, nav_category_text;

	private Animation animNFadeOut, animNFadeIn;

	private boolean isDarkTheme;

	// MonthPicker layout variable
	private MonthPicker mMonthPicker;
	private int mDay, mMonth, mYear;

	private boolean paused = false;
	private boolean playbackPaused = false;

	//navigation status INT
	private int navItemId = -1;

	//previous Menu view ID
	private int prevViewId = -1;
	private View previousView;

	//menu animation BOOLEAN
	private boolean menuOpen = false;
	
	//animation variable
	private RealtimeBlurView blurView;
	private int upTopNo = 0;

	private int tempPosition = 0;
	
	private boolean isStart = false;
	private SDialog sDialog;
	private STagDialog sTagDialog;

	private View splitSdayHeader;

	private long pressTime;
	private boolean isToolbarVisible;

	private boolean isSelectedShuffle = false;

	private int modeCategory;
	private int musicTitle;
	private int musicOrder;
	private int musicSortBy;

	private TextView list_page_total, list_page_month;

	private FrameLayout navAvatarFg;

	private boolean isGridMode = false;
	private boolean isGridVideo = false;
	/**
	 * Copied from Utils.isReverseOrder once, when the activity is created. Later changes to that
	 * field are not seen here.
	 */
	private boolean isReverseList = Utils.isReverseOrder;

	public boolean isUpdateDate = false;
	private boolean isNeedUpdateProfile = false;
	private boolean isNeedUpdateCategory = false;
	private boolean isNeedUpdateList = false;
	private boolean isNeedUpdateChildList = false;
	private boolean isNeedUpdateCalendar = false;
	private boolean isMonthly;

	/**
	 * Binds to MusicService. On connect it hands over the playlist and shuffle state and can
	 * resume the last song when auto play is on.
	 */
	private ServiceConnection musicConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes the binder is MusicService's local MusicBinder, so the service must
			// run in this process. Any other binder type throws ClassCastException.
			MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
			//get service
			musicSrv = binder.getService();
			//pass list
			musicSrv.setList(songArray);
			musicSrv.setShuffle(isSelectedShuffle);
			musicBound = true;
			
			// The saved song is looked up by ID, not by position. If no song has that ID, playback
			// starts at index 0. For example, a saved ID of 7 that is no longer in the playlist
			// plays the first song. An empty playlist never starts playback, even when auto play
			// is on.
			if (!songArray.isEmpty()) {
				// resume the last background song when auto play is on
				if (Utils.pref.getBoolean("bgm_auto", false)){
					int songPosition = 0;
					int currentSong = Utils.pref.getInt("bgm_songID", 0);
					for (int i=0; i<songArray.size(); i++) {
						if (songArray.get(i).getID() == currentSong) {
							songPosition = i;
							break;
						}
					}
					MusicPlaylistItemClick(songPosition);
				}
				
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicBound = false;
		}
	};

	/**
	 * Deletes the songs selected in the playlist, saves the result and reports how many were
	 * removed.
	 */
	private View.OnClickListener SongSelectedDeleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Captured before selectedItemRemoved, because the toast reports the number of songs
			// deleted.
			int delSize = musicAdapter.getSelectedCount();

			musicAdapter.selectedItemRemoved();

			emptyMusic();
            // The playlist is saved after removal, so the stored list matches what the adapter now
            // shows.
            saveSongArray();

			mCustomDialog.dismiss();

			Utils.showToast(POPdiary.this, String.format(Locale.US, getString(R.string.todo_046), delSize));
		}
	};

	private View.OnTouchListener outsideListener = (v, event) -> {
        // Touches that arrive too quickly after the last one are ignored. Returning false in every
        // path leaves the event unconsumed, so the touched view still handles it.
        if(!Utils.clickInterval()){return false;}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (menuOpen) {
                upTopAnimation();
            }
        }
        return false;
    };

	private View.OnClickListener dismissClickListener = v -> {
        if (menuOpen) {
            alphaUpTopAnimation();
        }
        mCustomDialog.dismiss();
    };

	/**
	 * Deletes Utils.dCategory after moving its diaries into category 1, then refreshes the views
	 * and starts a backup.
	 */
	private View.OnClickListener deleteCategoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// If the deleted category was the default, the default falls back to category 1 before
			// the delete. That keeps the preference from pointing at a removed row.
			if (Utils.pref.getLong("default_categoryId", 1L) == Utils.dCategory.getId()) {
				Utils.savePrefs("default_categoryId", 1L);
			}
			//move the diaries of this category to the default category
			Diary diary;
			// Diaries are moved to category 1 before the category row is deleted, so no diary is
			// left referring to it. This holds for categories with no diaries too, since the loop
			// then does nothing.
			ArrayList<Diary> foundList = Utils.db.getAllDiaryByCategory(Utils.dCategory.getId());
            for (Diary diaryTemp : foundList) {
                diary = diaryTemp;
                Utils.db.updateDiaryCategory(diary.getID(), 1L);
            }

            Utils.db.deleteCategory(Utils.dCategory);
            // The category list is reloaded first, then whichever of the grid or list adapter is
            // active is refreshed.
            UpdateCategory();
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
	 * Applies the selected tags to every selected diary in grid or list mode, then ends the
	 * multi-selection.
	 */
	private View.OnClickListener checkedSTagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Acts only when Utils.currentView is 103. Otherwise it returns without dismissing the
			// dialog.
			if (Utils.currentView != 103) {return;}

			ArrayList<String> newTagArrayList = sTagDialog.getSelectedTags();
			// An empty tag selection just clears the multi-selection and closes. No diary tags are
			// changed.
			if (newTagArrayList.isEmpty()) {
				unSelection();
				sTagDialog.dismiss();
				return;
			}

			ArrayList<Diary> sArrayList = new ArrayList<Diary>();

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
	 * Moves every selected diary to the category chosen in sDialog, then ends the multi-selection
	 * and starts a backup.
	 */
	private View.OnClickListener CheckedCategoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Utils.currentView != 103) {return;}

			// Position -1 means no category was chosen. The selection is cleared and no diary is
			// moved.
			if (sDialog.getCategoryPosition() == -1) {
				unSelection();
				sDialog.dismiss();
				return;
			}

			ArrayList<Diary> sArrayList = new ArrayList<Diary>();

			// get the number of selected items
			int effectedCount;

			if (isGridMode) {
				// Read before selectedCategoryChanged and unSelection, so the toast shows the
				// number of diaries moved.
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

            // Each selected diary is updated in the database first. The adapter is refreshed
            // afterwards.
            for (Diary diary : sArrayList) {
                Utils.db.updateDiaryCategory(diary.getID(), sDialog.getCategoryId());
            }

			if (isGridMode) {
				gridAdapter.selectedCategoryChanged();
			} else {
				diaryAdapter.selectedCategoryChanged();
			}

			unSelection();
			checkedClickUpdateView(false);
			sDialog.dismiss();

			// show message
			Utils.showToast(POPdiary.this, String.format(getString(R.string.category_17), effectedCount));

			//launch Backup DB
			saveTime_launchBackupDB();
		}
	};

	/**
	 * Deletes the selected diaries together with their files, updates the adapter, then saves a
	 * backup.
	 */
	private View.OnClickListener CheckedDeleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<Diary> sArrayList = new ArrayList<Diary>();

			// get the number of selected items
			int delSize;
			if (isGridMode) {
				// The count is read before selectedItemRemoved, because the toast reports how many
				// were removed.
				delSize = gridAdapter.getSelectedCount();

				SparseBooleanArray checkedItems = gridAdapter.getSelectedIds();
				// All positions are collected before any row is deleted, so the keys from
				// getSelectedIds still match the adapter. The list is built in descending position
				// order.
				for (int i = checkedItems.size() - 1; i >= 0; i--) {
					if (checkedItems.valueAt(i)) {
						sArrayList.add(gridAdapter.getItem(checkedItems.keyAt(i)));
					}
				}
			} else {
				// Read before removal for the same reason as in grid mode.
				delSize = diaryAdapter.getSelectedCount();

				SparseBooleanArray checkedItems = diaryAdapter.getSelectedIds();
				for (int i = checkedItems.size() - 1; i >= 0; i--) {
					if (checkedItems.valueAt(i)) {
						sArrayList.add(diaryAdapter.getItem(checkedItems.keyAt(i)));
					}
				}
			}

            for (Diary diary : sArrayList) {
                PathUtils.prefsDeleteFile(diary);
                Utils.db.deleteDiary(diary);
            }

			if (isGridMode) {
				gridAdapter.selectedItemRemoved();
			} else {
				diaryAdapter.selectedItemRemoved();
			}

            emptyDiaryList();

			// In non-monthly mode, emptying the list also blanks the date and count headers.
			if (!isMonthly && diaryArray.isEmpty()) {
				list_date.setText("");
				list_count.setText("");
			}

            unSelection();

			checkedClickUpdateView(true);

			mCustomDialog.dismiss();

            // show message
			Utils.showToast(POPdiary.this, String.format(Locale.US, getString(R.string.diary_23), delSize));

			// Save diary
			saveTime_launchBackupDiary();
		}
	};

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

	private View.OnClickListener doNotSelectCategoryClickListener = v -> {
        // Runs only when a category filter is set. Otherwise the dialog just closes with no save
        // or reload.
        if (!multipleCategoryIDs.isEmpty()){
            multipleCategoryIDs = new ArrayList<>();
            Utils.savePrefs("ListFolderIDs", "");
            selectedCategoryCount();

            // The delayed reload runs after sDialog.dismiss below, which executes first on this
            // pass.
            new Handler().postDelayed(() -> {
                Utils.playLayoutAnimation(this, diaryList, 1);
                UpdateListView();
            }, 100);
        }

        sDialog.dismiss();
    };

	/**
	 * Replaces the category filter with the categories checked in sDialog and reloads the list
	 * only if the filter changed.
	 */
	private View.OnClickListener selectCategoryClickListener = v -> {
        // At least one category must be selected. With none, the dialog stays open.
        if (sDialog.getSelectedCount() == 0) {
            Utils.showToast(this, getString(R.string.category_18));
            return;
        }

        // The old selection is cloned before the list is rebuilt so the two can be compared. The
        // comparison uses containsAll both ways, which ignores order and duplicates: [2, 5] and
        // [5, 2] count as unchanged and skip the save and reload.
        ArrayList<Integer> tempCategoryIds = (ArrayList<Integer>) multipleCategoryIDs.clone();

        multipleCategoryIDs = new ArrayList<>();
        SparseBooleanArray checkedItems = sDialog.getSelectedIds();

        int id;
        for (int i = 0; i < sDialog.getSelectedCount(); i++) {
            if (checkedItems.valueAt(i)) {
                id = sDialog.getSelectedFolderID(checkedItems.keyAt(i));
                multipleCategoryIDs.add(id);
            }
        }

        // reload the list only when the selected categories changed
        if (!tempCategoryIds.containsAll(multipleCategoryIDs) || !multipleCategoryIDs.containsAll(tempCategoryIds)) {
            saveMultipleCategoryIDs(multipleCategoryIDs);
            selectedCategoryCount();

            new Handler().postDelayed(() -> {
                Utils.playLayoutAnimation(this, diaryList, 1);
                UpdateListView();
            }, 100);
        }

        sDialog.dismiss();
    };

	private View.OnClickListener setMonthClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Scrolls to day 1 of the picked month. The picker month is shifted by one, so 0
			// becomes 1.
			mCalendarView.scrollToCalendar(mMonthPicker.selectedYear, mMonthPicker.selectedMonth + 1, 1);
			// The list pager is rebuilt only when the calendar is not full screen.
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
}
