/*
 * Shows a diary's photos in a full-screen pager with a subject title, a "current / total" counter,
 * and top and bottom bars that ClickImageView slides away and back. onCreate reads the subject,
 * ten notes, nine photo paths and a text alignment from the launching intent, builds the path list
 * with FileUtils and hands everything to RDiaryPhotoAdapter. The buttons close the screen, copy
 * the current photo into the public Pictures folder after a storage permission check, share it, or
 * toggle the static viewNote flag the adapter reads. onResume decides whether to send the user to
 * LoginActivity, using fullimageLockstate and Utils.callActivity to tell a return from background
 * apart from the first start and from activities this screen opened.
 */
package com.bridavik.popdiary;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.bridavik.utils.FileUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class RDiaryPhotoView extends BaseActivity {

    private ViewPager viewPager;
    /**
     * Holds the latest indefinite permission snackbar so the back key can dismiss it; the short
     * messages from ShowSnackbar are not stored here.
     */
    Snackbar snackbar; // 스낵바
    ArrayList<String> filePaths = new ArrayList<>(); // 이미지 절대 경로
    ArrayList<String> notes = new ArrayList<>(); // 이미지 메모
    private TextView photo_subject, photo_count; // 이미지 제목, 이미지 번호
    private RelativeLayout photo_top; // 상단
    private LinearLayout photo_bottom; // 하단
    private RDiaryPhotoAdapter adapter;
    /**
     * Index of the page on screen, used by the save and share buttons; it stays 0 until the first
     * onPageSelected, which matches setCurrentItem(0).
     */
    private int currentPage;
    private boolean toolbarState = true; // 아래/위로 슬라이드 되는 메뉴 보여주는 상태
    boolean isCheckWriteExStorage = false;
    /**
     * Static so the adapter can read it; onDestroy resets it, so each opening starts with notes
     * hidden.
     */
    static boolean viewNote;
    /**
     * Lock arming flag: false right after creation or after returning from an activity this screen
     * launched, true once a plain resume has passed; while true, a resume with the lock enabled
     * and a saved password opens the login screen.
     */
    public static Boolean fullimageLockstate = false;
    public static final int REQ_CODE_REQUEST_SETTING = 20;

    Animation animSlideUpTop;
    Animation animSlideDownTop;
    Animation animSlideUpBottom;
    Animation animSlideDownBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r_diary_photo_view);

        viewPager = (ViewPager) findViewById(R.id.pd_pager);
        photo_subject = (TextView) findViewById(R.id.photo_subject);
        photo_count = (TextView) findViewById(R.id.photoview_count);
        photo_top = (RelativeLayout) findViewById(R.id.photoview_top);
        photo_bottom = (LinearLayout) findViewById(R.id.photoview_bottom);

        // load animation
        animSlideUpTop = AnimationUtils.loadAnimation(this, R.anim.slide_up_to_top);
        animSlideDownTop = AnimationUtils.loadAnimation(this, R.anim.slide_down_from_top);
        animSlideUpBottom = AnimationUtils.loadAnimation(this, R.anim.slide_up_from_bottom);
        animSlideDownBottom = AnimationUtils.loadAnimation(this, R.anim.slide_down_to_bottom);

        // set animation Listener
        animSlideUpTop.setAnimationListener(slideUpTop);
        // Only the two hiding animations get listeners, which set the bars to GONE when they
        // finish.
        animSlideDownBottom.setAnimationListener(slideDownBottom);

        int margin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);

        // 어댑터에서 이미지를 가져오기 위해 필요한 데이터 가져오기
        Intent intent = getIntent();

        String subject = intent.getStringExtra("subject");

        String note00 = intent.getStringExtra("note_00");
        String note01 = intent.getStringExtra("note_01");
        String note02 = intent.getStringExtra("note_02");
        String note03 = intent.getStringExtra("note_03");
        String note04 = intent.getStringExtra("note_04");
        String note05 = intent.getStringExtra("note_05");
        String note06 = intent.getStringExtra("note_06");
        String note07 = intent.getStringExtra("note_07");
        String note08 = intent.getStringExtra("note_08");
        String note09 = intent.getStringExtra("note_09");

        String photoPath01 = intent.getStringExtra("photoPath_01");
        String photoPath02 = intent.getStringExtra("photoPath_02");
        String photoPath03 = intent.getStringExtra("photoPath_03");
        String photoPath04 = intent.getStringExtra("photoPath_04");
        String photoPath05 = intent.getStringExtra("photoPath_05");
        String photoPath06 = intent.getStringExtra("photoPath_06");
        String photoPath07 = intent.getStringExtra("photoPath_07");
        String photoPath08 = intent.getStringExtra("photoPath_08");
        String photoPath09 = intent.getStringExtra("photoPath_09");

        String textAlign = intent.getStringExtra("textAlign");

        // The adapter reads these by fixed index up to 9, so all ten slots are added even when an
        // extra is missing and its value is null.
        notes.add(0, note00);
        notes.add(1, note01);
        notes.add(2, note02);
        notes.add(3, note03);
        notes.add(4, note04);
        notes.add(5, note05);
        notes.add(6, note06);
        notes.add(7, note07);
        notes.add(8, note08);
        notes.add(9, note09);

        filePaths = new FileUtils(getApplicationContext(), photoPath01, photoPath02, photoPath03, photoPath04, photoPath05, photoPath06, photoPath07, photoPath08, photoPath09).getFilePaths();
        final int photoCount = filePaths.size();

        // Selects which note-index mapping the adapter uses for its pages.
        boolean isPhotoPath01 = !TextUtils.isEmpty(photoPath01);

        adapter = new RDiaryPhotoAdapter(this, filePaths, notes, textAlign, isPhotoPath01, Glide.with(this));
        viewPager.setAdapter(adapter);
        // Keeps every photo page attached, so the note toggle reaches each page's layout and not
        // only those next to the current one.
        viewPager.setOffscreenPageLimit(photoCount - 1);

        viewPager.setPageMargin(margin);
        viewPager.setPageMarginDrawable(R.drawable.fullscreen_image_margin);

        viewPager.setCurrentItem(0);
        photo_subject.setText(subject);
        // The listener is added after setCurrentItem(0), so the first counter label is written
        // here rather than in onPageSelected.
        photo_count.setText("1 / " + photoCount);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based: with three photos, position 1 shows "2 / 3".
                photo_count.setText(position + 1 + " / " + photoCount);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Starts unarmed, so the first onResume after creation sets the flag instead of showing
        // the login screen.
        fullimageLockstate = false;
        POPdiary.lockState = false;
    }

    // 사진 관련 버튼 모음
    public void photoOnClick(View v) {
        switch (v.getId()) {
            case R.id.photoview_close:
                // close
                finish();
                overridePendingTransition(0, R.anim.n_fade_out);
                break;
            case R.id.photoview_archive:
                // save photo file
                if (CheckWriteExStorage()) {
                    final String path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/POPdiary/";

                    File file1 = new File(filePaths.get(currentPage));
                    String filename = file1.getName();
                    // The copy keeps the source file name, so saving the same photo again writes
                    // to the same target and replaces the earlier copy.
                    File file2 = new File(path, filename);

                    if (!file2.getParentFile().exists()) {
                        file2.getParentFile().mkdirs();
                    }

                    try {
                        // createNewFile creates an empty file only when none exists; the
                        // FileOutputStream in CopyFile then truncates and fills it either way.
                        file2.createNewFile();
                        CopyFile(file1, file2);
                        ShowSnackbar(getString(R.string.file_04));
                    } catch (IOException e) {
                        e.printStackTrace();
                        ShowSnackbar(getString(R.string.diary_50));
                    }
                }
                break;
            case R.id.photoview_share:
                // 공유...
                String filepath = "";
                filepath = filepath + filePaths.get(currentPage);
                File f = new File(filepath);
                Uri ufile = Utils.getFileUri(this, f);
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, ufile);
                share.setType("image/*");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.title_24)));
                // Marks that the chooser was opened from here, so the onResume on return clears
                // the lock flags instead of asking for the password.
                Utils.callActivity = true;
                break;
            case R.id.photo_text:
                // Text viewer on / off
                viewNote = !viewNote;
                // The button's selected state mirrors viewNote, and the adapter call applies it to
                // every page's note layout with a fade.
                v.setSelected(!v.isSelected());
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void CopyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();

        try {
            // Transfers the source from offset 0 for its whole length in a single call.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    // top, bottom toggle
    void ClickImageView() {
        // When the bars are shown they slide out and the listeners hide them at the end; when
        // hidden they are made VISIBLE first so the slide-in can be seen.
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

    private boolean CheckWriteExStorage() {
        isCheckWriteExStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (isCheckWriteExStorage) {
            return true;
        } else {
            // shouldShowRequestPermissionRationale is true after a denial without "don't ask
            // again", and the action then asks again through PermissionClass. Otherwise, which
            // covers both the very first check and a permanent denial, the action opens the app's
            // settings page.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ShowSnackbarDenied(getString(R.string.permission_17), getString(R.string.dialog_04));
            } else {
                ShowSnackbarRationale(getString(R.string.permission_12), getString(R.string.dialog_10));
            }
            return false;
        }
    }

    private void setWriteExStorageListener() {

        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // These callbacks only record the result; saving still needs another tap on the
                // archive button.
                isCheckWriteExStorage = true;
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                isCheckWriteExStorage = false;
            }
        };

        new PermissionClass(this)
                .setPermissionListener(permissionListener)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    private void ShowSnackbarDenied(String snackbarText, String snackbarAction) {
        // LENGTH_INDEFINITE keeps the message up until its action runs, it is replaced, or the
        // back key dismisses it through the snackbar field.
        snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), snackbarText, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(snackbarAction, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWriteExStorageListener();
            }
        });
        snackbar.show();
    }

    private void ShowSnackbarRationale(String snackbarText, String snackbarAction) {
        snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), snackbarText, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(snackbarAction, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Settings로 이동합니다.
                Intent intent;
                try {
                    intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQ_CODE_REQUEST_SETTING);
                    // Set after launching settings so that coming back does not trigger the
                    // password screen in onResume.
                    Utils.callActivity = true;
                } catch (ActivityNotFoundException e) {
                    // 만일 문제가 발생하면 해당코드를 사용합니다.
                    e.printStackTrace();
                    // Used when no activity handles the per-app details screen: opens the general
                    // application list instead.
                    intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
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
        // Any returning result disarms the lock, so the resume that follows re-arms it rather than
        // locking.
        fullimageLockstate = false;
    }

    private void ShowSnackbar(String Text) {
        Snackbar snackbarText = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), Text, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbarText.getView();
        // Reaches into the support library's snackbar layout by its snackbar_text id to center the
        // message.
        TextView snackbar_text = snackbarView.findViewById(R.id.snackbar_text);
        snackbar_text.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbarText.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back first dismisses an open permission snackbar; only a second back press
                // leaves the screen.
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                } else {
                    finish();
                    // Same fade-out exit as the close button.
                    overridePendingTransition(0, R.anim.n_fade_out);
                }
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    Animation.AnimationListener slideUpTop = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            // Hides the top bar once its slide-out ends; ClickImageView makes it visible again
            // before sliding it back.
            photo_top.setVisibility(View.GONE);
        }

    };

    Animation.AnimationListener slideDownBottom = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            photo_bottom.setVisibility(View.GONE);
        }

    };

    // photo view lock pattern
    @Override
    protected void onResume() {
        super.onResume();
        // callActivity true means this resume is a return from an activity this screen started,
        // the share chooser or settings, so the flag is consumed and reset without locking.
        if (!Utils.callActivity) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean lockBox  = prefs.getBoolean("LOGINCHECKBOX", false);
            boolean backMode = prefs.getBoolean("LOGINCHECKONE", false);
            String result_Password = prefs.getString("RESULT_PASSWORD", "");

            // Locking applies only when LOGINCHECKBOX is on and LOGINCHECKONE is off. Example:
            // after onCreate the flag is false, so the first resume only sets it true; leaving for
            // the home screen and coming back then finds it true and, with a saved password, opens
            // LoginActivity.
            if (lockBox && !backMode) {
                if (fullimageLockstate) {
                    // An empty saved password skips the login screen even when the flag is armed.
                    if (result_Password.length() != 0) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("password", result_Password);
                        intent.putExtra("btn_mode", 5);
                        intent.putExtra("loginmode", 26);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_up_pager, R.anim.hold);
                    }
                } else {
                    fullimageLockstate = true;
                }
            }
        } else {
            fullimageLockstate = false;
            Utils.callActivity = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Static state outlives the activity, so it is cleared here for the next photo view.
        viewNote = false;
        super.onDestroy();
    }
}
