package com.bridavik.popdiary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;
import com.bridavik.calendar.TimeUtils;
import com.bridavik.calendar.list.CalendarListPagerAdapter;
import com.bridavik.category.CategoryAdapter;
import com.bridavik.dialog.AdPopDialog;
import com.bridavik.dialog.InfoDialog;
import com.bridavik.dialog.MonthPicker;
import com.bridavik.diary.TagNAddActivity;
import com.bridavik.lib.audiovisualizer.visualizer.WaveVisualizer;
import com.bridavik.lib.calendarview.CalendarLayout;
import com.bridavik.lib.calendarview.CalendarView;
import com.bridavik.lib.calendarview.LunarCalendar;
import com.bridavik.lib.calendarview.LunarUtil;
import com.bridavik.list.DiaryAdapter;
import com.bridavik.list.GridAdapter;
import com.bridavik.musicplayer.MediaController;
import com.bridavik.musicplayer.MusicPlaylistAdapter;
import com.bridavik.musicplayer.MusicService;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.sync.SyncActivity;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import cn.jzvd.JZVideoPlayer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class POPdiary extends SyncActivity implements MediaController.MediaPlayerControl,
		MusicPlaylistAdapter.OnStartDragListener, CategoryAdapter.OnStartDragListener, CalendarView.OnCalendarSelectListener {

	public static Activity POPActivity;

	public DrawerLayout activityMain;

	public boolean isSplitMode = false;
	private boolean isStart = false;

	private boolean paused = false;
	private boolean menuOpen = false;
	private boolean isGridMode = false;
	private int modeCategory;
	private long pressTime;

	private RelativeLayout checked_toolbar;
	private ImageView floating_btn;

	// 캘린더
	boolean isCalClick;

	CalendarView mCalendarView;
	CalendarLayout mCalendarLayout;

	private MonthPicker mMonthPicker;
	private int mYear;
	private int mMonth;
	private ViewPager calendarListPager;
	private TextView calendar_list_date, calendar_list_lunar;

	private DiaryAdapter diaryAdapter;
	private GridAdapter gridAdapter;

	private CalendarListPagerAdapter calendarListPagerAdapter;

	//Music
	private Intent playIntent;
	private MusicService musicSrv;
	private boolean musicBound = false;

	private MediaController controller;
	private WaveVisualizer visualizer;

	private MusicPlaylistAdapter musicAdapter;

	private boolean isDarkTheme;

	public void updateCalendarStyle() {
		mCalendarView.setTextSize(Utils.getCalendarSchemeTextSize());
	}

	public void updateCalendarListPager() {
		if (calendarListPagerAdapter != null) {
			calendarListPagerAdapter.notifyDataSetChanged();
		}
	}

	public void setHoliday() {
		mCalendarView.setHoliday();
	}

	public void pagerSelected(int position) {
		// Pager changes caused by a calendar click are skipped, so the calendar is not scrolled
		// back in response to its own selection.
		if (isCalClick) return; // 클릭에 의한 뷰 변경은 핸들러로 동작하지 않는다.

		final Calendar calendarDay = TimeUtils.getDayForPosition(position);
		Handler handler = new Handler();
		// The scroll is posted 150 ms later rather than run inside the page change.
		handler.postDelayed(() -> {
			// java.util.Calendar months are zero-based, while the calendar view takes 1-based
			// months, hence the +1.
			mCalendarView.scrollToCalendar(calendarDay.get(Calendar.YEAR), calendarDay.get(Calendar.MONTH) + 1, calendarDay.get(Calendar.DAY_OF_MONTH));
		}, 150);

		if (!mCalendarView.isFullScreenCalendar()) {
			SetHolidayLunar(calendarDay.get(Calendar.YEAR), calendarDay.get(Calendar.MONTH) + 1, calendarDay.get(Calendar.DAY_OF_MONTH), calendar_list_lunar);
			SetDiffInDays(calendarDay.get(Calendar.YEAR), calendarDay.get(Calendar.MONTH) + 1, calendarDay.get(Calendar.DAY_OF_MONTH), calendar_list_date);
		}
	}

	public ArrayList<Sday> getSdays(int yy, int mm, int dd) {
		int[] lunar = LunarUtil.solarToLunar(yy, mm, dd);
		LunarCalendar.setSday();
		LunarCalendar.setLunarSday(lunar[1], lunar[2]);
		LunarCalendar.setSpecialDay(mm, dd);
		return LunarCalendar.getSDays();
	}


	public void ViewSplit() {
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
		com.bridavik.lib.calendarview.Calendar calendarDay = mCalendarView.getSelectedCalendar();
		calendarListPager.setCurrentItem(TimeUtils.getPositionForDay(calendarDay), false);

		SetHolidayLunar(calendarDay.getYear(), calendarDay.getMonth(), calendarDay.getDay(), calendar_list_lunar);
		SetDiffInDays(calendarDay.getYear(), calendarDay.getMonth(), calendarDay.getDay(), calendar_list_date);
	}

	public void setCalendarListPager(Calendar calendar) {
	    calendarListPager.setCurrentItem(TimeUtils.getPositionForDay(calendar), true);

		SetHolidayLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar_list_lunar);
		SetDiffInDays(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar_list_date);
	}

	public void SetHolidayLunar(int year, int month, int day, TextView view) {
		// The key is zero-padded, for example "2024-03-05". The label is the matching holiday
		// entry with that key removed.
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
				// Holiday, solar term and lunar date are joined with " / " in that order, and
				// empty parts are left out.
				if (!TextUtils.isEmpty(lunarLabel)) lunarLabel += " / " + solar;
				else lunarLabel = solar;
			}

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
	    String format = DateUtils.format(String.valueOf(year), String.valueOf(month), String.valueOf(day), true, true);

		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Month and day are not zero-padded here. The lenient "yyyy-MM-dd" parse still reads
		// "2024-3-5".
		String inputString1 = year + "-" + month + "-" + day;
		Date date1 = null;
		Date date2 = null;
		Calendar cal = Calendar.getInstance();

		try {
			date1 = sdFormat.parse(inputString1);
			// Formatting today and parsing it back drops the time of day, so both dates are
			// midnight and the difference is whole days.
			date2 = sdFormat.parse(sdFormat.format(cal.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long diff = date2.getTime() - date1.getTime();

		// Integer division by the milliseconds in a day (86,400,000). Example: a selected date of
		// 2024-3-1 with today 2024-3-4 gives 3, so time_13 shows 3. A future date gives a negative
		// count.
		int differentDays = (int) (diff / (24 * 60 * 60 * 1000));

		// Positive counts are past dates and negative counts are future ones. 1, 0 and -1 each get
		// their own wording, and larger values show the count as a positive number.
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
		ListItemClick(array, pos);
	}

	protected void UpdateDate() {
		// The picker's month is zero-based and mMonth is 1-based. The list is reloaded only when
		// the year or month actually changed.
		if (mMonth != mMonthPicker.selectedMonth + 1 || mYear != mMonthPicker.selectedYear) {
			mYear = mMonthPicker.selectedYear;
			mMonth = mMonthPicker.selectedMonth + 1;
			UpdateListByDate();
		}
	}

	/**
	 * The bitmap is recycled and then the drawable is cleared, so the view never draws a recycled
	 * bitmap.
	 */
	private void recycleBitmap(ImageView imgView) {
		Drawable bd = imgView.getDrawable();

		if (bd instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) bd).getBitmap();
			if (b != null)
				b.recycle();
		}
		imgView.setImageDrawable(null);
	}

	public void unSelection() {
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
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				backAction();
			}
		});
	}

	/**
	 * Back closes things in priority order: snackbar, drawer, open menu, then the selection or
	 * category edit mode of the current view. Exiting is the last step.
	 */
	public void backAction() {
		if (mSnackBar != null && mSnackBar.isShown()) {
			mSnackBar.dismiss();
		} else if (isOpenDrawer()) {
			activityMain.closeDrawer(GravityCompat.START);
		} else if (menuOpen) {
			upTopAnimation();
		} else {
			switch (Utils.currentView) {
				case 101:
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
		// A second back press within 2000 ms prunes storage and closes every activity in the task.
		// Otherwise a toast is shown and the timer restarts.
		if (System.currentTimeMillis() - pressTime < 2000) {
			cleanStorageFile();
			finishAffinity();
		} else {
			Utils.showToast(this, getString(R.string.diary_30));
			pressTime = System.currentTimeMillis();
		}
	}

	// 파일 저장공간 정리 --------------------------------------------------------------------------------------------------------------
	public void cleanStorageFile() {
		boolean syncState = Utils.pref.getBoolean("SYNC_STATUS", false);
		String saveTime = Utils.pref.getString("SAVE_TIME", "20141012200000");
		String syncTime = Utils.pref.getString("SYNC_TIME", "");

		// Pruning runs only when an account is set, sync is on, and the last save time equals the
		// last sync time. Indexes 0, 1 and 2 select the video, audio and file folders.
		if (mAccountName != null && syncState && saveTime.equals(syncTime))
			for (int i = 0; i < 3; i++) cleanStorageFile(i);

		removeCacheDir();
	}

	public void cleanStorageFile(int i) {
		long max;
		boolean isLimitStorageUsed;
		File storageDir;

		if (i == 0) {
			isLimitStorageUsed = Utils.pref.getBoolean("STORAGE_VIDEO", false);
			// The default limit is 209,715,200 bytes, which is 200 × 1024 × 1024 (200 MiB).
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

		// A negative limit turns pruning off, the same as the toggle being off.
		if (!isLimitStorageUsed || max < 0) return;

		if (storageDir.exists()) {
			if (getFolderSize(storageDir) > max) {

				File[] dirFiles = storageDir.listFiles((file, name) -> !name.equals(".nomedia"));

				// newest first, so deleting from the end removes the oldest files
				Arrays.sort(dirFiles, new Comparator() {
					public int compare(Object o1, Object o2) {
						return Long.compare(((File) o2).lastModified(), ((File) o1).lastModified());
					}
				});

				// Deletes from the oldest end and re-measures the folder after each deletion. It
				// stops as soon as the size is at or below the limit, so only as many files as
				// needed are removed.
				for (int j = dirFiles.length - 1; j >= 0; j--) {
					dirFiles[j].delete();
					if (getFolderSize(storageDir) <= max) return;
				}
			}
		}
	}

	public long getFolderSize(File dir) {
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
		try {
			PathUtils.cleanDirectory(new File(PathUtils.DIRECTORY_DOWNLOAD));
			PathUtils.cleanDirectory(new File(PathUtils.DIRECTORY_TEMP));
			PathUtils.cleanDirectory(getExternalCacheDir());
		} catch (Exception e) {
		}
	}
	//---------------------------------------------------------------------------------------------------------------------------

	public boolean showHideKeyboard(boolean bool) {
		View v = findViewById(android.R.id.content).getRootView();
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (bool) return imm.showSoftInput(v, 0);
		else return imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void ShowUpdate() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int version = packageInfo.versionCode;
			int rePOP = Utils.pref.getInt("version", 0);

			// A stored version of 0 means no earlier version was recorded, so fresh installs skip
			// every migration. Each block runs when the stored version is below its threshold, so
			// an old install runs several blocks in ascending order in one pass.
			if (rePOP > 0) {
				if (rePOP < 1005) {
					Cover cover = Utils.db.getCover(3L);
					if (cover != null) {
						cover.setCoverMemo_02(getString(R.string.profile_36));
						Utils.db.updateCover(cover);
					}
				}
				if (rePOP < 1039) {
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
					if (Utils.pref.contains("startWeek")) {
						final String startDay = Utils.pref.getString("startWeek", "Sunday");
						// Values match java.util.Calendar constants: SUNDAY is 1, MONDAY is 2,
						// SATURDAY is 7.
						if (startDay.equals("Saturday")) Utils.savePrefs("firstDayOfWeek", 7);
						else if (startDay.equals("Monday")) Utils.savePrefs("firstDayOfWeek", 2);
						else Utils.savePrefs("firstDayOfWeek", 1);
					}
					updateReplaceLinkData();
					updateVideoImage();
				}
				if (rePOP < 1114) {
					ArrayList<Diary> dateArray = Utils.db.getDiaryEmptyDate();
					if (!dateArray.isEmpty()){
						for (Diary diary : dateArray) {
							// Missing date parts get fixed defaults so every diary has a complete
							// year, month and day.
							if (TextUtils.isEmpty(diary.getYear())) diary.setYear("2022");
							if (TextUtils.isEmpty(diary.getMonth())) diary.setMonth("1");
							if (TextUtils.isEmpty(diary.getDay())) diary.setDay("1");
							Utils.db.updateDiary(diary);
						}
					}
				}
			}

			// The version is stored only after all migrations succeed. An exception skips this
			// line, so the migrations run again on the next call. The update note is shown only to
			// upgrading installs, never on first install.
			if (rePOP < version) {
				if (rePOP > 0) new InfoDialog(this, 1).show();
				Utils.savePrefs("version", version); // 업데이트 노트 선보였으므로 마지막 업데이트 버전을 저장한다.
			}
		} catch (Exception e) {
			showToastOnUiThread(getString(R.string.file_22));
		}
	}

	private void showAdPopDialog() {
		Configuration configuration = getResources().getConfiguration();
		Locale systemLocale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			systemLocale = configuration.getLocales().get(0);
		}  else {
			//noinspection deprecation
			systemLocale  = configuration.locale;
		}
		// The dialog appears only for a KR system locale when the package checked in available()
		// is not installed. Otherwise the adPOP2 flag is saved instead.
		if (systemLocale.getCountry().equals("KR") && !available()) new AdPopDialog(POPdiary.this).show();
		else Utils.savePrefs("adPOP2", true);
	}

	private boolean available() {
		boolean bool;
		PackageManager pm = getPackageManager();

		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which is
			// what the catch turns into false.
			pm.getPackageInfo("com.enex9.reviewz", 0);
			bool = true;
		} catch (PackageManager.NameNotFoundException e) {
			bool = false;
		}
		return bool;
	}

	private void startPage() {
		// After recreate() the view that was showing is restored and the flag is cleared. A normal
		// start uses the saved page preference instead.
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
		SharedPreferences saved = getSharedPreferences("savedState", 0);
		// A mode left in savedState reopens the editor with that mode.
		if (saved.contains("mode")) newDiaryIntent(saved.getInt("mode", 10));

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
				// The activity is recreated only when the system dark setting differs from the one
				// in use. Playback is paused first, and isReStart is set so startPage() restores
				// the current view.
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
			Utils.lockState = false;
			Utils.callActivity = false;
		} else {
			boolean isAppLockUsed = Utils.pref.getBoolean("LOGINCHECKBOX", false);
			boolean isLoginWhenBoot = Utils.pref.getBoolean("LOGINCHECKONE", false);
			String savedPw = Utils.pref.getString("RESULT_PASSWORD", "");

			// With "lock only at boot" set, the lock is shown only before the first start has
			// completed.
			if (isAppLockUsed && !(isLoginWhenBoot && isStart)) {
				if (Utils.lockState) {
					// The lock screen opens only when the stored password has the expected length.
					if (savedPw.length() == Utils.PASSWORD_LENGTH) {
						Intent intent = new Intent(POPdiary.this, LoginActivity.class);
						intent.putExtra("password", savedPw);
						intent.putExtra("btn_mode", 2);

						startActivity(intent);
						// The first lock screen opens without the slide animation and marks the
						// activity as started.
						if (isStart) overridePendingTransition(R.anim.slide_up_pager, R.anim.hold);
						else isStart = true;
					}
				} else {
					// The first resume without the lock flag only arms it, so the next resume
					// shows the lock.
					Utils.lockState = true;
				}
			}
		}

		// The shared-diary flag is consumed once: the view is refreshed and the flag cleared.
		if (Utils.pref.getBoolean("SHARED_DIARY", false)) {
			needUpdateTrue();
			UpdateView();
			Utils.savePrefs("SHARED_DIARY", false);
		}

		// The media controller is rebuilt only after a real pause.
		if (paused) {
			setController();
			paused = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;

		Utils.lockState = true;

		JZVideoPlayer.goOnPlayOnPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving for this app's own activity does not trigger the database and music save.
		if (!Utils.callActivity) {
			saveDatabase();
			saveBgm();
		}
	}

	private void saveBgm() {
		if (musicSrv != null && musicBound) Utils.savePrefs("bgm_songID", (int)musicSrv.getSongId());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopService(playIntent);
		musicSrv = null;
		if (visualizer != null) visualizer.release();

		// Clears the static reference so it does not point at a destroyed activity.
		POPActivity = null;
	}

}
