/*
 * Shows photos full screen in a ViewPager, with a title, date and "n/total" counter that follow
 * the selected page, and buttons to share, copy into the public Pictures folder, show file and
 * EXIF details in a popup, or close. Photo names, titles, dates and locations arrive as parallel
 * intent lists indexed by page position, and currentPage records which entry the buttons act on.
 * ClickPhotoView toggles the top and bottom bars with slide animations. Copying needs the
 * write-storage permission, requested through snackbars. onResume works with the static flags
 * fullphotoLockstate and Utils.callActivity to decide when to put LoginActivity in front.
 */
package com.bridavik.photo;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import com.google.android.material.snackbar.Snackbar;
import androidx.exifinterface.media.ExifInterface;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridavik.permission.PermissionClass;
import com.bridavik.permission.PermissionListener;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.LoginActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/*
*  Activity for showing Full screen image
*/
public class PhotoFullScreenView extends BaseActivity {
    /**
     * Request code used when opening system settings; onActivityResult does not check it and
     * clears the lock flag for any result.
     */
    public static final int REQ_CODE_REQUEST_SETTING = 20;
    /**
     * Static lock flag read by onResume: false means the next resume only arms it, true means a
     * resume shows the login screen. Cleared in onCreate and onActivityResult.
     */
    public static Boolean fullphotoLockstate = false;

    private PhotoFullScreenAdapter adapter;
    private ViewPager viewPager;
    private int mode;
    /**
     * Index into the parallel lists for the page on screen; every button action reads it.
     */
    private int currentPage;
    private ArrayList<String> photoPaths = new ArrayList<>();
    private ArrayList<String> titleArray = new ArrayList<>();
    private ArrayList<String> dateArray = new ArrayList<>();
    private ArrayList<String> locationArray = new ArrayList<>();
    private TextView photo_title;
    private TextView photo_date;
    private TextView photo_count;
    private RelativeLayout photo_top;
    private LinearLayout photo_bottom;
    /**
     * True while the top and bottom bars are shown; ClickPhotoView flips it after starting the
     * animations.
     */
    private boolean toolbarState = true;
    private Animation animSlideUpTop;
    private Animation animSlideDownTop;
    private Animation animSlideUpBottom;
    private Animation animSlideDownBottom;
    /**
     * Last known result of the write-storage check, refreshed on each archive tap and by the
     * permission listener.
     */
    private boolean isCheckWriteExStorage = false;
    /**
     * Holds only the permission snackbars, which stay until acted on, so onKeyDown can dismiss one
     * before back closes the screen. The short message snackbars use a local variable and are not
     * tracked here.
     */
    private Snackbar snackbar;

    /**
     * Attached to the top bar's hide animation, so the bar becomes GONE once it has slid out
     * instead of snapping back.
     */
    Animation.AnimationListener slideUpTop = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            photo_top.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    Animation.AnimationListener slideDownTop = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            photo_top.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    Animation.AnimationListener slideUpBottom = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            photo_bottom.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Attached to the bottom bar's hide animation; hides the bar when the slide ends.
     */
    Animation.AnimationListener slideDownBottom = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            photo_bottom.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_fullscreen_view);

        Utils.getLanguage(this);
        Utils.initDateTimeFormat(this);
        viewPager = findViewById(R.id.photoview_pager);
        photo_title = findViewById(R.id.photoview_title);
        photo_count = findViewById(R.id.photoview_count);
        photo_date = findViewById(R.id.photoview_date);
        photo_top = findViewById(R.id.photoview_top);
        photo_bottom = findViewById(R.id.photoview_bottom);

        // Loaded once and reused by ClickPhotoView on every toggle.
        animSlideUpTop = AnimationUtils.loadAnimation(this, R.anim.slide_up_to_top);
        animSlideDownTop = AnimationUtils.loadAnimation(this, R.anim.slide_down_from_top);
        animSlideUpBottom = AnimationUtils.loadAnimation(this, R.anim.slide_up_from_bottom);
        animSlideDownBottom = AnimationUtils.loadAnimation(this, R.anim.slide_down_to_bottom);

        animSlideUpTop.setAnimationListener(slideUpTop);
        animSlideDownBottom.setAnimationListener(slideDownBottom);

        Intent i = getIntent();
        // Defaults to 0; it must be a valid index into every list, since titleArray and dateArray
        // are read at it below.
        int position = i.getIntExtra("position", 0);
        // The field's current value, 0 for a new activity, is the default; mode 10 makes showExif
        // take date and location from the intent lists instead of EXIF.
        mode = i.getIntExtra("mode", mode);
        photoPaths = i.getStringArrayListExtra("photoArray");
        titleArray = i.getStringArrayListExtra("titleArray");
        dateArray = i.getStringArrayListExtra("dateArray");
        locationArray = i.getStringArrayListExtra("locationArray");

        int pagerMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);


        adapter = new PhotoFullScreenAdapter(this, Glide.with(this), photoPaths);
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(pagerMargin);
        viewPager.setPageMarginDrawable(R.drawable.fullscreen_image_margin);
        // setCurrentItem runs before the page listener is added, so the header for the first page
        // is filled in by hand below. Example: position 2 of 5 photos shows "3/5".
        viewPager.setCurrentItem(position);

        photo_title.setText(titleArray.get(position));
        photo_date.setText(dateArray.get(position));
        String c = (position + 1) + "/" + photoPaths.size();
        photo_count.setText(c);
        currentPage = position;

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each list is read at the new position, so titleArray and dateArray need at least
                // as many entries as photoPaths.
                photo_title.setText(titleArray.get(position));
                photo_date.setText(dateArray.get(position));
                String c = (position + 1) + "/" + photoPaths.size();
                photo_count.setText(c);
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPix) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Both lock flags start cleared, so the first onResume after creation only arms
        // fullphotoLockstate rather than showing the login screen.
        fullphotoLockstate = false;
        Utils.lockState = false;
    }

    public void photoViewOnClick(View view) {
        switch (view.getId()) {
            case R.id.photoview_share:
                // Entries are names relative to the app's photo directory; the full path is
                // rebuilt here and in the other actions.
                String path = PathUtils.DIRECTORY_PHOTO + photoPaths.get(currentPage);
                Uri photoUri = Utils.getFileUri(this, new File(path));

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                shareIntent.setType("image/*");
                // The read grant lets the receiving app open the content Uri. callActivity is set
                // so onResume treats the return from the chooser as internal and skips the login
                // screen.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.title_24)));
                Utils.callActivity = true;
                break;

            case R.id.photoview_archive:
                // Without permission, CheckWriteExStorage shows a snackbar and nothing is copied;
                // the user must tap archive again once permission is granted.
                if (CheckWriteExStorage()) {
                    File destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/POPdiary/");

                    File originFile = new File(PathUtils.DIRECTORY_PHOTO + photoPaths.get(currentPage));
                    String fileName = originFile.getName();
                    File destFile = new File(destDir, fileName);

                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }

                    try {
                        // The copy keeps the original file name, so archiving the same photo twice
                        // overwrites the earlier copy.
                        destFile.createNewFile();
                        CopyFile(originFile, destFile);
                        ShowSnackbar(getString(R.string.file_04));
                    } catch (IOException e) {
                        e.printStackTrace();
                        ShowSnackbar(getString(R.string.diary_50));
                    }
                }
                break;

            case R.id.photoview_info:
                String photoPath = PathUtils.DIRECTORY_PHOTO + photoPaths.get(currentPage);
                ExifInterface exifInterface = null;
                try {
                    // An unreadable file makes the constructor throw IOException, which ends in
                    // the failure snackbar instead of the popup.
                    exifInterface = new ExifInterface(photoPath);
                    showExif(exifInterface, photoPath);


                } catch (IOException e) {
                    e.printStackTrace();
                    ShowSnackbar(getString(R.string.file_08));
                }
                break;

            case R.id.photoview_close:
                finish();
                overridePendingTransition(0, R.anim.n_fade_out);
                break;
        }
    }

    /**
     * Builds the texts for PhotoPopupWindow: a block with path, size and resolution, plus separate
     * date, location and camera strings, each falling back to a fixed string when EXIF has no
     * value.
     */
    private void showExif(ExifInterface exifInterface, String photoPath) {
        //파일명
        File f = new File(photoPath);
        String fileName = getString(R.string.file_09) + " : " + photoPath;

        //파일 크기
        long fileSize = f.length();
        String fileSizeStr;
        // From 1 MB up one decimal is shown: 2,621,440 bytes gives 26,214,400 / 1,048,576 = 25 by
        // integer division, then 2.5MB. Smaller files show whole kB, e.g. 512,000 / 1024 = 500kB.
        if (fileSize >= 1048576) {// 1048576Byte = 1MB
            double d = Math.round(fileSize * 10 / 1048576);
            d = d / 10.0;
            fileSizeStr = String.valueOf(d) + "MB";

        } else {
            fileSizeStr = String.valueOf(Math.round(fileSize / 1024)) + "kB";
        }

        String fileSizeOutput = getString(R.string.file_10) + " : " + fileSizeStr;

        //사진의 해상도(pixcel)
        String photoWidth = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
        String photoHeight = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);

        // The pixel count picks the unit: 4000 x 3000 = 12,000,000 gives 120,000,000 / 1,000,000 =
        // 120, then 12.0MP; 640 x 480 = 307,200 gives 0.3MP; 200 x 150 = 30,000 gives 30kP; under
        // 1000 the raw count is shown.
        int photoQuality = Integer.parseInt(photoWidth) * Integer.parseInt(photoHeight);
        String res;
        if (photoQuality >= 100000) {
            double d = Math.round(photoQuality * 10 / 1000000);
            d = d / 10.0;
            res = String.valueOf(d) + "MP";

        } else if (photoQuality >= 1000) {
            res = String.valueOf(Math.round(photoQuality / 1000)) + "kP";

        } else {
            res = photoQuality + "px";

        }
        String resolution = getString(R.string.file_11) + " : " + photoWidth + " x " + photoHeight + " (" + res + ")";

        String resultInfo = fileName + "\n\n" + fileSizeOutput + "\n\n" + resolution;

        //기록 날짜
        String date;

        // Outside mode 10 the date comes from the EXIF DateTime tag; in mode 10 it is taken
        // unchanged from the intent's date list.
        if (mode != 10) {
            String modifyData = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);

            if (modifyData != null && modifyData.length() != 0) {
                date = ConvertDateFomat(modifyData);
            } else {
                date = getString(R.string.file_16);
            }
        } else {
            date = dateArray.get(currentPage);
        }
        //위치
        String location;
        if (mode != 10) {
            GeoDegree geo = new GeoDegree(exifInterface);
            location = geo.toString();
            // An invalid GeoDegree keeps both fields null, and string concatenation turns that
            // into "null, null", which is how missing GPS data is detected.
            if (location.equals("null, null")) {
                location = getString(R.string.file_17);
            }
        } else {
            String s = locationArray.get(currentPage);
            // In mode 10 each entry holds latitude and longitude separated by a horizontal bar
            // character; both parts must parse as doubles.
            String[] temp = s.split("\\―");
            double latit = Double.parseDouble(temp[0]);
            double longit = Double.parseDouble(temp[1]);
            location = latit + ", " + longit;
        }
        //카메라 정보
        String camera;
        String tag_make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
        // The model is appended only when a make exists; a model alone still falls back to the
        // default camera string.
        if (tag_make != null && tag_make.length() != 0) {
            camera = tag_make;
            String tag_model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            if (tag_model != null && tag_model.length() != 0) {
                camera = camera + " " + tag_model;
            }
        } else {
            camera = getString(R.string.file_18);
        }

        PhotoPopupWindow photoPopupWindow = new PhotoPopupWindow(this, photoPaths.get(currentPage), resultInfo, date, location, camera);
        photoPopupWindow.show();
    }

    /**
     * Expects EXIF's "YYYY:MM:DD HH:MM:SS" layout: whitespace splits date from time, colons split
     * their fields. Year, month and day go to DateUtils.format, hours:minutes to
     * DateUtils.timeFormat, and seconds are dropped. Input without a time part or with fewer
     * fields throws ArrayIndexOutOfBoundsException.
     */
    public String ConvertDateFomat(String date) {

        String[] asd = date.split("\\s+");

        String[] yearParse = asd[0].split(":");
        String[] tParse = asd[1].split(":");

        String modifyDate = DateUtils.format(yearParse[0], yearParse[1], yearParse[2], false, false) + "  " +
                DateUtils.timeFormat(tParse[0] + ":" + tParse[1]);

        return modifyDate;

    }

    private String getTagString(String tag, String tagId, ExifInterface exifInterface) {
        return (tag + " : " + exifInterface.getAttribute(tagId) + "\n\n");
    }

    //class for getting Latitude and Longitude from EXIF information using ExifInterface
    public class GeoDegree {
        private Float longitude = null;
        private Float latitude = null;
        private boolean valid = false;

        /**
         * Coordinates are computed only when all four GPS tags exist; otherwise valid stays false
         * and both values stay null. Any reference other than "N" or "E" negates the value, giving
         * south or west.
         */
        public GeoDegree(ExifInterface exif) {
            String latstr = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String latref = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String lonstr = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String lonref = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            if (latstr != null && latref != null && lonstr != null &&lonref != null) {
                this.valid = true;
                if (latref.equals("N")) {
                    this.latitude = convertToDegree(latstr);
                } else {
                    this.latitude = 0-convertToDegree(latstr);
                }

                if (lonref.equals("E")) {
                    this.longitude = convertToDegree(lonstr);
                } else {
                    this.longitude = 0-convertToDegree(lonstr);
                }
            }
        }

        //convert latitude and longitude string to a float value
        private Float convertToDegree(String stringDMS) {
            Float result = null;
            String[] DMS = stringDMS.split(",", 3);

            String[] stringD = DMS[0].split("/", 2);
            Double D0 = new Double(stringD[0]);
            Double D1 = new Double(stringD[1]);
            Double FloatD = D0/D1;

            String[] stringM = DMS[1].split("/", 2);
            Double M0 = new Double(stringM[0]);
            Double M1 = new Double(stringM[1]);
            Double FloatM = M0/M1;

            String[] stringS = DMS[2].split("/", 2);
            Double S0 = new Double(stringS[0]);
            Double S1 = new Double(stringS[1]);
            Double FloatS = S0/S1;

            result = new Float(FloatD + (FloatM/60) + (FloatS/3600));
            return result;
        }


        public boolean isValid() {
            return valid;
        }

        @Override
        public String toString() {
            String result = latitude + ", " + longitude;
            return result;
        }

        public Float getLatitude() {
            return latitude;
        }

        public Float getLongitude() {
            return longitude;
        }


        /**
         * Degrees scaled to millionths and truncated, e.g. 37.51 becomes 37510000. When isValid is
         * false the field is null and unboxing throws NullPointerException.
         */
        public int getLatitudeE6() {
            return (int) (latitude*1000000);
        }

        public int getLongitudeE6() {
            return (int) (longitude*1000000);
        }
    }

    //copy file to other folder
    private void CopyFile(File source, File dest) throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        // Both channels are closed in finally so the files are released even when the transfer
        // throws; the exception still reaches the caller.
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } finally {
            if (inputChannel != null) {
                inputChannel.close();
            }
            if (outputChannel != null) {
                outputChannel.close();
            }
        }
    }

    /**
     * Hidden bars are GONE after their hide animation, so they are made visible before the show
     * animations start, or those would play on invisible views.
     */
    public void ClickPhotoView() {
        if (toolbarState) {
            photo_top.startAnimation(animSlideUpTop);
            photo_bottom.startAnimation(animSlideDownBottom);

        } else {
            photo_top.setVisibility(View.VISIBLE);
            photo_bottom.setVisibility(View.VISIBLE);
            photo_top.startAnimation(animSlideDownTop);
            photo_bottom.startAnimation(animSlideUpBottom);
        }
        toolbarState = !toolbarState;
    }

    //Check permission, storage
    private boolean CheckWriteExStorage() {

        // Checked fresh on every call instead of trusting the cached field.
        isCheckWriteExStorage = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        if (isCheckWriteExStorage) {
            return true;
        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
            ShowSnackbarDenied(getString(R.string.permission_17), getString(R.string.dialog_04));
        }
        else {
            ShowSnackbarRationale(getString(R.string.permission_12), getString(R.string.dialog_10));
        }

        return false;
    }

    private void setWriteExStorageListener() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // Only the cached flag changes; the copy is not retried, so archive must be tapped
                // again.
                isCheckWriteExStorage = true;
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                isCheckWriteExStorage = false;
            }
        };

        new PermissionClass(this)
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }


    //Show Snackbar against permission
    private void ShowSnackbarDenied(String content, String action) {
        View parentLayout = getWindow().getDecorView().findViewById(android.R.id.content);
        snackbar = Snackbar.make(parentLayout , content, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWriteExStorageListener();
            }
        });
        snackbar.show();
    }

    private void ShowSnackbarRationale(String content, String action) {
        View parentLayout = getWindow().getDecorView().findViewById(android.R.id.content);
        snackbar = Snackbar.make(parentLayout , content, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.parse("package:" + getPackageName()));
                    // callActivity is set in both branches so the return from settings skips the
                    // login screen in onResume. If the app details page cannot be opened, the
                    // general application list is opened instead.
                    startActivityForResult(intent, REQ_CODE_REQUEST_SETTING);
                    Utils.callActivity = true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivityForResult(intent, REQ_CODE_REQUEST_SETTING);
                    Utils.callActivity = true;
                }
            }
        });
        snackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result clears the lock flag, so the onResume that follows only rearms it.
        fullphotoLockstate = false;
    }

    private void ShowSnackbar(String content) {
        // 액티비티에서 스낵바 생성하기
        Snackbar snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), content, Snackbar.LENGTH_SHORT);

        // Snackbar 영역에 있는 Text 가운데 정렬
        View snackbarView = snackbar.getView();
        // Centers the message text through the Material library's snackbar_text view id.
        TextView snackbar_text = snackbarView.findViewById(R.id.snackbar_text);
        snackbar_text.setGravity(Gravity.CENTER_HORIZONTAL);

        snackbar.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back button pressed
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {

                case KeyEvent.KEYCODE_BACK: {

                    // Back first dismisses a pending permission snackbar; only a later press
                    // closes the screen with the fade-out. Returning false in both cases skips
                    // super.onKeyDown, so default back handling does not also run.
                    if (snackbar != null && snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                    else {
                        finish();
                        overridePendingTransition(0, R.anim.n_fade_out);
                    }
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a chooser or settings screen (callActivity true) both flags are just cleared.
        // Otherwise, with LOGINCHECKBOX on and LOGINCHECKONE off, the first such resume arms
        // fullphotoLockstate and any later one opens LoginActivity with the stored password, if
        // one is saved.
        if(!Utils.callActivity) {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            Boolean loginStatus2 = sharedPreferences.getBoolean("LOGINCHECKBOX", false);
            Boolean loginOne2 = sharedPreferences.getBoolean("LOGINCHECKONE", false);

            final String loginPassword2 = sharedPreferences.getString("RESULT_PASSWORD", "");

            if(loginStatus2 == true && loginOne2 == false) {

                if (fullphotoLockstate) {
                    if (loginPassword2.length() != 0) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("password", loginPassword2);
                        intent.putExtra("btn_mode", 5);
                        intent.putExtra("loginmode", 34);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_up_pager, R.anim.hold);
                    }
                } else {
                    fullphotoLockstate = true;
                }

            }
        }
        else{
            fullphotoLockstate = false;
            Utils.callActivity = false;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
