package com.bridavik.popdiary;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.bridavik.calendar.TimeUtils;
import com.bridavik.calendar.list.CalendarListPagerAdapter;
import com.bridavik.calendar.list.CardPagerDialog;
import com.bridavik.category.CategoryAdapter;
import com.bridavik.dialog.MonthPicker;
import com.bridavik.diary.TagNAddActivity;
import com.bridavik.lib.calendarview.CalendarView;
import com.bridavik.list.pinnedheader.PinnedHeaderGridView;
import com.bridavik.list.pinnedheader.PinnedHeaderListView;
import com.bridavik.musicplayer.MediaController;
import com.bridavik.musicplayer.MusicPlaylistAdapter;
import com.bridavik.photo.PhotoFullScreenActivity;
import com.bridavik.profile.ProfileAvatarFragment;
import com.bridavik.profile.ProfileSdayFragment;
import com.bridavik.settings.AppearSplashBg;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.sync.NetworkUtils;
import com.bridavik.sync.SyncActivity;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.Utils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class POPdiary extends SyncActivity implements MediaController.MediaPlayerControl, MusicPlaylistAdapter.OnStartDragListener, CategoryAdapter.OnStartDragListener, CalendarView.OnCalendarSelectListener {

    private String account;
    private Animation animNFadeIn;
    private Animation animNFadeOut;
    private ViewPager calendarListPager;
    private CalendarListPagerAdapter calendarListPagerAdapter;
    private TextView calendarMonth;
    private TextView calendarYear;
    private CardPagerDialog cardPagerDialog;
    private MediaController controller;
    private TextView current_day;
    private PinnedHeaderListView diaryList;
    private ImageView floating_btn;
    private PinnedHeaderGridView gridView;
    boolean isCalClick;
    CalendarView mCalendarView;
    private int mDay;
    private int mMonth;
    private int mYear;
    private String name;
    private EditText navAccount;
    private ImageView navAvatarS;
    private ImageView navBgS;
    private ImageView navMenu;
    private EditText navName;
    private ViewPager pPager;
    private String photograph_11;
    private String photograph_12;
    private Cover mCover = new Cover();
    private SparseArray<Fragment> pFrags = new SparseArray<>();

    public boolean isSplitMode = false;
    private boolean isGridMode = false;
    private boolean isGridVideo = false;


    private TextView calendar_list_date, calendar_list_lunar;

    private LinearLayout nav_calendar_child;
    private LinearLayout nav_list_child;
    private LinearLayout nav_video_child;
    private LinearLayout nav_profile_child;


    private MonthPicker mMonthPicker;
    /**
     * Confirms the month picker: applies the chosen date with UpdateDate(), then closes the
     * picker.
     */
    private View.OnClickListener setDateClickListener = new View.OnClickListener() {// 날짜버튼 클릭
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


    public void navigationItemClick2(View view) {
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
                // When the media controller is not showing, the tap is forwarded to the
                // nav_bgm_icon view.
                if (controller.isShowing()) { controller.pauseButtonPerformClick(); } else { findViewById(R.id.nav_bgm_icon).performClick(); }
                break;
        }
    }

    public void applicationItemClick(View view) {
        if (!Utils.clickInterval()) { return; }

        switch (view.getId()) {
            case R.id.floating_btn:
                // When Utils.currentView is 102, the new diary is dated to the day selected in the
                // calendar.
                if (Utils.currentView == 102)
                    calendarNewDiary(mYear, mMonth, mDay);
                else
                    newDiaryIntent(0);
                break;

            case R.id.nav_sync:
                if (PermissionUtils.checkAccountPermission(this, 1001)) {
                    // No new sync starts while syncStatus is "sync". The method syncs when a
                    // service and account exist, otherwise initialises the service, and otherwise
                    // asks for Play services.
                    if (!NetworkUtils.syncStatus.equals("sync")) {
                        mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);

                        if (mService != null && mAccountName != null)   syncDiaryGDrive(1);
                        else if (isInstalledGooglePlayService())        initService(1);
                        else                                            installPlayService(this);
                    }
                }
                break;

            case R.id.nav_calendar_dropdown:
                // The selected state of the dropdown view doubles as its expanded flag and drives
                // the child list's visibility.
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
                // The month stays in 1..12 and the year follows it: stepping back from January
                // 2024 gives December 2023.
                if (mMonth <= 1) {
                    mMonth = 12;
                    mYear--;
                } else { --mMonth; }
                UpdateListByDate();
                break;
            case R.id.list_next_month:
                // Stepping forward from December (12) wraps to January of the next year.
                if (mMonth > 11) {
                    mMonth = 1;
                    mYear++;
                } else { ++mMonth; }
                UpdateListByDate();
                break;
            case R.id.list_current_month:
                mMonthPicker = new MonthPicker(this, mYear, mMonth, cancelDateClickListener, setDateClickListener, 2);
                mMonthPicker.show();
                break;


            case R.id.nav_avatar_fg:
                ArrayList<String> photo_array = new ArrayList<>();
                ArrayList<String> title_array = new ArrayList<>();
                ArrayList<String> date_array = new ArrayList<>();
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
                // While the avatar picker is visible the menu button acts as "save". It leaves
                // edit mode and writes the profile cover, which always has id 1.
                if (navAvatarS.getVisibility() == View.VISIBLE) {
                    boolean saveStatus = false;

                    name = navName.getText().toString();
                    account = navAccount.getText().toString();
                    mCover = Utils.db.getCover(1L);
                    if (mCover != null) {
                        // An empty newly picked photo keeps the stored one, so leaving edit mode
                        // without choosing an image does not clear it.
                        if (TextUtils.isEmpty(photograph_11)) photograph_11 = mCover.getCoverAvatar();
                        if (TextUtils.isEmpty(photograph_12)) photograph_12 = mCover.getCoverBackground();

                        // saveStatus true means nothing changed. The database write and the photo
                        // backup run only when at least one field differs.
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
                // pFrags is indexed by pager position. A fragment not yet registered is null, and
                // then the tap does nothing.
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
        if (PermissionUtils.checkImagePermission(this, position)) {
            // The gallery is opened from the AppearSplashBg screen held in its static context, and
            // only after the image permission check passes.
            Utils.openGallery((AppearSplashBg) AppearSplashBg.context, position, 1);
        }
    }

    public void SetImage_splashBg(int requestCode, Intent data, int index) {
        // The photo directory is created before any image file path is produced.
        PathUtils.createDirectory(PathUtils.DIRECTORY_PHOTO);
        String filePath;
        ArrayList<Uri> mUris = new ArrayList<>();

        switch (requestCode) {
            case 9214:
                // A null ClipData means a single pick delivered via getData(). With a multi-pick,
                // only the first URI is used below.
                ClipData clipData = data.getClipData();
                if (clipData == null) {
                    mUris.add(data.getData());
                } else {
                    for (int i = 0; i < clipData.getItemCount(); i++)    mUris.add(clipData.getItemAt(i).getUri());
                }
                filePath = NewImageFile(mUris.get(0),"_1");
                // Only indexes 13 and 14 assign the new file. For any other index the file is
                // created but not applied.
                if(index == 13) ((AppearSplashBg) AppearSplashBg.context).SetImage_13(filePath);
                else if(index == 14)    ((AppearSplashBg) AppearSplashBg.context).SetImage_14(filePath);
                break;

            case 9226:
                Uri returnUri = data.getData();
                // Google Photos and Picasa URIs are first turned into a local image URI through
                // PathUtils.GoogleImageFile.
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
                // An empty selection leaves both splash images unchanged.
                if (!list.isEmpty()) {
                    filePath = NewImageFile(list.get(0),"_1");
                    if(index == 13) ((AppearSplashBg) AppearSplashBg.context).SetImage_13(filePath);
                    else if(index == 14)  ((AppearSplashBg) AppearSplashBg.context).SetImage_14(filePath);
                }
                break;
        }
    }


    public void calendarNewDiary(int calendarYear, int calendarMonth, int calendarDay) {
        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 4);
        intent.putExtra("s_year", calendarYear);
        // mMonth is 1-based, while both the extra and java.util.Calendar expect a 0-based month.
        // For example, March is 3 here and 2 in the intent.
        intent.putExtra("s_month", (calendarMonth - 1));
        intent.putExtra("s_day", calendarDay);

        Calendar calendar = new GregorianCalendar();
        calendar.set(calendarYear,calendarMonth-1,calendarDay);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        intent.putExtra("s_week", dayOfWeek);
        Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
    }

    /**
     * Exactly one of the list and the grid is visible at any time.
     */
    private void ListVisiblility() {
        if (isGridMode) { diaryList.setVisibility(View.GONE); gridView.setVisibility(View.VISIBLE); }
        else { diaryList.setVisibility(View.VISIBLE); gridView.setVisibility(View.GONE); }
    }


    public void initCalendarProject() {
        mCalendarView.setOnCalendarSelectListener(this);
        mYear = mCalendarView.getCurYear();
        mMonth = mCalendarView.getCurMonth();
        mDay = mCalendarView.getCurDay();
        calendarYear.setText(String.valueOf(mYear));
        calendarMonth.setText(DateUtils.format5(String.valueOf(mMonth)));
        // Outside Korean and Japanese, the MMM date formats get a smaller 22dp month label.
        if (!Utils.language.equals("ko") && !Utils.language.equals("ja") && (Utils.dateFormat.equals("ddMMMyy") || Utils.dateFormat.equals("MMMddyy")))
            calendarMonth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);

        current_day.setText(String.valueOf(mCalendarView.getCurDay()));

        setWeek();
        initCalendarAllScheme();
        setupCalendarListPager(mCalendarView.getSelectedCalendar());
        // Split mode is on only when the "selectedCalendar" preference is exactly "splitView".
        isSplitMode = Utils.pref.getString("selectedCalendar", "calendarView").equals("splitView") ? true : false;
    }

    public void setWeek() {
        // The stored preference is 1-based, so a stored 2 becomes 1 (Monday) and 7 becomes 6
        // (Saturday). The default 1 and any other value start the week on Sunday.
        int _WEEK =  Utils.pref.getInt("firstDayOfWeek", 1) - 1;
        if (_WEEK == 1) mCalendarView.setWeekStarWithMon();
        else if (_WEEK == 6) mCalendarView.setWeekStarWithSat();
        else mCalendarView.setWeekStarWithSun();
    }

    
    public void initCalendarAllScheme() {
        ArrayList<String> arrayList = Utils.db.readCalendarEvent();

        Map<String, com.bridavik.lib.calendarview.Calendar> schemes = new HashMap<>();

        int calBgMode = Utils.pref.getInt("calendarItemBgType", 4);

        for (String str : arrayList) {
            // Fields are split on "―". Index 0-2 is year, month (1-12) and day; 3 is the label; 4
            // is the scheme text; 5 and 8 feed the background colours; 7 is a colour string; 9 is
            // the diary id for the emotion lookup.
            String[] arr = str.split("―");
            int iYear = Integer.parseInt(arr[0]);
            int iMonth = Integer.parseInt(arr[1]);
            int iDay = Integer.parseInt(arr[2]);

            int bgColor = 0;
            // Mode 2 colours the cell from field 5 and mode 3 from field 8. The default mode 4 and
            // any other value leave no background colour (0).
            if (calBgMode == 2)      bgColor = Utils.getBgColor(this, arr[5]);
            else if (calBgMode == 3)       bgColor = Utils.getStarColor(this, arr[8]);


            String dayWeather = "";
            // Field 9 is parsed as the diary id. dayWeather stays empty when emotions are disabled
            // or the diary has none; otherwise it is "icon:color".
            if (!Utils.isDisableEmotion && Utils.pref.getBoolean("calendarEmotion", false)){
                Emotion emotion = Utils.db.getDiaryEmotion(Long.parseLong(arr[9]));
                if (emotion != null)    dayWeather = emotion.getEmotionIcon() + ":" + emotion.getEmotionColor();
            }
            

            String key = "" + iYear + Utils.doubleString(iMonth) + Utils.doubleString(iDay);
            com.bridavik.lib.calendarview.Calendar calendar;
            int colorTag = 0;
            // A colour string that Color.parseColor rejects is swallowed here and the tag colour
            // stays 0, so one bad row does not stop the whole month from loading.
            try { colorTag = Color.parseColor(arr[7]); } catch (Exception e) {}

            String name = arr[3];
            if (schemes.containsKey(key)) {
                calendar = schemes.get(key);
                calendar.addScheme(colorTag, bgColor, name, dayWeather);
            } else {
                calendar = getSchemeCalendar(iYear, iMonth, iDay, colorTag, bgColor, arr[4], name, dayWeather);
            }
            // Entries are stored under calendar.toString(), but lookups above use the year +
            // doubleString(month) + doubleString(day) key. Several events on one day merge into
            // one Calendar only while these two strings match; otherwise each event gets its own
            // entry.
            schemes.put(calendar.toString(), calendar);
        }
        mCalendarView.setSchemeDate(schemes);
    }


    public void updateCalendarDayScheme() {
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

            String name = arr[3];
            if (schemes.containsKey(key)) {
                calendar = schemes.get(key);
                // Here Color.parseColor is not wrapped as in initCalendarAllScheme, so an
                // unparsable colour string throws IllegalArgumentException out of this method.
                calendar.addScheme(Color.parseColor(arr[7]), bgColor, name, dayWeather);
            } else {
                calendar = getSchemeCalendar(iYear, iMonth, iDay, Color.parseColor(arr[7]), bgColor, arr[4], name, dayWeather);
            }
            schemes.put(calendar.toString(), calendar);
        }
        // addSchemeDate only adds or replaces. When the day has no events left, its old marker has
        // to be removed explicitly, or the calendar keeps showing a deleted entry.
        if (!arrayList.isEmpty()) { mCalendarView.addSchemeDate(schemes); }
        else {
            com.bridavik.lib.calendarview.Calendar calendar = new com.bridavik.lib.calendarview.Calendar();
            calendar.set(mYear, mMonth, mDay);
            mCalendarView.removeSchemeDate(calendar);
        }
    }


    /**
     * The event colour serves both as the day's scheme colour and as the colour of its first
     * scheme entry; emotionColor becomes the scheme text.
     */
    private com.bridavik.lib.calendarview.Calendar getSchemeCalendar(int year, int month, int day, int color, int bgColor, String emotionColor, String exp, String weather) {
        com.bridavik.lib.calendarview.Calendar calendar = new com.bridavik.lib.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(emotionColor);
        calendar.addScheme(color, bgColor, exp, weather);
        return calendar;
    }


    @Override
    public void onCalendarSelect(com.bridavik.lib.calendarview.Calendar calendar, boolean isClick) {
        mYear = calendar.getYear();
        mMonth = calendar.getMonth();
        mDay = calendar.getDay();

        // isCalClick is true only while a tap is being handled, so code reached from the pager or
        // dialog during this block can tell a user tap from a programmatic selection.
        if (isClick) {
            isCalClick = true;
            // In full-screen mode the day opens as a card dialog. The floating button is hidden
            // while the dialog shows and faded back in on dismiss, and only if it is not already
            // visible.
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
                // The pager jumps without animation so it does not scroll through every page
                // between the old and new day.
                calendarListPager.setCurrentItem(TimeUtils.getPositionForDay(calendar), false);
                SetHolidayLunar(calendar.getYear(), calendar.getMonth(), calendar.getDay(), calendar_list_lunar);
                SetDiffInDays(calendar.getYear(), calendar.getMonth(), calendar.getDay(), calendar_list_date);
            }
            isCalClick = false;
        }
        calendarYear.setText(String.valueOf(calendar.getYear()));
        calendarMonth.setText(DateUtils.format5(String.valueOf(calendar.getMonth())));
    }


    @Override
    public void onCalendarOutOfRange(com.bridavik.lib.calendarview.Calendar calendar) {
        Utils.showToast(this, String.format("%s : OutOfRange", calendar));
    }

    public void setupCalendarListPager(com.bridavik.lib.calendarview.Calendar calendar) {
        calendarListPagerAdapter = new CalendarListPagerAdapter(this, calendar);
        calendarListPager.setAdapter(calendarListPagerAdapter);
        // Each call adds another page-change listener and never removes the earlier ones. Repeated
        // calls leave older adapters listening too.
        calendarListPager.addOnPageChangeListener(calendarListPagerAdapter);
        calendarListPager.setCurrentItem(TimeUtils.getPositionForDay(calendar), false);

        SetHolidayLunar(calendar.getYear(), calendar.getMonth(), calendar.getDay(), calendar_list_lunar);
        SetDiffInDays(calendar.getYear(), calendar.getMonth(), calendar.getDay(), calendar_list_date);
    }

    /**
     * True only while a card dialog exists and is on screen.
     */
    private boolean isShowCardPager() { return cardPagerDialog != null && cardPagerDialog.isShowing(); }

    public void updateCalendarView() { mCalendarView.updateView(); }

}
