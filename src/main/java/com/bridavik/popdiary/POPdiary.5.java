package com.bridavik.popdiary;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.bridavik.calendar.list.CardPagerDialog;
import com.bridavik.category.CategoryAdapter;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.lib.calendarview.CalendarView;
import com.bridavik.list.DiaryAdapter;
import com.bridavik.list.GridAdapter;
import com.bridavik.musicplayer.MediaController;
import com.bridavik.musicplayer.MusicPlaylistAdapter;
import com.bridavik.musicplayer.Song;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.sync.SyncActivity;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class POPdiary extends SyncActivity implements MediaController.MediaPlayerControl,
        MusicPlaylistAdapter.OnStartDragListener, CategoryAdapter.OnStartDragListener, CalendarView.OnCalendarSelectListener {

    private ImageView tabLeftInd;
    private TextView tabLeftTxt;
    private ImageView tabRightInd;
    private TextView tabRightTxt;
    private RecyclerView categoryList;
    private FrameLayout include_layout;
    private RelativeLayout main_layout;
    private View front_layout;
    private View tab_menuView;
    private RelativeLayout tabCenter;
    private LinearLayout menuLayout;
    private LinearLayout tabLayout;
    private ImageView menuItem_01;
    private ImageView menuItem_02;
    private ImageView menuItem_03;
    private ImageView menuItem_04;

    private CategoryAdapter categoryAdapter;
    private DiaryAdapter diaryAdapter;
    private MusicPlaylistAdapter musicAdapter;
    private GridAdapter gridAdapter;

    CalendarView mCalendarView;
    private CardPagerDialog cardPagerDialog;
    private boolean isMonthly;
    private int mYear;
    private int mMonth;

    private ArrayList<Category> categoryArray = new ArrayList<Category>();
    private ArrayList<Diary> diaryArray = new ArrayList<Diary>();
    public boolean isSplitMode = false;

    private ArrayList<Song> songArray = new ArrayList<Song>();

    private boolean menuOpen = false;
    private int modeCategory;
    private int upTopNo = 0;
    /**
     * Read once when the activity is created, so later changes to Utils.isReverseOrder are not
     * picked up here.
     */
    private boolean isReverseList = Utils.isReverseOrder;
    private boolean isGridMode = false;

    public boolean isUpdateDate = false;

    private boolean isNeedUpdateProfile = false;
    private boolean isNeedUpdateCategory = false;
    private boolean isNeedUpdateList = false;
    private boolean isNeedUpdateChildList = false;
    private boolean isNeedUpdateCalendar = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A full view refresh also starts a diary backup. Otherwise only a category, emotion
            // or tag change starts the smaller DB backup.
            case 9001:
                if ((resultCode == RESULT_OK) && (data != null)) {
                    boolean isUpdateView = data.getBooleanExtra("isUpdateView", false);
                    isUpdateDate = data.getBooleanExtra("isUpdateDate", false);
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
                if ((resultCode == RESULT_OK) && (data != null)) {
                    String categoryName = data.getStringExtra("category_name");
                    String categoryAccount = data.getStringExtra("category_account");
                    String categoryImage = data.getStringExtra("category_image");
                    String categoryColor = data.getStringExtra("category_color");
                    // A non-null Utils.mCategory means an edit of that category. It is cleared
                    // afterwards so the next result from this request creates a new one.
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
                        // The new category takes the current count as its position, so it sorts
                        // last. That is why the list then scrolls to the final item.
                        category.setCategoryPosition(String.valueOf(categoryArray.size()));
                        Utils.db.createCategory(category);
                        Utils.showToast(this, getString(R.string.category_16));
                        UpdateCategory();
                        categoryList.smoothScrollToPosition(categoryAdapter.getItemCount() - 1);
                    }
                    saveTime_launchBackupDB();
                }
                break;
            case 9007:
                if ((resultCode == RESULT_OK) && (data != null)) {
                    final int selectedYear = data.getIntExtra("selectedYear", Calendar.getInstance().get(Calendar.YEAR));
                    final int selectedMonth = data.getIntExtra("selectedMonth", Calendar.getInstance().get(Calendar.MONTH));
                    // selectedMonth is 0-based, like its Calendar.MONTH default, while
                    // scrollToCalendar takes a 1-based month.
                    mCalendarView.scrollToCalendar(selectedYear, selectedMonth + 1, 1);
                    if (!mCalendarView.isFullScreenCalendar()) setCalendarListPager();
                }
                break;
            case 9005:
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
                if (resultCode == RESULT_OK) {
                    mAccountName = data.getStringExtra("authAccount");
                    if (mAccountName != null) {
                        // A new account clears the saved sync name and the shared Drive service,
                        // so initService builds a fresh service for that account.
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
                if ((resultCode == RESULT_OK) && (data != null)) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    ClipData clipData = data.getClipData();
                    if (clipData == null) arrayList.add(PathUtils.getPathFromUri(this, data.getData()));
                    else for (int i=0; i<clipData.getItemCount(); i++)
                        arrayList.add(PathUtils.getPathFromUri(this, clipData.getItemAt(i).getUri()));
                    boolean isAlreadyExist = false;
                    boolean hasDuplicate = false;
                    int beforeArray = songArray.size();
                    // A pick is skipped when its path equals one already in songArray. A skipped
                    // pick only sets hasDuplicate, which shows a single toast after the loop.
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
                    // The announced range starts at the size taken before the loop. With 3 songs
                    // and 2 new picks plus 1 duplicate, this reports an insert at position 3 with
                    // count 2.
                    musicAdapter.notifyItemRangeInserted(beforeArray, songArray.size() - beforeArray);
                    emptyMusic();
                    if (hasDuplicate) Utils.showToast(this, getString(R.string.music_031));
                }
                break;
            case 9214:
                if ((resultCode == RESULT_OK) && (data != null)) {
                    PathUtils.createDirectory(PathUtils.DIRECTORY_PHOTO);
                    ArrayList<Uri> mSelectumx = new ArrayList<>();
                    ClipData clipData = data.getClipData();
                    if (clipData == null) mSelectumx.add(data.getData());
                    else for (int i=0; i<clipData.getItemCount(); i++)
                        mSelectumx.add(clipData.getItemAt(i).getUri());
                    // Only the first picked image is used, even when several come back in the
                    // ClipData; Utils.request then decides which slot receives the new file.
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
                    // Only the first Uri in the selection is turned into a file.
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
        // This runs for every result, including cancelled ones and unknown request codes, so the
        // lock never stays set after a returned activity.
        Utils.lockState = false;
    }

    /**
     * Copies the picked image into DIRECTORY_PHOTO and returns only the new file name. The name is
     * the current time, then the suffix, then ".gif" for GIFs or ".jpg" for everything else. It
     * returns "" when the Uri yields no path.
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
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private ArrayList<Diary> getStatDiaryList(int flag) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        ArrayList<Diary> statList = Utils.db.getAllDiary2Month(year, month);
        // Flag 0 sets the cutoff one month back plus one day, so day 15 gives day 16 of the
        // previous month. Flag 1 goes back 6 days, so day 15 gives day 9. Either way the window
        // covers the cutoff through today.
        switch (flag) {
            case 0:
                calendar.add(Calendar.MONTH, -1);
                calendar.add(Calendar.DATE, 1);
                break;
            case 1:
                calendar.add(Calendar.DATE, -6);
                break;
        }
        // Calendar.MONTH is 0-based, hence the +1 to match the "yyyy-M-d" pattern parsed later.
        String mDateStr = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
        ArrayList<Diary> bufArray = getRecentlyDiaryList(statList, mDateStr);
        return bufArray;
    }

    private ArrayList<Diary> getRecentlyDiaryList(ArrayList<Diary> mArray, String mDateStr) {
        ArrayList<Diary> bufArray = new ArrayList<Diary>();
        for (Diary diary : mArray) {
            try {
                boolean isInclude = false;
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M-d", Locale.US);
                // The loop stops at the first diary dated before the cutoff and never looks at
                // later entries. So it returns the recent diaries only when mArray runs newest
                // first.
                Date dateA = sdf1.parse(Utils.getDateStr(diary));
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-M-d", Locale.US);
                Date dateB = sdf2.parse(mDateStr);
                // after() is strict, so a diary dated on the cutoff day itself is kept.
                isInclude = dateB.after(dateA);
                if (!isInclude) bufArray.add(diary);
                else break;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return bufArray;
    }

    /**
     * Drops trailing characters at or below ' ', which covers spaces and control characters. An
     * all-blank string becomes "".
     */
    public String rtrim(String source) {
        int len = source.length();
        while ((len > 0) && (source.charAt(len - 1) <= ' ')) len--;
        return source.substring(0, len);
    }

    /**
     * Drops leading characters at or below ' '. An all-blank string becomes "".
     */
    public String ltrim(String source) {
        int len = source.length();
        int st = 0;
        while ((st < len) && (source.charAt(st) <= ' ')) st++;
        return source.substring(st, len);
    }

    /**
     * Only marks the views as stale. UpdateView refreshes the one currently shown, and the others
     * keep their flag until refreshed.
     */
    private void needUpdateTrue() {
        isNeedUpdateProfile = true;
        isNeedUpdateCategory = true;
        isNeedUpdateList = true;
        isNeedUpdateCalendar = true;
    }

    /**
     * View 104 is the profile dashboard, 101 categories, 103 the diary list and 102 the calendar.
     * Any other value refreshes nothing.
     */
    private void UpdateView() {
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
        if (categoryAdapter != null) {
            categoryArray = Utils.db.getAllCategoryPos();
            categoryAdapter.swapData(categoryArray);
        }
        // The flag is cleared even when the adapter is null, so a later UpdateView skips the
        // category reload.
        isNeedUpdateCategory = false;
    }

    private void UpdateListView() {
        isMonthly = Utils.pref.getBoolean("MONTHLY_TIMELINE", true);
        diaryListArray(mYear, mMonth);
        // The order is reversed after loading and before the adapter swap, so both grid and list
        // show the same order.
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
        // The list is now fresh, but its child views still need updating.
        isNeedUpdateChildList = true;
    }

    public void updateCalendar() {
        // A date change rebuilds every calendar scheme; otherwise only the day schemes are
        // refreshed. isUpdateDate is reset below so the full rebuild happens once.
        if (isUpdateDate) {
            initCalendarAllScheme();
        } else {
            updateCalendarDayScheme();
        }
        if (mCalendarView.isFullScreenCalendar()) {
            if (isShowCardPager()) cardPagerDialog.updateCardPagerItem();
        }
        updateCalendarListPager();
        isUpdateDate = false;
        isNeedUpdateCalendar = false;
    }

    /**
     * In the list view (103) the list is not rebuilt. It is marked fresh, only its child views are
     * flagged, and when an item was modified the monthly count is refreshed.
     */
    private void checkedClickUpdateView(boolean isModified) {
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
        upTopNo = 0;
        front_layout.setVisibility(View.VISIBLE);
        main_layout.setBackgroundColor(ContextCompat.getColor(this, ThemeUtils.getThemeColor(this)));
        // getDimension returns pixels, so the menu bar height and the slide distance are the same
        // pixel value.
        final float SCALE_08_UP = getResources().getDimension(R.dimen.dimen_48);
        RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)SCALE_08_UP);
        menuLayout.setLayoutParams(mParam);
        TranslateAnimation mTranslateDown = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, SCALE_08_UP);
        mTranslateDown.setDuration(400);
        // fillAfter keeps include_layout shifted down after the animation ends, which leaves room
        // for the menu bar.
        mTranslateDown.setFillAfter(true);
        mTranslateDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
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
                // Set only at the end of the animation, so menuOpen stays false while the slide
                // runs.
                menuOpen = true;
                showHideKeyboard (false);
            }
        });
        include_layout.startAnimation(mTranslateDown);
    }

    private void alphaUpTopAnimation() {
        Handler animCloseHandler = new Handler();
        // The 400 ms delay matches the slide duration used in downTopAnimation.
        animCloseHandler.postDelayed(() -> upTopAnimation(), 400);
    }

}
