/*
 * Hosts the full-screen photo pager for a diary entry, with its top and bottom control bars.
 * onCreate reads the start position, subject, notes, photo paths, alignment and note-offset flag
 * from the launching Intent, builds an RDiaryPhotoAdapter, and keeps a "current / total" counter
 * and currentPage in step with page changes. photoOnClick routes button taps by view id to close
 * the viewer, toggle notes, share the current file or copy it into a POPdiary folder under the
 * public Pictures directory. The static viewNote flag is the state shared with the adapter: it is
 * flipped here, read by the adapter when notified, and cleared in onDestroy. Saving needs the
 * write-storage permission, which is requested through snackbars that either ask again or open the
 * app settings.
 */
package com.bridavik.photo;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bridavik.permission.PermissionClass;
import com.bridavik.permission.PermissionListener;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class RDiaryPhotoView extends BaseActivity {

    /**
     * Request code sent with the settings Intent from the settings snackbar; onActivityResult does
     * not check it.
     */
    public static final int REQ_CODE_REQUEST_SETTING = 20;

    private PhotoFullScreenViewPager viewPager;
    private TextView photo_subject;
    private TextView photo_count;
    private RelativeLayout photo_top;
    private LinearLayout photo_bottom;
    private RDiaryPhotoAdapter adapter;
    Animation animSlideUpTop, animSlideDownTop;
    Animation animSlideUpBottom, animSlideDownBottom;
    ArrayList<String> photoPathArray = new ArrayList<>();
    ArrayList<String> noteArray = new ArrayList<>();
    /**
     * Both the permission check and the PermissionClass listener write this flag, but the save
     * path uses only the return value of CheckWriteExStorage.
     */
    boolean isCheckWriteExStorage = false;
    Snackbar snackbar;

    /**
     * Index of the page on screen; share and save use it to pick the file from photoPathArray.
     */
    private int currentPage;
    /**
     * Static so the adapter can read it without a reference to this activity; it therefore
     * outlives the instance, which is why onDestroy resets it.
     */
    static boolean viewNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r_diary_photo_view);

        viewPager = findViewById(R.id.photoview_pager);
        photo_subject = findViewById(R.id.photo_subject);
        photo_count = findViewById(R.id.photoview_count);
        photo_top = findViewById(R.id.photoview_top);
        photo_bottom = findViewById(R.id.photoview_bottom);

        //애니메이션 설정
        animSlideUpTop = AnimationUtils.loadAnimation(this, R.anim.slide_up_to_top);
        animSlideDownTop = AnimationUtils.loadAnimation(this, R.anim.slide_down_from_top);
        animSlideUpBottom = AnimationUtils.loadAnimation(this, R.anim.slide_up_from_bottom);
        animSlideDownBottom = AnimationUtils.loadAnimation(this, R.anim.slide_down_to_bottom);

        // Gap between pages in pixels, filled with the margin drawable set below.
        int pageMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        Intent receive = this.getIntent();

        int position = receive.getIntExtra("position",0);
        String subject = receive.getStringExtra("subject");
        noteArray = receive.getStringArrayListExtra("noteArray");
        photoPathArray = receive.getStringArrayListExtra("photoArray");
        String textAlign = receive.getStringExtra("textAlign");
        // Defaults to true, the offset where the first note string is the first page's top note.
        boolean isPhoto_01 = receive.getBooleanExtra("isPhoto_01", true);
        // Total shown in the counter; the page listener captures it, which is why it is final.
        final int photoCount = photoPathArray.size();

        adapter = new RDiaryPhotoAdapter(this,
                Glide.with(this),
                photoPathArray,
                noteArray,
                textAlign,
                isPhoto_01);

        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(pageMargin);
        viewPager.setPageMarginDrawable(R.drawable.fullscreen_image_margin);
        // The listener is added only after this call, so it does not report the start page, and
        // currentPage and the counter are set by hand. Example: position 2 with five photos shows
        // "3 / 5".
        viewPager.setCurrentItem(position);
        currentPage = position;

        photo_subject.setText(subject);
        photo_count.setText((position+1) + " / " + photoCount);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {    }

            @Override
            public void onPageSelected(int position) {
                photo_count.setText((position + 1) + " / " + photoCount);
                currentPage = position;
                // instantiateItem does not read viewNote, so notifying while notes are shown also
                // makes the note layouts of newly created pages visible.
                if (viewNote)
                    adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {   }
        });

        ThemeUtils.photoMaskVisibility(findViewById(R.id.photoView_mask));
    }

    // 사진, 사진노트 화면출력 둘다 ▶ 버튼으로 애니메이션
    public void photoOnClick(View v) {
        // Dispatches on the clicked view's id; any id not listed here does nothing.
        switch (v.getId()) {
            case R.id.photoview_close: {
                finish();
                overridePendingTransition(0, R.anim.n_fade_out);
                break;
            }
            case R.id.photo_text: {
                viewNote = !viewNote; // 기존 값 Convert, true→false, false→true
                v.setSelected(!v.isSelected()); //v 버튼의 상태 변경
                // Pushes the new flag to every note layout the adapter has recorded.
                adapter.notifyDataSetChanged();
                break;
            }
            case R.id.photoview_share: {
                // currentPage picks the file, so sharing follows the page on screen rather than
                // the launch position.
                String shareImagePath = photoPathArray.get(currentPage);

                File f = new File(shareImagePath);
                Uri phoUri = Utils.getFileUri(RDiaryPhotoView.this, f);

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, phoUri);
                share.setType("image/*");
                // Lets the chosen receiving app read the content URI.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.title_24)));

                Utils.callActivity = true;
                break;
            }
            case R.id.photoview_archive: {
                // Copies only when the permission is already granted; otherwise a snackbar appears
                // and this tap ends, so the user must tap save again after granting.
                if (CheckWriteExStorage()) {
                    String popDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/POPdiary/";
                    File far = new File(photoPathArray.get(currentPage));
                    String fn = far.getName();

                    File dir = new File(popDir);
                    // The copy keeps the source file name, so saving the same photo twice
                    // overwrites the earlier copy.
                    File pic = new File(dir, fn);

                    if (!dir.exists())
                        dir.mkdirs();

                    try {
                        // createNewFile returns false without throwing when the file already
                        // exists, and the copy below still runs.
                        pic.createNewFile();
                        CopyFile(far, pic);
                        Utils.showToast(RDiaryPhotoView.this, getString(R.string.file_04));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Utils.showToast(RDiaryPhotoView.this, getString(R.string.diary_50));
                    }
                }
                break;
            }
        }
    }

    //지정된 소스 파일을 대상 파일로 복사하는 메서드
    private void CopyFile(File sourceFile, File destinationFile) throws IOException {
        // try-with-resources closes both channels even if transferTo throws, and the IOException
        // passes up to photoOnClick, which shows the failure toast.
        try (FileChannel source = new FileInputStream(sourceFile).getChannel();
             FileChannel destination = new FileOutputStream(destinationFile).getChannel()) {
            source.transferTo(0, source.size(), destination);
        }
    }

    //ViewPager, Adapter의 onClick 이벤트
    void ClickImageView() {
        // The top bar's visibility decides the state of both bars, so they always hide and show
        // together; each visibility is set before its slide animation starts.
        if (photo_top.getVisibility() == View.VISIBLE) {
            photo_top.setVisibility(View.GONE);
            photo_top.startAnimation(animSlideUpTop);

            photo_bottom.setVisibility(View.GONE);
            photo_bottom.startAnimation(animSlideDownBottom);
        } else {
            photo_top.setVisibility(View.VISIBLE);
            photo_top.startAnimation(animSlideDownTop);

            photo_bottom.setVisibility(View.VISIBLE);
            photo_bottom.startAnimation(animSlideUpBottom);
        }
    }

    //사용자 권한 처리
    private boolean CheckWriteExStorage() {
        // 동적 권한 부여 체크
        isCheckWriteExStorage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // 사전 권한 부여 : snackbar 출력하지 않고 바로 처리
        if (isCheckWriteExStorage) {
            return true;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(RDiaryPhotoView.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Reached when the system reports that a rationale should be shown, which follows an
            // earlier refusal; the snackbar action asks again through PermissionClass.
            ShowSnackbarDenied(getString(R.string.permission_17),
                    getString(R.string.dialog_04));
            return false;

        } else {
            // shouldShowRequestPermissionRationale is false both before any request and after a
            // permanent refusal, so both cases end here, and the action opens the app settings.
            ShowSnackbarRationale(getString(R.string.permission_12),
                    getString(R.string.dialog_10));
            return false;
        }
    }

    /**
     * Only records the outcome; nothing retries the save, so the file is copied on the next tap of
     * the save button.
     */
    private void setWriteExStorageListener() {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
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

    private void ShowSnackbarDenied(String message, String button){
        View v = getWindow().getDecorView().findViewById(android.R.id.content);
        // LENGTH_INDEFINITE keeps the bar until its action runs, it is dismissed, or onBackPressed
        // closes it.
        snackbar = Snackbar.make(v, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(button, view -> setWriteExStorageListener());
        snackbar.show();
    }

    private void ShowSnackbarRationale(String message, String button){
        View v = getWindow().getDecorView().findViewById(android.R.id.content);
        snackbar = Snackbar.make(v, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(button, view -> {
                    // Opens this app's details page in settings; if no activity handles that, it
                    // falls back to the general application list.
                    try {
                        Utils.callActivityForResult(RDiaryPhotoView.this,
                                new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        .setData(Uri.parse("package:" + getPackageName())),
                                REQ_CODE_REQUEST_SETTING,
                                0);
                    }
                    catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Utils.callActivityForResult(RDiaryPhotoView.this,
                                new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS),
                                REQ_CODE_REQUEST_SETTING,
                                0);
                    }
                });
        snackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset on every result, whatever the request and result codes.
        Utils.lockState2 = false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open permission snackbar; only the next press leaves the viewer,
        // with the same fade as the close button.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();

        } else {
            finish();
            overridePendingTransition(0, R.anim.n_fade_out);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared before the instance goes; otherwise the static flag would carry into the next
        // viewer.
        viewNote = false;
        super.onDestroy();
    }
}
