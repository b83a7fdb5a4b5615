package com.bridavik.popdiary;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.bridavik.category.CategoryAdapter;
import com.bridavik.lib.audiovisualizer.visualizer.WaveVisualizer;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.lib.calendarview.CalendarLayout;
import com.bridavik.lib.calendarview.CalendarView;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.list.pinnedheader.PinnedHeaderGridView;
import com.bridavik.list.pinnedheader.PinnedHeaderListView;
import com.bridavik.musicplayer.MediaController;
import com.bridavik.musicplayer.MusicPlaylistAdapter;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.sqlite.table.Link;
import com.bridavik.sync.SyncActivity;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.github.mmin18.widget.RealtimeBlurView;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen holding the drawer, the diary list and grid, the calendar, the profile pager and the
 * music playlist. It also acts as the media player control and the drag-start listener for both
 * the playlist and the categories.
 */
public class POPdiary extends SyncActivity
		implements MediaController.MediaPlayerControl, MusicPlaylistAdapter.OnStartDragListener,
		CategoryAdapter.OnStartDragListener, CalendarView.OnCalendarSelectListener {

	public DrawerLayout activityMain;
	private RelativeLayout navDrawer;
	private CircleImageView navAvatar;
	private FrameLayout navAvatarFg;
	private ImageView navAvatarS;
	private ImageView navBg;
	private ImageView navBgS;
	private RealtimeBlurView blurView;
	private EditText navName;
	private EditText navAccount;
	private ImageView navMenu;
	private WaveVisualizer visualizer;
	private ImageView navBgmPause;
	private ImageView navBgmIcon;
	private FrameLayout appbar_layout;
	private RelativeLayout main_layout;
	private FrameLayout include_layout;

	private RelativeLayout checked_toolbar;
	private RelativeLayout action_toolbar;
	private RelativeLayout calendar_toolbar;

	private RelativeLayout list_ym_view;
	private RelativeLayout list_date_header;

	private ImageView floating_btn;

	private ImageView action_nav;
	private ImageView action_menu;
	private TextView action_title;
	private ImageView action_item_01;
	private ImageView action_item_02;
	private TextView category_count;

	private TextView calendarYear;
	private TextView calendarMonth;
	private TextView current_day;

	private ImageView checked_all;
	private ImageView checked_category;
	private ImageView checked_tag;
	private TextView checked_title;

	private ImageView tabLeftInd;
	private ImageView tabRightInd;
	private ImageView tabCenterInd;
	private RelativeLayout tabCenter;
	private TextView tabLeftTxt;
	private TextView tabRightTxt;
	private TextView tabCenterTxt;
	private View tab_menuView;
	private LinearLayout tabLayout;
	private LinearLayout menuLayout;
	private ImageView menuItem_01;
	private ImageView menuItem_02;
	private ImageView menuItem_03;
	private ImageView menuItem_04;

	private TextView nav_profile_text;
	private TextView nav_category_text;
	private TextView nav_list_text;
	private TextView nav_calendar_text;

	private LinearLayout nav_profile_child;
	private LinearLayout nav_list_child;
	private LinearLayout nav_calendar_child;
	private LinearLayout nav_video_child;

	private View profile_view;
	private View category_view;
	private View calendar_view;
	private View list_view;
	private View musicPlay_view;

	private FrameLayout categoryLayout;

	private TextView list_date;
	private TextView list_count;
	private TextView list_page_total;
	private TextView list_page_month;
	private TextView list_currentMonth;

	private RecyclerView musicList;
	private ErrorView musicEmpty;

	private PinnedHeaderListView diaryList;
	private PinnedHeaderGridView gridView;

	CalendarLayout mCalendarLayout;
	CalendarView mCalendarView;
	private ViewPager calendarListPager;
	private TextView calendar_list_date;
	private TextView calendar_list_lunar;

	private ViewPager pPager;
	private TabLayout pTabLayout;
	private ImageView pAdd;
	private ImageView pNab;

	private ErrorView list_empty;
	private ErrorView dashboard_empty;

	private Animation animNFadeIn;
	private Animation animNFadeOut;

	private View front_layout;

	/**
	 * Holds the playlist position across a permission request with code 101.
	 */
	private int tempPosition = 0;

	private void findViews() {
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
		// The fields are numbered 01 to 04, but they map to menu_item_03, 04, 11 and 13.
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
		animRotate = AnimationUtils.loadAnimation(this, R.anim.rotate_around);
		animNFadeIn = AnimationUtils.loadAnimation(this, R.anim.n_fade_in);
		animNFadeOut = AnimationUtils.loadAnimation(this, R.anim.n_fade_out);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked, so each request code is expected to cover one
		// permission. Pairs of codes share one handler that receives the code itself.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == 11 || requestCode == 12) {
				Utils.openGallery(this, requestCode, 1);
			} else if (requestCode == 13 || requestCode == 14) {
				selectedSplashBgImage(requestCode);
			} else if (requestCode == 15 || requestCode == 16) {
				selectedProfileImage(requestCode);
			} else if (requestCode == 1001) {
				// Replays the click on the sync entry so the action that needed the permission
				// continues once it is granted.
				findViewById(R.id.nav_sync).performClick();
			} else if (requestCode == 1002) {
				safMusicFile();
			} else if (requestCode == 101) {
				// Reuses the playlist position saved in `tempPosition` before the permission was
				// requested.
				MusicPlaylistItemClick(tempPosition);
			}
		}
	}

	private void buttonColorFilter(ImageView v) {
		// SRC_IN keeps the icon's shape and alpha and replaces its colour with the theme tint:
		// tintColor on a light theme, tint_white otherwise.
		v.setColorFilter(ContextCompat.getColor(this, ThemeUtils.isLightTheme(this) ? R.color.tintColor : R.color.tint_white), PorterDuff.Mode.SRC_IN);
	}

	/**
	 * `color` is a colour resource id, resolved once for each view.
	 */
	private void buttonColorFilter(int color, ImageView... v) {
		for (ImageView img : v) {
			img.setColorFilter(ContextCompat.getColor(this, color), PorterDuff.Mode.SRC_IN);
		}
	}

	private void imageBackgroundResource(int res, ImageView... v) {
		for (ImageView img : v) {
			img.setBackgroundResource(res);
		}
	}

	/**
	 * Renames weather icon names that are no longer used to their replacements in stored data.
	 */
	private void updateReplaceWeatherIcon() {
		Utils.db.replaceWeatherIcon("ic_weather_unknown", "ic_weather_night");
		Utils.db.replaceWeatherIcon("ic_weather_calm", "ic_weather_windy");
	}

	/**
	 * Category id 1 is the fallback category. If it still uses the resource-name style image and
	 * colour, it is moved to category_16 with the hex colour that convertCategoryColor also uses
	 * as its default.
	 */
	private void updateUnClassifiedCategory() {
		Category category = Utils.db.getCategory(1L);
		if (category.getCategoryImage().equals("category_00") && category.getCategoryColor().equals("category_00c")) {
			category.setCategoryImage("category_16");
			category.setCategoryColor("#FFA227");
			Utils.db.updateCategory(category);
		}

		// If the stored default category id points to a row that no longer exists, the default
		// goes back to id 1.
		long defaultID = Utils.pref.getLong("default_categoryId", 1L);
		if (Utils.db.getCategory(defaultID) == null) {
			Utils.savePrefs("default_categoryId", 1L);
		}
	}

	/**
	 * Only colours that do not start with "#" are converted. Rows that were already converted are
	 * left alone, so running this again changes nothing.
	 */
	private void updateReplaceCategoryColor() {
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
	 * Maps a resource-style colour name to a hex string. category_00c and category_32c share one
	 * colour. Any unknown name gets #FFA227, so the result is never empty.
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

	/**
	 * A thumbnail is made only when the video exists and its .jpg is missing, so files that
	 * already exist are never overwritten and a rerun skips them.
	 */
	private void updateVideoImage() {
		// Create missing thumbnails for videos listed in the old format
		List<String> list = Utils.db.getAllVideoListOld();
		for (String name : list) {
			try {
				// The thumbnail name is the video name with ".mp4" replaced by ".jpg", stored in
				// the photo directory rather than the video directory.
				String imgName = name.replace(".mp4", ".jpg");
				String oldPath = PathUtils.DIRECTORY_PHOTO + imgName;
				File oldFile = new File(oldPath);

				String videoPath = PathUtils.DIRECTORY_VIDEO + name;
				File videoFile = new File(videoPath);
				if (videoFile.exists() && !oldFile.exists()) {
					// Thumbnails are 320dp wide, converted to pixels for the current screen
					// density.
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
		Bitmap bitmap;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			// The time argument is in microseconds, so this takes the frame nearest 15 seconds
			// into the video.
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
		try {
			// Scales the frame to `size` pixels wide and keeps the aspect ratio. A 1920x1080 frame
			// with size 640 becomes 640 x round(640/1920*1080) = 640x360. If no frame was
			// returned, `bitmap` is null and the resulting NullPointerException is turned into a
			// null result.
			return Bitmap.createScaledBitmap(bitmap, size, Math.round((float) size / (float) bitmap.getWidth() * (float) bitmap.getHeight()), true);
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Moves every Link row into the memo of cover id 5. This runs only while cover 5 does not
	 * exist yet, and creating it first means a second call skips the whole migration.
	 */
	private void updateReplaceLinkData() {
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
							// Each link is written as icon〔%〕name〔%〕address〔%〕memo, and links are
							// joined by 〔∵〕. Two links give
							// "i1〔%〕n1〔%〕a1〔%〕m1〔∵〕i2〔%〕n2〔%〕a2〔%〕m2".
							builder.append("〔%〕").append(l.getLinkName());
							builder.append("〔%〕").append(l.getLinkAddress());
							builder.append("〔%〕").append(l.getLinkMemo());

							i++;
							// `i` counts the links already written, so the separator goes only
							// between links and never after the last one.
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

					// The Link rows are deleted from last to first once the memo step has finished
					// or thrown.
					for (int i = list.size() - 1; i >= 0; i--) {
						Link link1 = list.get(i);
						Utils.db.deleteLink(link1);
					}
				}
			}
		}
	}

	private int color(int color) {
		return ContextCompat.getColor(this, color);
	}

	/**
	 * Creates category id 1 at position "0" only when the table is empty. Later lookups of id 1
	 * rely on that row being there.
	 */
	private void initCategoryData() {
		int count = Utils.db.getAllCategoryCount();
		if (count == 0) {
			Category category = new Category();
			category.setId(1);
			category.setCategoryName(getString(R.string.category_13));
			category.setCategoryAccount("");
			category.setCategoryImage("category_16");
			category.setCategoryColor("#FFA227");
			// The position is stored as a string.
			category.setCategoryPosition(String.valueOf(0));
			Utils.db.createCategory(category);
		}
	}

}
