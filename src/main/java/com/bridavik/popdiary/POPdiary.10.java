package com.bridavik.popdiary;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;
import com.bumptech.glide.Glide;
import com.bridavik.alarm.SdayAlarmReceiver;
import com.bridavik.category.CategoryAdapter;
import com.bridavik.dialog.PopupWindows;
import com.bridavik.lib.calendarview.CalendarView;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.lib.indicatorseekbar.IndicatorSeekBar;
import com.bridavik.lib.indicatorseekbar.OnSeekChangeListener;
import com.bridavik.lib.indicatorseekbar.SeekParams;
import com.bridavik.list.pinnedheader.PinnedHeaderSearchView;
import com.bridavik.musicplayer.MediaController;
import com.bridavik.musicplayer.MusicPlaylistAdapter;
import com.bridavik.profile.DashboardActivity;
import com.bridavik.profile.DashboardAdapter;
import com.bridavik.profile.ProfileAvatarFragment;
import com.bridavik.profile.ProfileSdayFragment;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.sync.SyncActivity;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class POPdiary extends SyncActivity implements MediaController.MediaPlayerControl, CategoryAdapter.OnStartDragListener, MusicPlaylistAdapter.OnStartDragListener, CalendarView.OnCalendarSelectListener {

    /**
     * Maps pager position to fragment. Position 0 holds the ProfileAvatarFragment and 1 the
     * ProfileSdayFragment, and every cast below depends on that.
     */
    private SparseArray<Fragment> pFrags = new SparseArray<>();

    private boolean isToolbarVisible;
    private boolean isNeedUpdateProfile = false;
    private Cover mCover = new Cover();
    private ProfilePagerAdapter pAdapter;
    private ViewPager pPager;
    private TabLayout pTabLayout;
    private ImageView pNab;
    private ImageView pAdd;

    private ImageView navMenu;
    private CircleImageView navAvatar;
    private ImageView navAvatarS;
    private FrameLayout navAvatarFg;
    private ImageView navBg;
    private ImageView navBgS;
    private EditText navName;
    private EditText navAccount;

    private ArrayList<Diary> sDiaryArry = new ArrayList<>();
    private PinnedHeaderSearchView dashboardList;
    private DashboardAdapter dashboardAdapter;
    private ErrorView dashboard_empty;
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
        // Returns 0 for the audio session id.
        return 0;
    }
    @Override
    public int getBufferPercentage() {
        // Returns 0 for the buffer percentage.
        return 0;
    }

    private void initEmotionData() {
        // Seeds the table only when it has no rows. A partly filled table is not topped up.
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

            // The three arrays are indexed in parallel and must all have 28 entries. A shorter
            // name or colour array throws. Colour names may repeat across emotions.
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
        // Modes 5, 6 and 16 use row2, modes 8 to 12 use row4, mode 15 uses row3, and every other
        // mode uses the default row.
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

        // A new adapter is built on each call over the shared sDiaryArry. That list also drives
        // the empty check.
        dashboardAdapter = new DashboardAdapter(this, itemLayout, Glide.with(this), sDiaryArry, dsMode, letter);
        // The pinned header source is set before the adapter is attached in SetDashboardList.
        dashboardList.setPinnedHeaderInterface(dashboardAdapter);
        SetDashboardList();
    }

    public void SetDashboardList() {
        dashboardList.setAdapter(dashboardAdapter);
        emptyDashboardList();
    }

    private void emptyDashboardList() {
        //顯示或是關閉emptyView
        boolean isEmpty = sDiaryArry.isEmpty();
        // An empty sDiaryArry shows the error view and hides the list. Otherwise the reverse.
        dashboard_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        dashboardList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void InitProfileView() {
        // Builds the profile pager only once. Later calls return while pAdapter is set.
        if (pAdapter != null) {
            return;
        }

        setupProfileViewPager();

        setupProfileTabLayout();
    }

    private void setupProfileViewPager() {
        pAdapter = new ProfilePagerAdapter(getSupportFragmentManager());
        // The avatar page is built for the current calendar year.
        pAdapter.addFragment(ProfileAvatarFragment.newInstance(Calendar.getInstance().get(Calendar.YEAR)), 0);
        pAdapter.addFragment(new ProfileSdayFragment(), 1);
        pPager.setAdapter(pAdapter);
        // The listener is added before setCurrentItem. A start on page 1 then fires onPageSelected
        // and tints the tabs. A start on page 0 changes nothing, so setupProfileTabLayout does the
        // tinting.
        pPager.addOnPageChangeListener(pAdapter);
        // "anniversary" opens the Sday page. Any other value, including the "dashboard" default,
        // opens the avatar page.
        boolean isSdayProfile = "anniversary".equals(Utils.pref.getString("selectedProfile", "dashboard"));
        pPager.setCurrentItem(isSdayProfile ? 1 : 0, false);
    }

    private void setupProfileTabLayout() {
        // Must run after setupProfileViewPager. getTabAt(0) and getTabAt(1) assume the adapter
        // already has both pages.
        pTabLayout.setupWithViewPager(pPager);
        pTabLayout.getTabAt(0).setIcon(R.drawable.ic_profile_avatar_s);
        pTabLayout.getTabAt(1).setIcon(R.drawable.ic_profile_sday_s);
        // Only the light theme is tinted here. Page 0 always gets white, unlike onPageSelected,
        // which also checks toolbar visibility.
        if (ThemeUtils.isLightTheme(this)) {
            if (pPager.getCurrentItem() == 0) {
                setTabLayoutIconTint(0, R.color.tint_white);
            } else {
                setTabLayoutIconTint(1, R.color.tintColor);
            }
        }
    }

    public void UpdateProfile() {
        // No-op until InitProfileView has built the pager.
        if (pAdapter == null) {
            return;
        }

        ProfileSdayFragment sdayFragment = (ProfileSdayFragment) pFrags.get(1);
        // The Sday list is cleared only if its fragment is attached.
        if (sdayFragment != null && sdayFragment.isAdded()) {
            sdayFragment.ClearProfileSady();
        }
        pAdapter.notifyDataSetChanged();
        // setupWithViewPager rebuilds the tabs when the adapter changes, which drops the tab
        // icons. This call sets the icons and tint again afterwards.
        setupProfileTabLayout();
    }

    private void UpdateProfileDashboard() {
        //Profile Dashboard更新
        ProfileAvatarFragment avatarFragment = (ProfileAvatarFragment) pFrags.get(0);
        if (avatarFragment != null && avatarFragment.isAdded()) {
            avatarFragment.UpdateDashboardData();
        }
        // The flag is cleared even when the avatar fragment is not attached, so that pending
        // update is not retried.
        isNeedUpdateProfile = false;
    }

    public void selectedProfileImage(final int type) {
        if (PermissionUtils.checkImagePermission(this, type)) {
            //開啟相簿
            Utils.openGallery(this, type, 1);
        }
    }

    private void SetImage_profile(int type, String img) {
        // pFrags holds the instance created in addFragment. These forwarders check only for null,
        // not isAdded.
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
        // The id identifies the alarm. CancelSdayReminder must get the same id to remove it.
        am.setAlarm(getApplicationContext(), calendar, id);
    }

    public void CancelSdayReminder(int id) {
        //取消提醒設定
        SdayAlarmReceiver am = new SdayAlarmReceiver();
        am.cancelAlarm(getApplicationContext(), id);
    }

    public void setToolbarVisibility(boolean isToolbarVisible) {
        this.isToolbarVisible = isToolbarVisible;
    }

    public void setTabLayoutIconTint(int position, int resource) {
        //TabLayout ICON顏色改變
        try {
            int tint = ContextCompat.getColor(this, resource);
            // Assumes exactly two tabs, each with an icon. A missing tab or icon stops the tinting
            // at that point, and the rest is skipped silently by the catch below.
            for (int i = 0; i < 2; i++) {
                pTabLayout.getTabAt(i).getIcon().setColorFilter(tint, PorterDuff.Mode.SRC_IN);
            }

            pTabLayout.setSelectedTabIndicatorColor(tint);
            pTabLayout.getTabAt(position).select();

            // Tints the add and nav buttons with the same colour as the tabs.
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
        intent.putExtra("mode", mode);
        intent.putExtra("title", title);
        intent.putExtra("count", count);
        intent.putExtra("iconId", iconId);
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        // Opened for a result with request code 9001.
        Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
    }

    private class MenuPopupWindow extends PopupWindows implements View.OnClickListener {

        private CheckBox coverCheckBox;
        private TextView coverNoAvatar;
        private TextView coverNoBg;
        public int coverBlur;

        public MenuPopupWindow(View anchor) {
            super(anchor);
        }

        @Override
        protected void onCreate() {
            Context context = anchor.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.cover_menu, null);

            final IndicatorSeekBar bar_blur = menuView.findViewById(R.id.blur_seekBar);
            // Blur defaults to 40 when no value is saved.
            bar_blur.setProgress(Utils.pref.getInt("coverBlur", 40));
            bar_blur.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                    // The blur is applied live while dragging but saved only on release in
                    // onStopTrackingTouch.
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

            // The cover is always row 1. If it is missing, both "no" buttons keep their layout
            // state.
            mCover = Utils.db.getCover(1L);
            if (mCover != null) {
                int nColor = ContextCompat.getColor(context, R.color.black_01);
                // An empty path means no image is set, so the matching clear button is greyed out
                // and disabled.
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
                    // Gallery type 11 picks the avatar image.
                    navAvatarS.setOnClickListener(view -> {
                        //點選選擇大頭貼圖片
                        if (PermissionUtils.checkImagePermission(POPdiary.this, 11)) {
                            Utils.openGallery(POPdiary.this, 11, 1);
                        }
                    });

                    navBgS.setVisibility(View.VISIBLE);
                    // Gallery type 12 picks the background image.
                    navBgS.setOnClickListener(view -> {
                        //點選選擇背景圖片
                        if (PermissionUtils.checkImagePermission(POPdiary.this, 12)) {
                            Utils.openGallery(POPdiary.this, 12, 1);
                        }
                    });

                    navName.setEnabled(true);
                    navName.requestFocus();
                    // Places the cursor after the existing name.
                    navName.setSelection(navName.length());
                    navName.setBackgroundResource(R.drawable.rectangle_edit_bg);
                    navAccount.setEnabled(true);
                    navAccount.setBackgroundResource(R.drawable.rectangle_edit_bg);
                    // Switches the menu button to the save icon while editing.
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
                    // Re-reads the cover so the update writes the latest row. The file is deleted
                    // before the path is cleared.
                    mCover = Utils.db.getCover(1L);
                    if (mCover != null) {
                        if (!TextUtils.isEmpty(mCover.getCoverAvatar())) {
                            String cover = mCover.getCoverAvatar();
                            PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + cover);
                        }
                        mCover.setCoverAvatar("");
                        Utils.db.updateCover(mCover);
                        // Runs only when the cover row exists.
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
                            // The background has a photo file and a thumbnail, and both are
                            // removed. The avatar removes only the photo.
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

    private class ProfilePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private List<Fragment> mFragmentList = new ArrayList<>();

        private ProfilePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public void onPageSelected(int position) {
            // In the light theme, page 0 uses the dark tint only while the toolbar is visible and
            // white otherwise. Page 1 follows the theme alone.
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
            // Reports every page as changed, so notifyDataSetChanged in UpdateProfile rebuilds all
            // pages instead of keeping the existing ones.
            return POSITION_NONE;
        }

        private void addFragment(Fragment fragment, int position) {
            // List order sets the pager index. The position argument only keys pFrags, so it must
            // match the order of the calls.
            mFragmentList.add(fragment);
            pFrags.put(position, fragment);
        }
    }
}
