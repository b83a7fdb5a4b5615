/*
 * Shows the user's diary photos on a map, after first making sure each photo has a small square
 * thumbnail in the thumbnail folder. onCreate starts MapClusterPhotoTask, which hides the map
 * behind a progress view. The task deletes thumbnails whose photo is gone, creates missing ones
 * (downloading photos not found locally), and then adds the single MapFragment tagged "map". The
 * action bar zooms that fragment. A drop-down tab menu, opened by sliding the map down, picks one
 * of three map view modes. The mode is stored in preferences and makes the fragment refresh its
 * clusters once the menu has closed.
 */
package com.bridavik.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridavik.diary.TagNAddActivity;
import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MapActivity extends BaseActivity {

    private TextView tabLeftTxt, tabCenterTxt, tabRightTxt;
    private ImageView tabLeftInd, tabCenterInd, tabRightInd;
    private TextView action_title;
    private ImageView action_item_01, action_item_02;
    private FrameLayout mapView;
    private View frontView, menuView;
    private ProgressBar progressBar;
    private boolean menuOpen = false;

    /**
     * Set to 32, 33 or 34 only when a tab changes the view mode, and reset to 0 each time the menu
     * opens; upTopAnimation refreshes the clusters on close only for those three values.
     */
    private int upTopNo = 0;
    /**
     * Selected view mode, 0 to 2 for the left, center and right tabs; persisted under "mapViewNo"
     * and reloaded in findViews.
     */
    private int mapViewNo = 1;

    /**
     * These two flags only ever turn true here, and setIntent reports them to the caller when this
     * screen finishes.
     */
    private boolean isUpdateView;
    private boolean isUpdateCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViews and initUI, which look up its views; the task is
        // started last because its onPreExecute touches those views.
        ThemeUtils.initView(this, R.layout.map_activity);

        findViews();
        initUI();
        mapClusterPhotoTask();

        backPressedCallback();
    }

    private void findViews() {
        mapView = findViewById(R.id.map_view);
        frontView = findViewById(R.id.map_front);
        menuView = findViewById(R.id.map_menu);
        action_title = findViewById(R.id.action_title);

        action_item_01 = findViewById(R.id.action_item_01);
        action_item_02 = findViewById(R.id.action_item_02);

        tabLeftTxt = findViewById(R.id.tab_left_text);
        tabRightTxt = findViewById(R.id.tab_right_text);
        tabCenterTxt = findViewById(R.id.tab_center_text);

        tabLeftInd = findViewById(R.id.tab_left_ind);
        tabRightInd = findViewById(R.id.tab_right_ind);
        tabCenterInd = findViewById(R.id.tab_center_ind);

        progressBar = findViewById(R.id.map_progress);
        mapViewNo = Utils.pref.getInt("mapViewNo", 1);
    }

    private void initUI() {
        action_title.setText(getString(R.string.title_58));
        action_item_01.setImageResource(R.drawable.ic_action_zoom_out);
        action_item_02.setImageResource(R.drawable.ic_action_zoom_in);
        action_item_02.setVisibility(View.VISIBLE);

        tabLeftTxt.setText(getString(R.string.menu_36));
        tabCenterTxt.setText(getString(R.string.menu_55));
        tabRightTxt.setText(getString(R.string.menu_37));

        setIndicatorColor();

        // frontView is only visible while the menu is open, so this listener catches touches on
        // the area outside the menu.
        frontView.setOnTouchListener(outsideListener);
    }

    // Touching outside the open menu closes it
    private View.OnTouchListener outsideListener = (v, event) -> {
        // The listener returns false on every path, so the touch is never consumed and still
        // reaches the views underneath.
        if (!Utils.clickInterval()) return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (menuOpen) upTopAnimation();
        }
        return false;
    };

    private void mapClusterPhotoTask() {
        // Both thumbnail bounds are 72dp converted to pixels, so every thumbnail is a square crop.
        new MapClusterPhotoTask(this, Utils.dp2px(72.0F), Utils.dp2px(72.0F)).execute();
    }

    public class MapClusterPhotoTask extends AsyncTaskExecutorService<Object, Integer, Boolean> {
        private final int width, height;
        File thumbDir;

        public MapClusterPhotoTask(Context context, int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected void onPreExecute() {
            findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.map_view).setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Object o) {

            // A diary whose primary photo name is empty contributes nothing; the photo names, not
            // the diaries, are what gets matched against the thumbnail folder.
            ArrayList<Diary> aDiaryArray = Utils.db.getAllDiaryLocationPhotoList();

            ArrayList<String> fileNames = new ArrayList<>();
            thumbDir = new File(PathUtils.DIRECTORY_THUMB);

            if (!thumbDir.exists()) thumbDir.mkdirs();

            // When no diary has a photo, fileNames stays empty, so the thumbnail folder is neither
            // cleaned nor filled.
            if (!aDiaryArray.isEmpty()) {
                for (Diary diaryList : aDiaryArray) {
                    String file = PathUtils.getPrimaryPhotoName(diaryList);
                    if (!TextUtils.isEmpty(file)) fileNames.add(file);
                }
                if (!fileNames.isEmpty()) {
                    ArrayList<String> thumbNames;
                    thumbNames = new ArrayList<>(Arrays.asList(thumbDir.list()));

                    if (!thumbNames.isEmpty()) {
                        // Delete thumbnails that no longer belong to any diary photo
                        ArrayList<String> removeThumnailList = (ArrayList<String>) thumbNames.clone();
                        removeThumnailList.removeAll(fileNames);
                        for (String removeFileName : removeThumnailList) {
                            PathUtils.DeleteFile(PathUtils.DIRECTORY_THUMB + removeFileName);
                        }
                        // Keep only photos that still need a thumbnail
                        fileNames.removeAll(thumbNames);
                    }
                }
            }

            if (!fileNames.isEmpty()) {
                int size = fileNames.size();
                int index = 0;
                for (String fileName : fileNames) {
                    File imgFile = new File(PathUtils.DIRECTORY_PHOTO + fileName);

                    // A photo missing from the local folder is fetched first; its thumbnail is
                    // saved from the download's completion callback, not inside this loop, and
                    // only while the activity is still valid.
                    if (imgFile.exists()) {
                        saveThumbBitmap(fileName);
                    } else {
                        new GoogleDriveUtils.GDriveDownload(MapActivity.this, fileName) {
                            @Override
                            protected void onPostExecute(Boolean result) {
                                if (result) {
                                    if (Utils.isValidActivity(con))
                                        MapClusterPhotoTask.this.saveThumbBitmap(fileName);
                                }
                            }
                        }.execute();
                    }
                    index++;
                    // Progress advances per photo whether or not a thumbnail was made; with 3
                    // files it reports 33, 66 and 100.
                    publishProgress((index * 100) / size);
                }
            }

            // The result is always true, so onPostExecute shows the map whether or not any
            // thumbnail could be made.
            return true;
        }

        private void saveThumbBitmap(String fileName) {
            // A photo that fails to decode yields null and is skipped, so no thumbnail file is
            // written for it and it will be tried again on the next launch.
            Bitmap imageBitmap = decodeSampledBitmapFromPath(PathUtils.DIRECTORY_PHOTO + fileName, width, height);
            if (imageBitmap != null)
                BitmapUtils.saveBitmap(imageBitmap, PathUtils.DIRECTORY_THUMB + fileName, 100);
        }

        @Override
        protected void onProgressUpdate(Integer progress) {
            // Values above 100 are ignored; the percentage computed in doInBackground never
            // exceeds 100.
            if (progress <= 100) progressBar.setProgress(progress);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            findViewById(R.id.progress_layout).setVisibility(View.GONE);
            findViewById(R.id.map_view).setVisibility(View.VISIBLE);
            // The map fragment is added only here, after all local thumbnails are written, so the
            // map sees the thumbnails that exist by then.
            mapFragmentReplace();
        }

        private Bitmap decodeSampledBitmapFromPath(String path, int width, int height) {
            Bitmap scaledBitmap;
            try {
                int orientation = BitmapUtils.GetExifOrientation(path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the image size into options, without allocating pixels, so
                // the sample size can be chosen before the real decode.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = calculateInSampleSize(options, orientation, width, height);

                options.inJustDecodeBounds = false;
                // RGB_565 uses two bytes per pixel instead of four; thumbnails need no alpha
                // channel.
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                Bitmap unscaledBitmap = BitmapFactory.decodeFile(path, options);

                // For 90 and 270 the stored pixels lie sideways, so the crop box is swapped to
                // height by width; after the bitmap is turned, it ends up width by height.
                switch (orientation) {
                    case 90:
                    case 270:
                        scaledBitmap = centerCrop(unscaledBitmap, height, width);
                        break;
                    default:
                        scaledBitmap = centerCrop(unscaledBitmap, width, height);
                        break;
                }

                scaledBitmap = BitmapUtils.GetRotatedBitmap(scaledBitmap, orientation);

                return scaledBitmap;
            } catch (Throwable ignored) {
            }
            return null;
        }

        private int calculateInSampleSize(BitmapFactory.Options options, int orientation, int width, int height) {
            final int outHeight;
            final int outWidth;
            // Dimensions are swapped for rotated photos so they are compared with the target as
            // they will appear after rotation.
            if (orientation == 90 || orientation == 270) {
                outHeight = options.outWidth;
                outWidth = options.outHeight;
            } else {
                outHeight = options.outHeight;
                outWidth = options.outWidth;
            }

            int inSampleSize = 1;

            // The ratio is taken from the shorter side, so the decoded image still covers the
            // square after center cropping. Example: 4000x3000 photo, target 200x200: width is
            // longer, so inSampleSize = round(3000/200) = 15. A photo already within bounds keeps
            // 1.
            if (outHeight > height || outWidth > width) {

                if (outWidth > outHeight) {
                    inSampleSize = Math.round((float) outHeight / (float) height);
                } else {
                    inSampleSize = Math.round((float) outWidth / (float) width);
                }
            }

            return inSampleSize;
        }

        private Bitmap centerCrop(Bitmap src, int destWidth, int destHeight) {
            Matrix m = new Matrix();
            // The larger of the two scale factors makes the source cover the destination in both
            // directions, and the overflow is cut off evenly on both sides. Example: 267x200
            // source into 200x200: scale = max(0.75, 1.0) = 1.0, crop 200x200 starting at x =
            // (267-200)/2 = 33, y = 0.
            float scale = Math.max(destWidth / (float) src.getWidth(), destHeight / (float) src.getHeight());
            m.setScale(scale, scale);
            int srcCroppedW, srcCroppedH;
            srcCroppedW = Math.round(destWidth / scale);
            srcCroppedH = Math.round(destHeight / scale);

            return Bitmap.createBitmap(src, (src.getWidth() - srcCroppedW) / 2, (src.getHeight() - srcCroppedH) / 2, srcCroppedW, srcCroppedH, m, true);
        }
    }

    private void mapFragmentReplace() {
        FragmentManager fm = getSupportFragmentManager();
        // The task can finish after the activity is destroyed, and a transaction on a destroyed
        // manager would fail.
        if (fm.isDestroyed()) return;
        MapFragment mapFragment = (MapFragment) fm.findFragmentByTag("map");
        // Looking the fragment up by its tag first keeps a second map fragment from being added on
        // top of the existing one.
        if (mapFragment == null) {
            mapFragment = new MapFragment();
            FragmentTransaction ft = fm.beginTransaction();
            // State loss is allowed because this commit comes from an async callback that may land
            // after the activity has saved its state.
            ft.replace(R.id.map_view, mapFragment, "map").commitAllowingStateLoss();
        }
    }

    /**
     * The list is handed over through the static Utils.aDiaryArray instead of the intent, and
     * position indexes into it; request code 9001 is the one onActivityResult checks.
     */
    public void MapRecyclerItemClick(ArrayList<Diary> aDiaryArray, int position) {
        Utils.aDiaryArray = aDiaryArray;

        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", position);
        Utils.callActivityForResult(MapActivity.this, intent, 9001, R.anim.p_fade_in);
    }

    public void actionItemClick(View view) {
        if (!Utils.clickInterval()) return;

        FragmentManager fm;
        MapFragment mapFragment;

        // Back and the menu toggle work without the map fragment; both zoom buttons do nothing
        // until the task has added it.
        switch (view.getId()) {
            case R.id.action_nav:
                backAction();

                break;
            case R.id.action_menu:
                if (!menuOpen) downTopAnimation();
                else upTopAnimation();

                break;
            case R.id.action_item_01:
                fm = getSupportFragmentManager();
                mapFragment = (MapFragment) fm.findFragmentByTag("map");
                if (mapFragment == null) break;
                // The item_01 icon is zoom-out and item_02 is zoom-in, as set in initUI. Both call
                // removeLocation after zooming.
                mapFragment.zoomOut();

                mapFragment.removeLocation();

                break;
            case R.id.action_item_02:
                fm = getSupportFragmentManager();
                mapFragment = (MapFragment) fm.findFragmentByTag("map");
                if (mapFragment == null) break;
                mapFragment.zoomIn();

                mapFragment.removeLocation();

                break;
        }
    }

    public void menuItemClick(View view) {
        if (!Utils.clickInterval()) return;

        switch (view.getId()) {
            case R.id.tab_left:
                // Tapping the tab that is already selected leaves upTopNo at 0, so the menu still
                // closes but the clusters are not rebuilt.
                if (mapViewNo != 0) {
                    mapViewNo = 0;
                    upTopNo = 32;
                    Utils.savePrefs("mapViewNo", mapViewNo);
                }

                break;
            case R.id.tab_center:
                if (mapViewNo != 1) {
                    mapViewNo = 1;
                    upTopNo = 33;
                    Utils.savePrefs("mapViewNo", mapViewNo);
                }

                break;
            case R.id.tab_right:
                if (mapViewNo != 2) {
                    mapViewNo = 2;
                    upTopNo = 34;
                    Utils.savePrefs("mapViewNo", mapViewNo);
                }

                break;
        }
        // Called for every menu click, so any tap here closes the menu after the delay.
        alphaUpTopAnimation();
    }

    private void downTopAnimation() {
        // Clearing upTopNo on every open means a close without a tab change (back, outside touch,
        // toggle) does not refresh the map.
        upTopNo = 0;
        frontView.setVisibility(View.VISIBLE);

        // Slides the map down by dimen_48 to make room for the tab menu; fillAfter keeps it there
        // after the animation ends.
        Animation anim = new TranslateAnimation(0, 0, 0, 0, 0, 0, 0, getResources().getDimension(R.dimen.dimen_48));
        anim.setDuration(400);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first argument of each helper is the selected tab: it gets the full tint and
                // a visible indicator, while the other two are dimmed and hidden.
                switch (mapViewNo) {
                    case 0:
                        setViewTextColor(tabLeftTxt, tabCenterTxt, tabRightTxt);
                        setViewVisibility(tabLeftInd, tabCenterInd, tabRightInd);

                        break;
                    case 1:
                        setViewTextColor(tabCenterTxt, tabLeftTxt, tabRightTxt);
                        setViewVisibility(tabCenterInd, tabLeftInd, tabRightInd);

                        break;
                    case 2:
                        setViewTextColor(tabRightTxt, tabLeftTxt, tabCenterTxt);
                        setViewVisibility(tabRightInd, tabCenterInd, tabLeftInd);

                        break;
                }

                Animation anim = new AlphaAnimation(0, 1);
                anim.setDuration(300);

                menuView.setVisibility(View.VISIBLE);
                menuView.setAnimation(anim);
                // menuOpen turns true only when the slide has finished, so during the 400 ms slide
                // the toggle, back and outside touch still treat the menu as closed.
                menuOpen = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mapView.startAnimation(anim);
    }

    private void alphaUpTopAnimation() {
        // The no-argument Handler posts to the current thread's looper; when called from a click
        // on the main thread, the close runs there 400 ms later.
        new Handler().postDelayed(this::upTopAnimation, 400);
    }

    private void upTopAnimation() {
        float upTop = getResources().getDimension(R.dimen.dimen_48);
        Animation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(200);

        // The menu is hidden at once, with a 200 ms fade, while the map slides back up from
        // dimen_48 to its resting place.
        menuView.setVisibility(View.GONE);
        menuView.setAnimation(alphaAnim);

        Animation anim = new TranslateAnimation(0, 0, 0, 0, 0, upTop, 0, 0);
        anim.setDuration(400);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // menuOpen and the outside-touch catcher are cleared only once the map is back in
                // place.
                anim.setFillAfter(false);
                menuOpen = false;

                frontView.setVisibility(View.GONE);

                switch (upTopNo) {
                    case 32:
                    case 33:
                    case 34:
                        UpdateMapCluster();

                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mapView.startAnimation(anim);
    }

    private void setIndicatorColor() {
        int resId = R.color.tint_white;
        // Light themes use the tint color for the indicators and dark themes use white, to match
        // setViewTextColor.
        if (ThemeUtils.isLightTheme(this)) resId = R.color.tintColor;

        tabLeftInd.setBackgroundResource(resId);
        tabCenterInd.setBackgroundResource(resId);
        tabRightInd.setBackgroundResource(resId);
    }

    /**
     * tv1 is the selected label; tv2 and tv3 get the 60 percent variant, and tv3 may be null when
     * only two labels are passed.
     */
    private void setViewTextColor(TextView tv1, TextView tv2, TextView tv3) {
        if (ThemeUtils.isLightTheme(this)) {
            tv1.setTextColor(ContextCompat.getColor(this, R.color.tintColor));
            tv2.setTextColor(ContextCompat.getColor(this, R.color.tintColor_t60));
            if (tv3 != null) {
                tv3.setTextColor(ContextCompat.getColor(this, R.color.tintColor_t60));
            }
        } else {
            tv1.setTextColor(ContextCompat.getColor(this, R.color.white));
            tv2.setTextColor(ContextCompat.getColor(this, R.color.white_t60));
            if (tv3 != null) {
                tv3.setTextColor(ContextCompat.getColor(this, R.color.white_t60));
            }
        }
    }

    private void setViewVisibility(View v1, View v2, View v3) {
        v1.setVisibility(View.VISIBLE);
        v2.setVisibility(View.GONE);
        if (v3 != null) {
            v3.setVisibility(View.GONE);
        }
    }

    private void UpdateMapCluster() {
        UpdateMapCluster(true);
    }

    /**
     * Skipped while the fragment is absent or not attached, for example before the thumbnail task
     * has finished.
     */
    public void UpdateMapCluster(boolean isUpdate) {
        FragmentManager fm = getSupportFragmentManager();
        MapFragment mapFragment = (MapFragment) fm.findFragmentByTag("map");
        if (mapFragment != null && mapFragment.isAdded()) {
            mapFragment.UpdateMapCluster(isUpdate);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Both extras default to true, so a result without them counts as a view
                    // update; the category flag is read only when isUpdateView is explicitly
                    // false.
                    if (data.getBooleanExtra("isUpdateView", true)) {
                        isUpdateView = true;
                        UpdateMapCluster();
                    } else if (data.getBooleanExtra("isUpdateCategory", true)) {
                        isUpdateCategory = true;
                    }
                }
            }
        }

        // Cleared after every returned result, whatever its request code.
        Utils.lockState2 = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    private void backPressedCallback() {
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    private void backAction() {
        if (menuOpen) upTopAnimation();
        else {
            FragmentManager fm = getSupportFragmentManager();
            MapFragment mapFragment = (MapFragment) fm.findFragmentByTag("map");
            // The map fragment is only added once the thumbnail task has finished
            if (mapFragment == null || !mapFragment.isBackAction()) {
                setIntent();
                finish();
            }
        }
    }

    public void setIntent() {
        // Without either flag the result is left as it is, so the caller gets no updated extras.
        if (isUpdateView || isUpdateCategory) {
            Intent intent = getIntent();
            intent.putExtra("isUpdateView", isUpdateView);
            intent.putExtra("isUpdateCategory", isUpdateCategory);
            setResult(RESULT_OK, intent);
        }
    }
}
