/*
 * Hosts a full-screen video picker. open() starts it for a result with a MediaOptions parcel, and
 * onCreate restores that parcel and hands the same object to the MediaPickerFragment found in the
 * layout. The fragment reports selection changes back through its Callbacks, which update the
 * title. Save and back return the chosen URIs under "extra.SELECTION", validating the duration of
 * a single video when multi-select is off, while close just finishes. A popup menu edits the
 * sort-code and column-count fields; on dismiss it saves any change to preferences, updates the
 * shared options, and either reloads or re-lays out the grid, while permission and settings
 * results relaunch the activity.
 */
package com.bridavik.video.mediapicker.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.bridavik.dialog.PopupWindows;
import com.bridavik.lib.indicatorseekbar.IndicatorSeekBar;
import com.bridavik.lib.indicatorseekbar.OnSeekChangeListener;
import com.bridavik.lib.indicatorseekbar.SeekParams;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.bridavik.video.mediapicker.utils.MediaOptions;
import com.bridavik.video.mediapicker.utils.MediaUtils;
import com.bridavik.video.mediapicker.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Must implement MediaPickerFragment.Callbacks, because the fragment's onAttach throws for a host
 * that does not.
 */
public class MediaPickerActivity extends BaseActivity implements MediaPickerFragment.Callbacks, View.OnClickListener {
    /**
     * Kept in a field so the dismiss lambda built in showVideoInvalid can reach the dialog it
     * belongs to; it is replaced on every invalid pick.
     */
    MediaPickerErrorDialog errorDialog;
    public static final String EXTRA_MEDIA_OPTIONS = "extra_media_options";

    public static final String EXTRA_MEDIA_SELECTED = "extra_media_selected";
    MediaPickerFragment mFragment;
    MediaOptions mMediaOptions;
    TextView title;

    /**
     * Sort codes passed to MediaOptions.setOrder, as mapped by MediaPickerFragment.getOrder: 1 is
     * date added newest first, 2 date added oldest first, 3 date modified newest first, 4 date
     * modified oldest first. The old* copies are snapshots taken when the menu is built, and the
     * dismiss listener compares against them to detect a change.
     */
    int mediaOrderBy = 1;
    int oldMediaOrderBy = 1;
    /**
     * The menu's seek-bar mapping keeps this column count within 2 to 4.
     */
    int nNumColumns = 3;
    int oldNumColumns = 3;
    /**
     * Starts the picker for a result; the slide-up enter animation pairs with the fade-out in
     * finishActivity.
     */
    public static void open(Activity activity, int requestCode, MediaOptions options) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_MEDIA_OPTIONS, options);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_up_pager, R.anim.hold);
    }

    /**
     * Uses MediaOptions.createDefault() when the caller has no options of its own.
     */
    public static void open(Activity activity, int requestCode) {
        open(activity, requestCode, MediaOptions.createDefault());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.initView(this, R.layout.video_picker);

        setupToolbar();

        setupHeader();

        // Seeds the menu fields from preferences, defaulting to sort 1 and 3 columns;
        // mMediaOptions is not touched until the menu is dismissed with a change.
        getPreference();

        // After recreation the options come from the bundle that onSaveInstanceState writes, so
        // menu edits made to the object survive; on first launch they must come from the intent.
        if (savedInstanceState != null) {
            mMediaOptions = savedInstanceState.getParcelable(EXTRA_MEDIA_OPTIONS);
        } else {
            mMediaOptions = getIntent().getParcelableExtra(EXTRA_MEDIA_OPTIONS);
            if (mMediaOptions == null) {
                throw new IllegalArgumentException("MediaOptions must be not null, you should use MediaPickerActivity.open(Activity activity," +
                        " int requestCode,MediaOptions options) method instead.");
            }
        }
        // The fragment is declared in the layout, so it exists once initView has run; it must get
        // the options here because its onStart load reads the order and column count from them.
        mFragment = (MediaPickerFragment) getSupportFragmentManager().findFragmentById(R.id.video_container);
        mFragment.setMediaOptions(mMediaOptions);

        backPressedCallback();
    }

    private void setupToolbar() {
        title = ((TextView) findViewById(R.id.mediaPicker_title));
        findViewById(R.id.mediaPicker_save).setOnClickListener(this);
        findViewById(R.id.mediaPicker_close).setOnClickListener(this);
        findViewById(R.id.mediaPicker_menu).setOnClickListener(this);
    }

    private void setupHeader(){
        RelativeLayout video_header = findViewById(R.id.gallery_header);
        // The permission header is shown only on API 34 and up when
        // PermissionUtils.checkSelectedPermission returns true for READ_MEDIA_VIDEO; otherwise the
        // header keeps the visibility the layout gives it.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && PermissionUtils.checkSelectedPermission(this, "android.permission.READ_MEDIA_VIDEO")){
            video_header.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.header_text)).setText(getString(R.string.diary_65));
            findViewById(R.id.header_manage).setOnClickListener(v ->{
                try{
                    // Opens this app's details screen, and if no activity handles that action,
                    // falls back to the general applications list. Both use request code 9224,
                    // which onActivityResult checks.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));

                    Utils.callActivityForResult(this, intent, 9224, 0);
                }catch (ActivityNotFoundException e){
                    Utils.callActivityForResult(this, new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), 9224, 0);
                }
            });

            findViewById(R.id.header_appInfo).setOnClickListener(v ->{
                // Request code 9205 makes onRequestPermissionsResult relaunch the activity
                // whatever the user answered.
                requestPermissions(PermissionUtils.videoPermissionStr(), 9205);
            });
        }
    }

    private void getPreference() {
        mediaOrderBy = Utils.pref.getInt("mediaPickerSortBy", 1);
        nNumColumns = Utils.pref.getInt("mediaPickerColumns", 3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mediaPicker_close: {
                finishActivity();
                break;
            }
            case R.id.mediaPicker_save: {
                SaveAction();
                break;
            }
            case R.id.mediaPicker_menu: {
                // The popup's onCreate snapshots the current sort and column count into the old*
                // fields, and its controls write straight into mediaOrderBy and nNumColumns, so
                // the dismiss listener can compare the two.
                MediaMenuPopupWindow mediaMenu = new MediaMenuPopupWindow(v);
                mediaMenu.showMenuQuickAction(-(int) getResources().getDimension(R.dimen.dimen_2), 0);
                mediaMenu.setOnDismissListener(() -> {

                    boolean isSortByChanged;
                    boolean isChangeColums;

                    if (oldMediaOrderBy != mediaOrderBy) {
                        isSortByChanged = true;
                    } else {
                        isSortByChanged = false;
                    }

                    if (oldNumColumns != nNumColumns) {
                        isChangeColums = true;
                    } else {
                        isChangeColums = false;
                    }

                    // A sort change reloads the cursor, and onLoadFinished reapplies the column
                    // count from mMediaOptions, so when both values changed a single reload also
                    // covers the columns.
                    if (isSortByChanged && isChangeColums) {
                        Utils.savePrefs("mediaPickerColumns", nNumColumns);
                        mMediaOptions.setNumColumns(nNumColumns);

                        Utils.savePrefs("mediaPickerSortBy", mediaOrderBy);
                        mMediaOptions.setOrder(mediaOrderBy);

                        restartLoader();

                    } else if (isSortByChanged) {
                        Utils.savePrefs("mediaPickerSortBy", mediaOrderBy);
                        mMediaOptions.setOrder(mediaOrderBy);

                        restartLoader();

                    } else if (isChangeColums) {
                        // A column change alone only needs the grid re-laid out, not a new query.
                        Utils.savePrefs("mediaPickerColumns", nNumColumns);
                        mMediaOptions.setNumColumns(nNumColumns);

                        setNumColumns();
                    }
                });
                break;
            }
        }
    }

    private void restartLoader(){
        mFragment.requestMedia(true);
    }

    private void setNumColumns(){
        mFragment.setNumColumns();
    }

    private void setTitleCount(int size) {
        // Formats with Locale.US so the digits stay ASCII; for example, 2 selected out of a
        // maximum of 5 passes 2 and 5 to the title format.
        title.setText(String.format(Locale.US, getString(R.string.title_51), size, mMediaOptions.getMaxSize()));
    }

    @Override
    public void onSelectionUpdated(int count) {
        setTitleCount(count);
    }

    @Override
    public void onWillExceedMaxSelection() {
        Utils.showToast(this, String.format(getString(R.string.file_28), mMediaOptions.getMaxSize()));
    }

    private void SaveAction() {
        // With nothing selected the activity finishes without setting a result, so the caller gets
        // RESULT_CANCELED.
        if (!mFragment.getSelection().isEmpty()) {
            SaveVideoItem();
        } else {
            finishActivity();
        }
    }

    private void SaveVideoItem() {
        // With multi-select the whole selection is returned unchecked; otherwise only the first
        // URI is checked for duration, and an invalid one keeps the picker open behind an error
        // dialog.
        if (mMediaOptions.canSelectMultiVideo()) {
            returnBackData(mFragment.getSelection());
        } else {
            //Check that the single selected video is valid
            returnVideo(mFragment.getSelection().get(0));
        }
    }

    private void returnBackData(List<Uri> videoList) {
        Intent data = new Intent();
        // The cast holds because both callers pass an ArrayList: the fragment's getSelection
        // builds a new one, and returnVideo creates its own.
        data.putParcelableArrayListExtra("extra.SELECTION",
                (ArrayList<? extends Parcelable>) videoList);
        setResult(RESULT_OK, data);
        finishActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_MEDIA_OPTIONS, mMediaOptions);
    }

    private void backPressedCallback() {
        // Back is handled like save, so a non-empty selection is returned rather than discarded.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                SaveAction();
            }
        });
    }

    private void finishActivity() {
        finish();
        overridePendingTransition(0, R.anim.n_fade_out);
    }

    private void returnVideo(Uri videoUri) {
        int errorCode = checkValidVideo(videoUri);
        // Maps the codes from checkValidVideo. For -1 and 0 it shows the minimum or maximum limit
        // converted from milliseconds to whole seconds, for 1 it returns the single URI, and for
        // -2 (a null URI) it does nothing.
        switch (errorCode) {
            case -1: {
                int minDuration = mMediaOptions.getMinVideoDuration() / 1000;
                String invalidMessage = MessageUtils.getInvalidMessageMinVideoDuration(getApplicationContext(), minDuration);
                showVideoInvalid(invalidMessage);
                break;
            }
            case 0: {
                int maxDuration = mMediaOptions.getMaxVideoDuration() / 1000;
                String invalidMessage = MessageUtils.getInvalidMessageMaxVideoDuration(getApplicationContext(), maxDuration);
                showVideoInvalid(invalidMessage);
                break;
            }
            case 1: {
                //Return video
                ArrayList<Uri> list = new ArrayList<>();
                list.add(videoUri);
                returnBackData(list);
                break;
            }
            default:
                break;
        }
    }

    // -2: no video, 0: too long, -1: too short or unknown duration, 1: valid
    private int checkValidVideo(Uri video) {
        if (video == null) return -2;

        // Duration is first read through the file path resolved from the URI, and read from the
        // URI itself only when that gives 0.
        long duration = MediaUtils.getDuration(getApplicationContext(),
                MediaUtils.getRealVideoPathFromURI(getContentResolver(), video));
        if (duration == 0) {
            duration = MediaUtils.getDuration(getApplicationContext(), video);
        }

        // Integer.MAX_VALUE means no upper limit, and skipping the check then also keeps max +
        // 1000 from overflowing. The one-second margin means that with a 60000 ms limit a 60900 ms
        // clip passes while a 61000 ms clip fails.
        if (mMediaOptions.getMaxVideoDuration() != Integer.MAX_VALUE) {
            if (duration >= (mMediaOptions.getMaxVideoDuration() + 1000))
                return 0;
        }

        // A duration that is still 0 after both reads counts as too short, even when no minimum is
        // set.
        if (duration == 0 || duration < mMediaOptions.getMinVideoDuration()) {
            return -1;
        }

        return 1;
    }

    private void showVideoInvalid(String message) {
        errorDialog = new MediaPickerErrorDialog(this, message, view -> errorDialog.dismiss());
        errorDialog.show();
    }

    /**
     * Meant for the caller's onActivityResult; returns null for a null intent, and otherwise the
     * URIs that returnBackData stored.
     */
    public static ArrayList<Uri> getMediaItemSelected(Intent data) {
        if (data == null) return null;
        return data.getParcelableArrayListExtra("extra.SELECTION");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relaunches only when returning from the settings screen opened with 9224 and the video
        // permission is now granted; lockState2 is cleared on every result, whatever the request
        // code.
        if(requestCode == 9224 &&
                ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_VIDEO") == PackageManager.PERMISSION_GRANTED){
            restart();
        }
        Utils.lockState2 = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 9205){
            restart();
        }
    }

    /**
     * Relaunches with the same intent so onCreate evaluates the header and permissions again.
     * FLAG_ACTIVITY_FORWARD_RESULT passes the new instance's result on to the activity that
     * started this one, and this instance then finishes.
     */
    private void restart(){
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    /**
     * Sort and column menu anchored at the menu button; it edits the outer activity's fields
     * directly, and the activity reads them in its dismiss listener.
     */
    private class MediaMenuPopupWindow extends PopupWindows implements View.OnClickListener {
        ImageView added_order, modified_order;
        IndicatorSeekBar columnsSeekBar;

        public MediaMenuPopupWindow(View v) {
            super(v);
        }

        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater) anchor.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.gallery_image_menu, null);

            added_order = root.findViewById(R.id.date_added_order);
            modified_order = root.findViewById(R.id.date_modified_order);

            columnsSeekBar = root.findViewById(R.id.columns_seekBar);

            // Taken before any tap, so the dismiss listener can tell whether the sort changed.
            oldMediaOrderBy = mediaOrderBy;

            selectedSortByDrawable(mediaOrderBy);

            root.findViewById(R.id.date_added).setOnClickListener(this);
            root.findViewById(R.id.date_modified).setOnClickListener(this);

            // A range of 2 to 4 with 3 ticks gives one tick per allowed column count.
            columnsSeekBar.setMax(4);
            columnsSeekBar.setMin(2);
            columnsSeekBar.setTickCount(3);

            oldNumColumns = nNumColumns;

            columnsSeekBar.setProgress(nNumColumns);

            setColumnsSeekBarListener();
            setContentView(root);
        }

        private void setColumnsSeekBarListener() {
            columnsSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                    if (seekParams.fromUser) {
                        // Thumb positions 0, 1 and 2 map to 2, 3 and 4 columns, so the middle tick
                        // gives 3. Only user drags count, so the setProgress call in onCreate does
                        // not change the value.
                        nNumColumns = seekParams.thumbPosition + 2;
                    }
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                }
            });
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Tapping the active criterion flips its direction (1 and 2, or 3 and 4), while
            // tapping the other criterion switches to its newest-first code; for example, a
            // date-modified tap while at 2 gives 3.
            if (viewId == R.id.date_added) {
                if (mediaOrderBy == 1) {
                    mediaOrderBy = 2;
                } else {
                    mediaOrderBy = 1;
                }

            } else if (viewId == R.id.date_modified) {
                if (mediaOrderBy == 3) {
                    mediaOrderBy = 4;
                } else {
                    mediaOrderBy = 3;
                }
            }

            selectedSortByDrawable(mediaOrderBy);
        }

        /**
         * Shows an arrow only on the active criterion: codes 1 and 3 get the down arrow, 2 and 4
         * the up arrow, and any other code changes nothing.
         */
        private void selectedSortByDrawable(int order) {
            switch (order) {
                case 1:
                case 2: {
                    added_order.setImageResource(order == 1 ? R.drawable.ic_arrow_sort_by_down : R.drawable.ic_arrow_sort_by_up);
                    added_order.setVisibility(View.VISIBLE);
                    modified_order.setVisibility(View.GONE);
                    break;
                }
                case 3:
                case 4: {
                    modified_order.setImageResource(order == 3 ? R.drawable.ic_arrow_sort_by_down : R.drawable.ic_arrow_sort_by_up);
                    modified_order.setVisibility(View.VISIBLE);
                    added_order.setVisibility(View.GONE);
                    break;
                }

            }
        }
    }
}
