/*
 * Shows a swipeable full-screen pager of media items passed in by Intent and lets the user save,
 * share, close or inspect the current one. Each item is a string that may start with a
 * five-character bracketed tag such as 〔vid〕, 〔img〕, 〔you〕, 〔f&v〕 or 〔f&i〕, which picks the
 * storage directory; the rest is the file name or, for 〔you〕, text to share. currentPos follows
 * the pager through onPageSelected and tells each button handler which item to act on. Images are
 * saved by a direct copy and videos through the background SaveDiaryTask. The info button reads
 * EXIF or media metadata into a PhotoPopupWindow.
 */
package com.bridavik.photo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.exifinterface.media.ExifInterface;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import cn.jzvd.JZVideoPlayer;
import com.bridavik.video.jzvd.JZVideoPlayerStandard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoFullScreenActivity extends BaseActivity {
    private PhotoFullScreenViewPager viewPager;
    private PhotoFullScreenAdapter adapter;
    private TextView photo_title, photo_count;
    private RelativeLayout photo_top;
    /**
     * Media strings from the "photoArray" extra. initUI replaces this list, so the empty list only
     * exists before onCreate.
     */
    private ArrayList<String> mediaArray = new ArrayList<>();
    /**
     * Per-page titles, read by position in displayText. They are used only when no single title
     * was passed.
     */
    private ArrayList<String> titleArray = new ArrayList<>();
    private ProgressBar save_progress;
    /**
     * Index of the page on screen. photoViewOnClick reads it to pick the item to save, share or
     * inspect.
     */
    private int currentPos;
    /**
     * Total shown in the counter. A value of 0 or below means the counter uses mediaArray.size()
     * instead.
     */
    private int size = 0;
    /**
     * Single title that, when non-empty, replaces every per-page title.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_fullscreen_activity);

        // Views must be bound before initUI, which sets the adapter on viewPager and writes into
        // the text views.
        findViews();
        initUI();
        backPressedCallback();
    }

    public void findViews() {
        viewPager = (PhotoFullScreenViewPager) findViewById(R.id.photoview_pager);
        photo_title = (TextView) findViewById(R.id.photoview_title);
        photo_count = (TextView) findViewById(R.id.photoview_count);
        photo_top = (RelativeLayout) findViewById(R.id.photoview_top);
        save_progress = (ProgressBar) findViewById(R.id.save_progress);

        // The mask view is passed to ThemeUtils, which controls its visibility.
        ThemeUtils.photoMaskVisibility(findViewById(R.id.photoView_mask));
    }

    public void initUI() {
        Intent intent = getIntent();
        int position = intent.getIntExtra("position", 0);
        // Only "photoArray" is read without a hasExtra check. The other extras keep their field
        // defaults when absent.
        mediaArray = intent.getStringArrayListExtra("photoArray");

        if (intent.hasExtra("size"))
            size = intent.getIntExtra("size", 0);
        if (intent.hasExtra("titleArray"))
            titleArray = intent.getStringArrayListExtra("titleArray");
        if (intent.hasExtra("title"))
            title = intent.getStringExtra("title");

        adapter = new PhotoFullScreenAdapter(this, Glide.with(this), mediaArray);
        viewPager.setAdapter(adapter);
        // Keeps two pages alive on each side of the current one. This is why onPageSelected must
        // stop playback on pages that are no longer shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.dimen_16));
        viewPager.setPageMarginDrawable(R.drawable.fullscreen_image_margin);
        // setCurrentItem runs before the listener is added, so onPageSelected does not fire for
        // the start page. displayText and currentPos are therefore set by hand on the next two
        // lines.
        viewPager.setCurrentItem(position);
        displayText(position);
        currentPos = position;

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int position) {
                displayText(position);
                currentPos = position;

                // stop video and youtube playback on page change
                JZVideoPlayerStandard.releaseAllVideos();
                adapter.pauseYoutubePlayer();
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }

    /**
     * Fills the title and the "current / total" counter for a page. A non-empty title wins;
     * otherwise titleArray supplies the title for that position. The counter gets position + 1 and
     * either size or the list size. For example, position 0 with 7 items and size 0 passes 1 and 7
     * to the memo_037 format; with size 20 it passes 1 and 20.
     */
    public void displayText(int position) {
        if (!TextUtils.isEmpty(title))
            photo_title.setText(title);
        else if (!titleArray.isEmpty())
            photo_title.setText(titleArray.get(position));
        photo_count.setText(String.format(getString(R.string.memo_037), position + 1, size <= 0 ? mediaArray.size() : size));
    }

    /**
     * Handles the toolbar buttons by view id. Every branch reads the item at currentPos, except
     * close.
     */
    public void photoViewOnClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.photoview_save:
                // The destination folder is created before any copy, so PathUtils.CopyFile below
                // and SaveDiaryTask both write into an existing directory.
                PathUtils.createDirectory(PathUtils.STORAGE_CAMERA);

                String media = mediaArray.get(currentPos);
                // Items shorter than five characters cannot hold a tag plus a name. Requiring
                // length 5 also keeps the substring(5) calls below in range.
                if (!TextUtils.isEmpty(media) && media.length() >= 5) {
                    // Only 〔vid〕 and 〔f&v〕 items count as video. They go through the background
                    // task with a progress bar; everything else is copied on the UI thread.
                    boolean isVideo = media.startsWith("\u3014vid\u3015") || media.startsWith("\u3014f&v\u3015");
                    String fileName = media.substring(5);

                    String path = "";
                    if (media.startsWith("\u3014vid\u3015"))
                        path = PathUtils.DIRECTORY_VIDEO + fileName;
                    else if (media.startsWith("\u3014f&v\u3015"))
                        path = PathUtils.DIRECTORY_FILE + fileName;
                    else {
                        // Any other tagged item, including 〔img〕 and 〔f&i〕, loses its
                        // five-character tag and is looked up in the photo directory. An untagged
                        // string is used whole as the file name.
                        if (media.startsWith("\u3014"))
                            fileName = media.substring(5);
                        else
                            fileName = media;
                        path = PathUtils.DIRECTORY_PHOTO + fileName;
                    }

                    File file = new File(path);
                    // A missing source file shows the ss_031 toast and skips both save paths.
                    if (file.exists()) {
                        if (isVideo) {
                            // The copied file keeps fileName, the name without the tag.
                            new SaveDiaryTask(path, fileName, save_progress).execute();
                        } else {
                            File out = new File(PathUtils.STORAGE_CAMERA + fileName);
                            try {
                                PathUtils.CopyFile(file, out);
                                Utils.showToast(this, getString(R.string.diary_51));
                            } catch (IOException e) {
                                Utils.showToast(this, getString(R.string.diary_50));
                            }
                        }
                    } else {
                        Utils.showToast(this, getString(R.string.ss_031));
                    }
                } else {
                    Utils.showToast(this, getString(R.string.diary_50));
                }
                break;
            case R.id.photoview_share:
                String item = mediaArray.get(currentPos);
                // YouTube items are shared as plain text made from the part after the tag, not as
                // a file stream.
                if (item.startsWith("\u3014you\u3015")) {
                    String youtube = item.substring(5);
                    if (!TextUtils.isEmpty(youtube)) {
                        Intent sendIntent = new Intent();
                        sendIntent.putExtra(Intent.EXTRA_TEXT, youtube);
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.memo_042)));
                        // Sets the shared static flag in Utils after handing off to another
                        // activity. The same assignment follows the file share below.
                        Utils.callActivity = true;
                    } else {
                        Utils.showToast(this, getString(R.string.vivi_126));
                    }
                } else {
                    boolean isVideo = item.startsWith("\u3014vid\u3015") || item.startsWith("\u3014f&v\u3015");
                    String path = "";
                    if (item.startsWith("\u3014vid\u3015"))
                        path = PathUtils.DIRECTORY_VIDEO + item.substring(5);
                    else if (item.startsWith("\u3014img\u3015"))
                        path = PathUtils.DIRECTORY_PHOTO + item.substring(5);
                    else if (item.startsWith("\u3014f&v\u3015") || item.startsWith("\u3014f&i\u3015"))
                        path = PathUtils.DIRECTORY_FILE + item.substring(5);
                    else
                        path = PathUtils.DIRECTORY_PHOTO + item;

                    File file = new File(path);
                    if (file.exists()) {
                        // The file is turned into a Uri through Utils.getFileUri.
                        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read that Uri.
                        Uri stream = Utils.getFileUri(this, file);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, stream);
                        intent.setType(isVideo ? "video/*" : "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, getString(isVideo ? R.string.title_28 : R.string.title_24)));
                        Utils.callActivity = true;
                    } else {
                        Utils.showToast(this, getString(R.string.ss_031));
                    }
                }
                break;
            case R.id.photoview_close:
                finish();
                // Passing 0 as the enter animation with n_fade_out as the exit makes the viewer
                // fade out. backAction uses the same pair.
                overridePendingTransition(0, R.anim.n_fade_out);
                break;
            case R.id.photoview_info:
                item = mediaArray.get(currentPos);
                if (item.startsWith("\u3014you\u3015")) {
                    String youtube = item.substring(5);
                    // For a YouTube item the popup shows only the text after the tag. The last
                    // three popup fields stay empty.
                    new PhotoPopupWindow(this, getString(R.string.diary_54), youtube, "", "", "").show();
                } else {
                    boolean isVideo = item.startsWith("\u3014vid\u3015") || item.startsWith("\u3014f&v\u3015");
                    String path;
                    if (item.startsWith("\u3014vid\u3015"))
                        path = PathUtils.DIRECTORY_VIDEO + item.substring(5);
                    else if (item.startsWith("\u3014f&v\u3015"))
                        path = PathUtils.DIRECTORY_FILE + item.substring(5);
                    else {
                        if (item.startsWith("\u3014"))
                            item = item.substring(5);
                        // Unlike the save branch, this reuses item and strips the tag from it in
                        // place.
                        path = PathUtils.DIRECTORY_PHOTO + item;
                    }

                    File file = new File(path);
                    if (file.exists()) {
                        if (isVideo) {
                            getVideoInfo(path);
                        } else {
                            // Request code 9221 ties this check to onRequestPermissionsResult. If
                            // the check returns false, the details appear only after that handler
                            // re-clicks the info button once permission is granted.
                            if (PermissionUtils.checkMediaLocationPermission(this, 9221))
                                showImageInfo(path);
                        }
                    } else {
                        Utils.showToast(this, getString(R.string.ss_031));
                    }
                }
                break;
        }
    }

    /**
     * An ExifInterface that cannot be opened for the path shows the file_08 toast instead of the
     * popup.
     */
    private void showImageInfo(String path) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            showExif(exif, path);
        } catch (IOException e) {
            Utils.showToast(this, getString(R.string.file_08));
        }
    }

    /**
     * Builds the image details popup from the file size, the EXIF dimensions, the date, a
     * reverse-geocoded address and the camera make and model.
     */
    private void showExif(ExifInterface exif, String path) {
        File file = new File(path);
        String filePath = getString(R.string.file_09) + " : " + path;
        long length = file.length();
        String fileSize = "";
        if (length >= 1024 * 1024) {
            // The integer division truncates to tenths before rounding. For example, 2,621,440
            // bytes gives 26,214,400 / 1,048,576 = 25, shown as "2.5MB".
            fileSize = (double) Math.round(length * 10 / (1024 * 1024)) / 10 + "MB";
        } else {
            // Under 1 MB the integer division drops the fraction, so 5,000 bytes shows as "4kB".
            fileSize = Math.round(length / 1024) + "kB";
        }
        fileSize = getString(R.string.file_10) + " : " + fileSize;
        String width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
        String height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
        int mPixel = Integer.parseInt(width) * Integer.parseInt(height);
        String mPixelStr = "";
        if (mPixel >= 100000) {
            // Megapixels to one decimal place. For example, 4000 x 3000 = 12,000,000 pixels gives
            // 120,000,000 / 1,000,000 = 120, shown as "12.0MP".
            mPixelStr = (double) Math.round(mPixel * 10 / 1000000) / 10 + "MP";
        } else if (mPixel >= 1000) {
            mPixelStr = Math.round(mPixel / 1000) + "kP";
        } else {
            mPixelStr = mPixel + "px";
        }
        String imageSize = getString(R.string.file_11) + " : " + width + " x " + height + " (" + mPixelStr + ")";
        String info = filePath + "\n\n" + fileSize + "\n\n" + imageSize;

        String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
        // An EXIF date is reformatted through ConvertDateFormat. If there is none, the file_16
        // string is shown.
        if (!TextUtils.isEmpty(date))
            date = ConvertDateFormat(date);
        else
            date = getString(R.string.file_16);

        double[] latLong = exif.getLatLong();
        if (latLong == null)
            latLong = new double[2];
        String address = getAddress(latLong[0], latLong[1]);

        String maker = exif.getAttribute(ExifInterface.TAG_MAKE);
        if (!TextUtils.isEmpty(maker)) {
            String model = exif.getAttribute(ExifInterface.TAG_MODEL);
            if (!TextUtils.isEmpty(model))
                maker += " " + model;
        } else
            maker = getString(R.string.file_18);

        new PhotoPopupWindow(this, path, info, date, address, maker).show();
    }

    /**
     * Reverse-geocodes one result and joins its country, admin area, locality, sub-locality and
     * thoroughfare, in that order, with spaces. Null parts are skipped. A geocoder IOException
     * leaves addresses null, which returns the file_17 string, as does an empty result.
     */
    private String getAddress(double lat, double lng) {
        List<Address> addresses = null;
        Geocoder geocoder = new Geocoder(this);
        try {
            addresses = geocoder.getFromLocation(lat, lng, 1);
        } catch (IOException e) {
        }

        if (addresses == null || addresses.isEmpty()) {
            return getString(R.string.file_17);
        }
        String country = addresses.get(0).getCountryName() != null ? addresses.get(0).getCountryName() : null;
        String adminArea = addresses.get(0).getAdminArea() != null ? addresses.get(0).getAdminArea() : null;
        String locality = addresses.get(0).getLocality() != null ? addresses.get(0).getLocality() : null;
        String subLocality = addresses.get(0).getSubLocality() != null ? addresses.get(0).getSubLocality() : null;
        String throughfare = addresses.get(0).getThoroughfare() != null ? addresses.get(0).getThoroughfare() : null;

        StringBuilder builder = new StringBuilder();
        if (country != null) {
            builder.append(country);
            builder.append(" ");
        }
        if (adminArea != null) {
            builder.append(adminArea);
            builder.append(" ");
        }
        if (locality != null) {
            builder.append(locality);
            builder.append(" ");
        }
        if (subLocality != null) {
            builder.append(subLocality);
            builder.append(" ");
        }
        if (throughfare != null) {
            builder.append(throughfare);
        }
        return builder.toString();
    }

    /**
     * Same lookup and formatting as getAddress, step for step.
     */
    private String GetAddress(double lat, double lng) {
        List<Address> addresses = null;
        Geocoder geocoder = new Geocoder(this);
        try {
            addresses = geocoder.getFromLocation(lat, lng, 1);
        } catch (IOException e) {
        }

        if (addresses == null || addresses.isEmpty()) {
            return getString(R.string.file_17);
        }
        String country = addresses.get(0).getCountryName() != null ? addresses.get(0).getCountryName() : null;
        String adminArea = addresses.get(0).getAdminArea() != null ? addresses.get(0).getAdminArea() : null;
        String locality = addresses.get(0).getLocality() != null ? addresses.get(0).getLocality() : null;
        String subLocality = addresses.get(0).getSubLocality() != null ? addresses.get(0).getSubLocality() : null;
        String throughfare = addresses.get(0).getThoroughfare() != null ? addresses.get(0).getThoroughfare() : null;

        StringBuilder builder = new StringBuilder();
        if (country != null) {
            builder.append(country);
            builder.append(" ");
        }
        if (adminArea != null) {
            builder.append(adminArea);
            builder.append(" ");
        }
        if (locality != null) {
            builder.append(locality);
            builder.append(" ");
        }
        if (subLocality != null) {
            builder.append(subLocality);
            builder.append(" ");
        }
        if (throughfare != null) {
            builder.append(throughfare);
        }
        return builder.toString();
    }

    private void getVideoInfo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any failure below, whether setDataSource rejecting the path or a parse of missing
            // metadata, reaches the catch. The catch releases the retriever again inside its own
            // try and shows the file_52 toast.
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            // The retriever is released once the needed metadata is read, before the strings are
            // built.
            retriever.release();

            File file = new File(path);
            String filePath = getString(R.string.file_09) + " : " + path;
            String fileSize = getString(R.string.file_10) + " : " + PathUtils.FormatFileSize(file.length());

            String videoSize = getString(R.string.file_49) + " : " + Integer.parseInt(videoWidth) + " x " + Integer.parseInt(videoHeight);

            String info = filePath + "\n\n" + fileSize + "\n\n" + videoSize;
            // The duration metadata is in milliseconds and is turned into a clock string by
            // formatMilliSecond.
            String durationStr = formatMilliSecond(Long.parseLong(duration));

            new PhotoPopupWindow(this, path, info, durationStr, "", "").show();
        } catch (Exception e) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            Utils.showToast(this, getString(R.string.file_52));
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, and adds the hour part only when it is
     * non-zero. For example, 3,725,000 ms gives 1 hour; the remainder 125,000 gives 2 minutes and
     * 5 seconds. The result is "1:" followed by Utils.doubleString(2), ":" and
     * Utils.doubleString(5).
     */
    private String formatMilliSecond(long milliSeconds) {
        int hours = (int) (milliSeconds / (1000 * 60 * 60));
        int minutes = (int) ((milliSeconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((milliSeconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        return ((hours > 0 ? hours + ":" : "") + Utils.doubleString(minutes) + ":" + Utils.doubleString(seconds));
    }

    /**
     * Expects the EXIF layout "YYYY:MM:DD HH:MM:SS": whitespace separates the date from the time,
     * and colons separate the fields. Year, month and day go to DateUtils.format; only hours and
     * minutes go to DateUtils.timeFormat, so seconds are dropped.
     */
    public String ConvertDateFormat(String date) {
        String[] checkDate = date.split("\\s+");
        String[] dateString1 = checkDate[0].split(":");
        String[] dateString2 = checkDate[1].split(":");
        return (DateUtils.format(dateString1[0], dateString1[1], dateString1[2], false, false) + "  " + DateUtils.timeFormat(dateString2[0] + ":" + dateString2[1]));
    }

    /**
     * Forwards a download progress value for a path straight to the adapter.
     */
    public void onDownloadUpdate(String path, int progress) {
        adapter.onDownloadUpdate(path, progress);
    }

    /**
     * Copies a video into PathUtils.STORAGE_VIDEO off the UI thread. It shows save_progress from
     * start to finish and reports success or failure with a toast.
     */
    public class SaveDiaryTask extends AsyncTaskExecutorService<Void, Integer, Boolean> {
        String realVideoPath;
        String videoName;
        ProgressBar progressBar;

        public SaveDiaryTask(String realVideoPath, String videoName, ProgressBar progressBar) {
            this.realVideoPath = realVideoPath;
            this.videoName = videoName;
            this.progressBar = progressBar;
        }


        @Override
        protected void onPreExecute() {
            // Shows the bar before the copy starts. onPostExecute hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }

        @SuppressWarnings("VisibleForTests")
        @Override
        protected Boolean doInBackground(Void result) {
            PathUtils.createDirectory(PathUtils.STORAGE_VIDEO);
            boolean result1 = false;
            File file = new File(realVideoPath);
            // The copy keeps the name without the tag.
            File diaryVideo = new File(PathUtils.STORAGE_VIDEO, videoName);
            boolean created = false;
            InputStream in = null;
            OutputStream out = null;
            try {
                // createNewFile returns false when a file with that name already exists. In that
                // case nothing is copied, yet result1 is still set to true, so the success toast
                // appears.
                created = diaryVideo.createNewFile();
                if (created) {
                    in = new FileInputStream(file);
                    out = new FileOutputStream(diaryVideo);

                    long size = file.length();
                    byte[] buffer = new byte[1024];
                    int read;
                    long totalRead = 0;

                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        totalRead += read;
                        // Percentage copied so far against the source length. For example, 524,288
                        // bytes read of 2,097,152 gives 100 * 524,288 / 2,097,152 = 25.
                        int uploadProgress = (int) (100 * totalRead / size);
                        publishProgress(uploadProgress);
                    }
                    out.close();
                    in.close();
                }
                result1 = true;
            } catch (Exception e) {
                result1 = false;
                // On any error both streams are closed quietly. The partial file is deleted only
                // when this task created it, so an existing file of the same name is left alone.
                PathUtils.closeQuietly(in);
                PathUtils.closeQuietly(out);
                if (created)
                    diaryVideo.delete();
            }
            return result1;
        }


        @Override
        protected void onProgressUpdate(Integer value) {
            // Values above 100 are ignored rather than passed to the progress bar.
            if (value <= 100)
                progressBar.setProgress(value);
        }

        @SuppressWarnings("VisibleForTests")
        @Override
        protected void onPostExecute(Boolean result1) {
            progressBar.setVisibility(View.GONE);
            Utils.showToast(PhotoFullScreenActivity.this, result1 ? getString(R.string.diary_49) : getString(R.string.diary_50));
        }
    }

    /**
     * Toggles the top bar and the counter together. Hiding slides the bar up and fades the
     * counter; showing slides the bar down and zooms the counter in.
     */
    public void clickPhotoView() {
        if (photo_top.getVisibility() == View.VISIBLE) {
            photo_top.setVisibility(View.GONE);
            photo_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_to_top));

            photo_count.setVisibility(View.GONE);
            photo_count.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_zoom_out));
        } else {
            photo_top.setVisibility(View.VISIBLE);
            photo_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_from_top));

            photo_count.setVisibility(View.VISIBLE);
            photo_count.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        }
    }

    /**
     * A resId of 0 shows the top bar and counter; any other value hides them. Each change is
     * animated only when the current visibility actually differs.
     */
    public void clickVideoView(int resId) {
        if (resId == 0) {
            if (photo_top.getVisibility() != View.VISIBLE) {
                photo_top.setVisibility(View.VISIBLE);
                photo_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_from_top));

                photo_count.setVisibility(View.VISIBLE);
                photo_count.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
            }
        } else {
            if (photo_top.getVisibility() == View.VISIBLE) {
                photo_top.setVisibility(View.GONE);
                photo_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_to_top));

                photo_count.setVisibility(View.GONE);
                photo_count.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_zoom_out));
            }
        }
    }

    /**
     * A resId of 1 hides the top bar; any other value shows it. The counter is never changed here.
     */
    public void youtubeToolbarVisibility(int resId) {
        if (resId == 1) {
            if (photo_top.getVisibility() == View.VISIBLE) {
                photo_top.setVisibility(View.GONE);
                photo_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_to_top));
            }
        } else {
            if (photo_top.getVisibility() != View.VISIBLE) {
                photo_top.setVisibility(View.VISIBLE);
                photo_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_from_top));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the 9221 request made by the info button. Clicking the info button again reruns
        // photoViewOnClick, so the details appear once permission is granted.
        if (requestCode == 9221) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                findViewById(R.id.photoview_info).performClick();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new orientation to the adapter so it can lay out the YouTube player.
        adapter.youtubeLayoutParams(newConfig.orientation);
    }

    /**
     * Releases every video player and clears progress saved by the JZVideoPlayer library.
     * backAction calls it before finishing.
     */
    private void stopAllVideos() {
        JZVideoPlayer.releaseAllVideos();
        JZVideoPlayer.clearSavedProgress(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the library pause the current video when the activity leaves the foreground.
        JZVideoPlayer.goOnPlayOnPause();
    }

    private void backPressedCallback() {
        // The callback is enabled from the start, so every back press runs backAction instead of
        // the default finish.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    /**
     * Unlike the close button, back also stops and clears the videos before finishing with the
     * same fade-out.
     */
    private void backAction() {
        stopAllVideos();
        finish();
        overridePendingTransition(0, R.anim.n_fade_out);
    }
}
