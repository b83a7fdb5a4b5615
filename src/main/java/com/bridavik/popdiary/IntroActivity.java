package com.bridavik.popdiary;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.permission.PermissionClass;
import com.bridavik.permission.PermissionListener;
import com.bridavik.prefs.PermissionDialog;
import com.bridavik.sync.RestoreSyncGDrive;
import com.bridavik.splash.SplashActivity;
import com.bridavik.splash.ViewpagerSpeedScroller;
import com.bridavik.sync.DbExportRestore;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class IntroActivity extends BaseActivity {

    private IntroPagerAdapter mAdapter;
    private ViewPager mPager;
    private ImageView intro_prev, intro_next;
    private ImageView indicator0, indicator1, indicator2, indicator3, indicator4;

    private TextView info_text_02, info_text_03, info_text_04;
    private LinearLayout pagerFree, pagerInfo;

    private static final int REQUEST_ACCOUNT_PICKER = 90;                            // 구글 계정 선택 등록 요청 코드
    public static final int REQUEST_RESTORE_SYNC_GDRIVE = 91;                        // 구글 드라이브 동기화 : 복원 준비요청 코드

    private int currentPosition = 0;
    private ArrayList<String> backupArray = new ArrayList<>();

    /**
     * These request codes share one switch in onActivityResult with 90 and 91, so all of them must
     * stay distinct.
     */
    public static final int REQ_CODE_REQUEST_SETTING = 20;                           // 설정 화면 요청 코드
    public static final int REQ_CODE_REQUEST_DENIED_PERMISSION = 21;                 // 퍼미션 권한설정 거부
    public static final int REQ_CODE_REQUEST_DENIED_WRITESTORAGE = 22;                 // 퍼미션 권한설정 거부
    public static final int REQ_CODE_REQUEST_DENIED_GETACCONTS = 23;                 // 퍼미션 권한설정 거부
    public static final int REQ_CODE_REQUEST_RATIONALE = 24;                         // 퍼미션 재요청 설정안내

    private PermissionDialog permissionDialog;
    private long pressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);

        intro_prev = findViewById(R.id.intro_prev);
        intro_next = findViewById(R.id.intro_next);
        indicator0 = findViewById(R.id.intro_indicator0);
        indicator1 = findViewById(R.id.intro_indicator1);
        indicator2 = findViewById(R.id.intro_indicator2);
        indicator3 = findViewById(R.id.intro_indicator3);
        indicator4 = findViewById(R.id.intro_indicator4);

        mPager = findViewById(R.id.intro_pager);
        mAdapter = new IntroPagerAdapter();
        setViewPagerScrollSpeed();               // 뷰 페이저 스크롤 속도 설정
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(mAdapter);
        setupViewPager();                                   // 페이저 추가
        setIndicator();                                         // 하단 페이지 표시

        intro_prev.setOnClickListener(mClickListener);
        intro_next.setOnClickListener(mClickListener);
    }

    /**
     * 페이저 추가
     */
    private void setupViewPager() {

        LayoutInflater inflater = getLayoutInflater();
        // Pages are inflated with a null parent because instantiateItem attaches them to the pager
        // container itself.
        RelativeLayout view_0 = (RelativeLayout) inflater.inflate(R.layout.intro_pager_0, null);   // 초기 화면
        RelativeLayout permission = (RelativeLayout) inflater.inflate(R.layout.intro_pager_1, null);   // 권한 설정
        RelativeLayout view_2 = (RelativeLayout) inflater.inflate(R.layout.intro_pager_2, null);   // 계정 선택

        mAdapter.addView(view_0, 0);
        mAdapter.addView(permission, 1);
        mAdapter.addView(view_2, 2);
        // The adapter was attached in onCreate while it was still empty, so this notify is what
        // makes the three pages appear. setIndicator then runs with a count of 3.
        mAdapter.notifyDataSetChanged();

        // 페이저 계정 선택으로 이동시 퍼미션 체크
        IntroPagerPermission(permission);
        // 페이저 계정 선택으로 이동시 계정선택 함께 실행
        IntroPagerAccount(view_2);
    }

    /**
     * 페이징 하단 indicator 설정
     */
    private void setIndicator() {

        // Dots 3 and 4 are only ever made visible here, never hidden again. The count grows from 3
        // to 4 (restore page) and then to 5 (free-version page).
        int itemCount = mAdapter.getCount();                            // 페저 개수 : 3개 or 4개 or 5개
        if (itemCount == 4) {
            indicator3.setVisibility(View.VISIBLE);
        } else if (itemCount == 5) {
            indicator4.setVisibility(View.VISIBLE);
        }

        indicator0.setSelected(currentPosition == 0);
        indicator1.setSelected(currentPosition == 1);
        indicator2.setSelected(currentPosition == 2);
        indicator3.setSelected(currentPosition == 3);
        indicator4.setSelected(currentPosition == 4);

        intro_prev.setVisibility(currentPosition == 0 ? View.GONE : View.VISIBLE);
        // The prev button is hidden on the first page and next on the last, so mClickListener
        // never steps outside 0..count-1.
        intro_next.setVisibility(currentPosition == itemCount - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * 뷰 페이저 스크롤 속도 설정
     */
    private void setViewPagerScrollSpeed() {

        try {
            Field mScroller;
            // Reflection swaps ViewPager's private scroller for ViewpagerSpeedScroller with
            // duration 500. It runs before setAdapter. Any failure, such as the field being
            // absent, is swallowed and the pager keeps its default scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewpagerSpeedScroller scroller = new ViewpagerSpeedScroller(this);
            scroller.setDuration(500);
            mScroller.set(mPager, scroller);
        } catch (Exception e) {
        }
    }

    /**
     * 권한설정 페이저 이동
     */
    private void IntroPagerPermission(View view) {

        TextView permission_storage = view.findViewById(R.id.permission_storage_txt);
        TextView permission_contacts = view.findViewById(R.id.permission_contacts_txt);
        TextView permission_location = view.findViewById(R.id.permission_location_txt);
        TextView permission_microphone = view.findViewById(R.id.permission_mic_txt);
        // Non-breaking spaces keep each permission label from wrapping between its words.
        permission_storage.setText(getString(R.string.permission_04).replace(" ", "\u00A0"));
        permission_contacts.setText(getString(R.string.permission_06).replace(" ", "\u00A0"));
        permission_location.setText(getString(R.string.permission_24).replace(" ", "\u00A0"));
        permission_microphone.setText(getString(R.string.permission_001).replace(" ", "\u00A0"));

        TextView permission_confirm = view.findViewById(R.id.permission_confirm);
        permission_confirm.setOnClickListener(v -> checkPermission());
    }

    /**
     * 필수 퍼미션 확인 다이얼로그
     */
    private void checkPermission() {

        int checkWEXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        int checkGETAACCOUNT = ContextCompat.checkSelfPermission(this, GET_ACCOUNTS);
        int checkLOCATION = ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION);
        int checkAUDIO = ContextCompat.checkSelfPermission(this, RECORD_AUDIO);

        boolean grant_WEXTERNAL_STORAGE = (checkWEXTERNAL_STORAGE == PERMISSION_GRANTED);
        boolean grant_GETAACCOUNT = (checkGETAACCOUNT == PERMISSION_GRANTED);
        boolean grant_LOCATION = (checkLOCATION == PERMISSION_GRANTED);
        boolean grant_AUDIO = (checkAUDIO == PERMISSION_GRANTED);

        // The folders are created as soon as storage access is held, even if other permissions are
        // still missing.
        if (grant_WEXTERNAL_STORAGE) {
            // 폴더 생성하기
            PathUtils.CreateFolder();
        }

        // All four permissions are needed to advance here. When any is missing, all four are
        // requested again. A denial leaves the user on the permission page, because
        // onPermissionDenied is empty.
        if (grant_WEXTERNAL_STORAGE && grant_GETAACCOUNT && grant_AUDIO && grant_LOCATION) {
            showToast(getString(R.string.permission_20));
            mPager.setCurrentItem(2, true);
        } else {
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    mPager.setCurrentItem(2, true);
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                }
            };

            new PermissionClass(this)
                    .setPermissionListener(permissionlistener)
                    .setPermissions(WRITE_EXTERNAL_STORAGE,
                            GET_ACCOUNTS,
                            ACCESS_FINE_LOCATION,
                            RECORD_AUDIO)
                    .check();
        }
    }

    /**
     * 계정 선택을 위한 권한설정 (쓰기 권한까지 통합)
     */
    private boolean checkAccountPermission() {

        int checkEX_STORAGE = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        int checkACCOUNT = ContextCompat.checkSelfPermission(this, GET_ACCOUNTS);
        boolean canExternalStorage = (checkEX_STORAGE == PERMISSION_GRANTED);
        boolean canGETACCOUNT = (checkACCOUNT == PERMISSION_GRANTED);

        if (canExternalStorage && canGETACCOUNT) {
            return true;
        } else {

            // 외부저장소 퍼미션 모두 거부된 경우 : 설정 안내
            boolean mustEX_STORAGE = ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE);
            // 연락처 퍼미션 모두 거부된 경우 : 설정 안내
            boolean mustACCOUNT = ActivityCompat.shouldShowRequestPermissionRationale(this, GET_ACCOUNTS);
            // shouldShowRequestPermissionRationale is true after a plain denial. When it is false
            // for both permissions while one is missing, the system will not ask again, so type 5
            // leads to the app settings screen instead.
            if (mustEX_STORAGE || mustACCOUNT) {
                if (!canExternalStorage && !canGETACCOUNT) {
                    // 계정선택 권한설정 거부안내
                    checkRationaleDialog(2, REQ_CODE_REQUEST_DENIED_PERMISSION);
                } else if (!canExternalStorage) {
                    // 외부저장소 권한설정 거부안내
                    checkRationaleDialog(3, REQ_CODE_REQUEST_DENIED_WRITESTORAGE);
                } else {
                    // 연락처 권한설정 거부안내
                    checkRationaleDialog(4, REQ_CODE_REQUEST_DENIED_GETACCONTS);
                }

            } else {
                // 설정 화면으로 이동 유도
                checkRationaleDialog(5, REQ_CODE_REQUEST_RATIONALE);
            }
        }

        return false;
    }

    /**
     * 외부저장소 권한 설정
     */
    private boolean CheckWriteExStoragePermission() {

        int checkEX_STORAGE = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        boolean canExternalStorage = (checkEX_STORAGE == PERMISSION_GRANTED);

        if (canExternalStorage) {
            return true;
        } else {
            // 외부저장소 퍼미션 모두 거부된 경우 : 설정 안내
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                // 외부저장소 권한설정 거부안내
                checkRationaleDialog(0, REQ_CODE_REQUEST_DENIED_WRITESTORAGE);
            } else {
                // 설정 화면으로 이동 유도
                checkRationaleDialog(1, REQ_CODE_REQUEST_RATIONALE);
            }
        }

        return false;
    }

    // 권한설정 요청 안내 다이얼로그 표시
    private void checkRationaleDialog(int type, int requestCode) {

        permissionDialog = new PermissionDialog(this, type);
        permissionDialog.setOnDismissListener(dialog -> {
            // The follow-up request runs only if the dialog reports isDone(). Any other dismissal
            // does nothing. REQ_CODE_REQUEST_SETTING has no follow-up here.
            if (permissionDialog.isDone()) {
                switch (requestCode) {
                    case REQ_CODE_REQUEST_SETTING:                                      // 설정 화면 요청코드
                        break;
                    case REQ_CODE_REQUEST_DENIED_PERMISSION:                            // 외부저장소, 연락처 퍼미션 허용해 달라고 다시 요청하기
                        setAccountPermissionListener(WRITE_EXTERNAL_STORAGE, GET_ACCOUNTS);
                        break;
                    case REQ_CODE_REQUEST_DENIED_WRITESTORAGE:
                        // 외부저장소 권한설정 거부
                        setAccountPermissionListener(WRITE_EXTERNAL_STORAGE);
                        break;
                    case REQ_CODE_REQUEST_DENIED_GETACCONTS:
                        // 계정선택 권한설정 거부
                        setAccountPermissionListener(GET_ACCOUNTS);
                        break;
                    case REQ_CODE_REQUEST_RATIONALE:                                    // 설정화면 요청하는 함수 실행
                        requestSetting();
                        break;
                }
            }
        });
        permissionDialog.show();
    }

    // 리스너, 퍼미션 처리 반복 함수
    private void setAccountPermissionListener(String... PERMISSION_STRING) {
        // Both callbacks are empty, so a grant here does not continue to the account picker; the
        // user has to tap again.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }
        };

        new PermissionClass(this)
                .setPermissionListener(permissionlistener)
                .setPermissions(PERMISSION_STRING)
                .check();
    }

    // 설정화면 요청하기
    private void requestSetting() {

        try {
            // If no activity handles the app-details screen, the general application list is
            // opened instead. Either result comes back as REQ_CODE_REQUEST_SETTING, which retries
            // folder creation.
            Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(settingIntent, REQ_CODE_REQUEST_SETTING);
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), REQ_CODE_REQUEST_SETTING);
        }
    }


    /**
     * 계정 선택 페이저 이동
     */
    private void IntroPagerAccount(View view_2) {

        TextView intro_account = view_2.findViewById(R.id.intro_account);
        intro_account.setOnClickListener(v -> {
            if (checkAccountPermission()) {
                launchGooglePicker();                                                           // 구글 계정 선택창
            }
        });
    }

    /**
     * 구글 계정 선택 화면 표시
     */
    private void launchGooglePicker() {

        GoogleAccountCredential mCredential = GoogleAccountCredential.usingOAuth2(this, Collections.singletonList("https://www.googleapis.com/auth/drive.file"));

        try {
            Intent intentAccountPicker;
            // From API 23 on, the AccountManager chooser is used, limited to the "com.google"
            // account type. Older versions use the credential's own chooser, which is the only
            // place the drive.file scope credential is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intentAccountPicker = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
            } else {
                intentAccountPicker = mCredential.newChooseAccountIntent();
            }

            startActivityForResult(intentAccountPicker, REQUEST_ACCOUNT_PICKER);
            // The flag is set only after the picker has started, and onResume clears it again.
            Utils.callActivity = true;          // 구글 액티비티가 실행되었음
        } catch (ActivityNotFoundException anfe) {
            ShowSnackBarPlayService(getString(R.string.sync_50), getString(R.string.dialog_04));
        }
    }

    /**
     * 연결된 구글 드라이브 계정의 선택으로 페이저 추가
     */
    private void pagerAddRestore() {

        // This guard keeps repeated sync results from inserting a second restore page. The pager
        // still jumps to page 3 every time.
        if (mAdapter.getCount() < 4) {
            LayoutInflater inflater = getLayoutInflater();
            RelativeLayout view_3 = (RelativeLayout) inflater.inflate(R.layout.intro_pager_3, null);   // 복원 준비화면

            mAdapter.addView(view_3, 3);
            mAdapter.notifyDataSetChanged();
            IntroPagerRestore(view_3);                          // 페이저 화면 복원하기|새로시작 선택창
        }
        mPager.setCurrentItem(3, true);
    }

    /**
     * 페이저 화면 복원하기|새로시작 선택창
     */
    private void IntroPagerRestore(View view) {

        TextView restore_new = view.findViewById(R.id.restore_new);
        TextView restore_free = view.findViewById(R.id.restore_free);

        restore_new.setText(titleSpannableText(getString(R.string.drive_126), getString(R.string.drive_102)));  // 새로시작하기
        restore_free.setText(titleSpannableText(getString(R.string.drive_127), getString(R.string.drive_103)));  // 무료계정 복원하기

        restore_new.setOnClickListener(v -> startMainActivity());

        restore_free.setOnClickListener(v -> freeVerRestore());

        view.findViewById(R.id.intro_email).setOnClickListener(view1 -> Utils.sendEmail(this));
    }

    private SpannableString titleSpannableText(String title, String dsc) {

        final String STR_FORMAT = title + "\n" + dsc;
        SpannableString result = new SpannableString(STR_FORMAT);
        // The span runs from 0 to the first occurrence of dsc, so it covers the title and the
        // newline. For example, title "AB" with dsc "CD" gives "AB\nCD" with bold, 1.2× text over
        // 0..3.
        result.setSpan(new RelativeSizeSpan(1.2f), 0, STR_FORMAT.indexOf(dsc), 0);
        result.setSpan(new StyleSpan(Typeface.BOLD), 0, STR_FORMAT.indexOf(dsc), 0);
        return result;
    }

    /**
     * 무료버전 다운로드 복원
     */
    public void freeVerRestore() {

        // The page is inserted at index 4 only when both the storage and account permissions are
        // held, right after the restore page at 3.
        if (checkAccountPermission()) {
            if (mAdapter.getCount() > 4) {
                mPager.setCurrentItem(4, true);
                return;
            }
            LayoutInflater inflater10 = getLayoutInflater();
            RelativeLayout view_4 = (RelativeLayout) inflater10.inflate(R.layout.intro_pager_4, null);   // 자동으로 다운로드 복원
            mAdapter.addView(view_4, 4);
            mAdapter.notifyDataSetChanged();
            IntroPagerFreeAndInfo(view_4);
        }
    }

    /**
     * 무료 버전, 프로버전 복원 정보
     */
    private void IntroPagerFreeAndInfo(View view) {

        // 무료버전, 프로버전 복원정보 설정
        pagerFree = view.findViewById(R.id.layout_free);                            // 무료버전 복원 설명
        pagerInfo = view.findViewById(R.id.layout_info);                            // 복원한 프로 버전의 복원 준비 상태에 대한 설명

        // 디바이스 내부에 백업 데이터가 유무에 따라 선택된 메뉴만 표시
        IntroPagerFree(view);

        // 다운로드 선택창으로 이동
        mPager.setCurrentItem(4, true);
    }

    /**
     * 무료버전 메뉴 이동
     */
    private void IntroPagerFree(View view) {

        // 백업 데이터 확인
        TextView info_02 = view.findViewById(R.id.info_02);
        TextView info_text_01 = view.findViewById(R.id.info_text_01);
        info_text_02 = view.findViewById(R.id.info_text_02);
        info_text_03 = view.findViewById(R.id.info_text_03);
        info_text_04 = view.findViewById(R.id.info_text_04);

        // 디바이스 백업 데이터 복원 버튼
        TextView restore_from_device = view.findViewById(R.id.restore_from_device);
        restore_from_device.setOnClickListener(v -> restoreDeviceButton());

        view.findViewById(R.id.restore_from_download).setOnClickListener(v -> restoreDownloadButton());

        view.findViewById(R.id.restore_email).setOnClickListener(view1 -> Utils.sendEmail(this));

        view.findViewById(R.id.info_next_step).setOnClickListener(v -> startSplashActivity());
        view.findViewById(R.id.info_email).setOnClickListener(view1 -> Utils.sendEmail(this));

        // 디바이스 백업 리스트 초기화 후 데이터 탐색
        backupArray.clear();
        // The list is cleared first so that repeated visits do not accumulate names.
        // populateFileList walks subfolders too.
        File f = new File(PathUtils.DIRECTORY_ROUTE);
        if (f.exists()) populateFileList(f);

        if (!backupArray.isEmpty()) {

            // 내림차순 정렬 후 가장 최근 백업 데이터 선택
            Comparator<String> comp = (o1, o2) -> o1.compareToIgnoreCase(o2);
            // Sorting ascending, ignoring case, and then reversing puts the name that sorts last
            // at index 0. All entries share the "popdiary.20" prefix, so the rest of the name
            // decides the order.
            Collections.sort(backupArray, comp);
            Collections.reverse(backupArray);
            // Index 1 is the text between the first and second dots. For example, "popdiary.20x.y"
            // splits into ["popdiary", "20x", "y"], and "20x" is passed to DateUtils.format3.
            String[] extStr = backupArray.get(0).split("\\.");                      // 클라우드 백업 데이터 : .확장명 제거하기
            String backupDate = DateUtils.format3(this, extStr[1]);          // 클라우드 백업 데이터 .확장명 : 날짜 표시 재구성
            info_text_01.setText(String.format(getString(R.string.drive_106), backupDate));  // 최신 복원 파일
        } else {
            // 디바이스에 백업파일이 등록되지 않았으므로 사전 설정 버튼 숨기기
            info_text_01.setVisibility(View.GONE);
            restore_from_device.setVisibility(View.GONE);
            info_02.setText(getString(R.string.drive_118));                       // ▶ 추가 설정

            // 사진 폴더가 없거나 비어 있는 경우 다운로드 폴더 설명 표시
            File dir = new File(PathUtils.DIRECTORY_PHOTO);
            // The download-folder explanation is shown when the photo folder is missing,
            // unreadable (listFiles returns null) or empty.
            if (dir.exists()) {
                File[] files = new File(PathUtils.DIRECTORY_PHOTO).listFiles();
                if (files == null || files.length == 0) setDownloadFolderText(view);
            } else {
                setDownloadFolderText(view);
            }
        }
    }

    // 다운로드 폴더 사전 설정 설명
    private void setDownloadFolderText(View view) {

        View image_01 = view.findViewById(R.id.download_text_01);
        TextView image_02 = view.findViewById(R.id.download_text_02);
        TextView image_03 = view.findViewById(R.id.download_text_03);
        TextView diagram_01 = view.findViewById(R.id.diagram_text_01);
        TextView diagram_02 = view.findViewById(R.id.diagram_text_02);

        image_01.setVisibility(View.GONE);
        image_02.setText(getString(R.string.drive_135));
        image_03.setText(getString(R.string.drive_136));
        diagram_01.setText(getString(R.string.drive_137));
        diagram_02.setText(getString(R.string.drive_138));
    }

    // 무료버전 : 복원 버튼 이벤트
    private void restoreDeviceButton() {
        restoreDataBase();
    }

    // 무료버전 : 다운로드 복원 버튼 이벤트
    private void restoreDownloadButton() {

        backupArray.clear();
        File f = new File(PathUtils.DIRECTORY_ROUTE);
        if (f.exists()) populateFileList(f);
        // 내림차순 정렬 후 가장 최근 백업 데이터 선택
        Comparator<String> comp = (o1, o2) -> o1.compareToIgnoreCase(o2);
        Collections.sort(backupArray, comp);
        Collections.reverse(backupArray);

        // 백업 정보가 이미 표시된 경우 복원 실행
        if (info_text_02.getVisibility() == View.VISIBLE) {
            restoreDataBase();

        } else {
            // 백업 정보 표시
            info_text_02.setVisibility(View.VISIBLE);                   // 무료버전 클라우드 데이터 최신 백업
            if (!backupArray.isEmpty()) {

                String[] splitIt = backupArray.get(0).split("\\.");                         // 클라우드 백업 데이터 : .확장명 제거하기
                String backupDate = DateUtils.format3(this, splitIt[1]);             // 클라우드 백업 데이터 .확장명 : 날짜 표시 재구성
                info_text_02.setText(String.format(getString(R.string.drive_116), backupDate));   // 최신 백업 파일

            } else {
                // 무료버전 클라우드 백업 데이터 없음 다운로드 폴더에 직접 저장
                info_text_02.setText(getString(R.string.drive_124));
            }
        }
    }

    // 무료버전 : 복원 버튼 이벤트
    private void restoreDataBase() {

        if (!backupArray.isEmpty()) {                                                        // 백업 폴더가 있는 경우
            boolean resultIt = restoreDatabase(backupArray.get(0));
            if (resultIt) {

                // 기존 데이터베이스 폴더 정리
                File dbDirectory = new File(PathUtils.DIRECTORY_DATABASE);
                // This runs only after restoreDb() returned true. It deletes every file under
                // DIRECTORY_DATABASE, including the "popdiarydb" copy just written there, but
                // leaves the folders in place.
                removeDirectory(dbDirectory);                           // 폴더 안의 파일 삭제

                // 사진 목록 정보 요청
                ArrayList<String> photoArray = getPhotoArray();

                // 복원할 사진이 없는 경우, 혹은 복원한 데이터에 사진 정보가 없는 경우
                if (photoArray.isEmpty()) {
                    Utils.showToast(this, getString(R.string.drive_121));
                    // 메인 화면 이동
                    startSplashActivity();

                } else {
                    // 사진 화일 정보 표시
                    showPhotoInfoView(photoArray);
                }

            } else {
                // 복원 파일 백업이 잘못되어 실패함.
                new CustomDialog(this, String.format(getString(R.string.drive_119), 404), getString(R.string.drive_120), getString(R.string.dialog_03)).show();
            }
        } else {
            // 백업 파일이 없습니다. 디바이스 다운로드 폴더 백업 데이터만 등록 가능함.
            Utils.showToast(this, getString(R.string.drive_124));
        }
    }

    // 복원할 사진 데이터 확인하기
    private ArrayList<String> getPhotoArray() {

        ArrayList<String> dbArray = Utils.db.getAllImageList();                   // 기존 업데이트된 모든 사진 정보 불러오기
        if (!dbArray.isEmpty()) {
            File dirPhoto = new File(PathUtils.DIRECTORY_PHOTO);            // 사진 저장 위치
            if (!dirPhoto.exists()) dirPhoto.mkdirs();                     // 폴더가 없는 경우, 생성하기

            ArrayList<String> photoArray = new ArrayList<>(Arrays.asList(dirPhoto.list()));      // 사진폴더의 사진 데이터 복사해 놓기
            // removeAll drops every equal entry, so the result is the photo names the database
            // knows but the photo folder lacks. For example, database [a.jpg, b.jpg, b.jpg] and
            // folder [a.jpg] give [b.jpg, b.jpg]. An empty database list is returned as is,
            // without touching the folder.
            dbArray.removeAll(photoArray);
        }

        return dbArray;
    }

    /**
     * 백업 디렉토리를 하위 폴더까지 탐색하여 백업 파일 목록 작성
     *
     * @param f : 백업 디렉토리
     */
    private void populateFileList(File f) {

        File[] files = f.listFiles();
        // A folder whose listing returns null is skipped without error.
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    populateFileList(file);
                } else {
                    fileList2Array(file);
                }
            }
        }
    }

    // 파일 이름이 있는 경우 전달
    private void fileList2Array(File file) {

        if (file == null) return;
        String fileName = file.getName();

        try {
            // Only file names that start with "popdiary.20" are collected as backups.
            if (fileName.startsWith("popdiary.20")) backupArray.add(fileName);
        } catch (StringIndexOutOfBoundsException ignored) {
        }
    }

    private boolean restoreDatabase(String fileName) {

        File newFile = new File(PathUtils.DIRECTORY_DATABASE, "popdiarydb");
        File oldFile = PathUtils.findFile(new File(PathUtils.DIRECTORY_ROUTE), fileName);
        if (oldFile == null) oldFile = new File(PathUtils.DIRECTORY_ROUTE + fileName);
        try {
            newFile.createNewFile();
            copyFile(oldFile, newFile);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return newFile.exists() && DbExportRestore.restoreDb();
    }

    /**
     * 파일복사함수
     *
     * @param sourceFile : 변환할 파일
     * @param destFile   : 복원한 파일
     */
    private static void copyFile(File sourceFile, File destFile) throws IOException {

        // FileOutputStream truncates any existing destination file, and transferTo copies the
        // whole source from offset 0.
        FileChannel inChannel = new FileInputStream(sourceFile).getChannel();
        FileChannel outChannel = null;

        try {
            outChannel = new FileOutputStream(destFile).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
    }

    // 폴더 및 하위 폴더의 파일 삭제하기 (폴더는 남김)
    private void removeDirectory(File f) {

        // This recurses into subfolders and deletes only files, so the folder tree remains.
        if (f.isDirectory()) {
            File[] contents = f.listFiles();
            for (File delFile : contents) {
                removeDirectory(delFile);
            }
        } else {
            f.delete();
        }
    }

    // 사진 화일 정보 표시
    private void showPhotoInfoView(ArrayList<String> photoArray) {

        // 사진 화일 정보 표시
        pagerFree.setVisibility(View.GONE);
        pagerInfo.setVisibility(View.VISIBLE);
        pagerInfo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.intro_fade_in));

        // 사진 목록 설명
        info_text_03.setText(String.format(getString(R.string.drive_122), photoArray.size()));

        // 상위 20개 정보 제공
        StringBuilder sb = new StringBuilder();
        // At most 20 names are listed, separated by newlines with none after the last. For
        // example, 25 missing photos show the count 25 but list the first 20 names.
        final int LETTER_PHOTO_NUM = Math.min(photoArray.size(), 20);
        for (int i = 0; i < LETTER_PHOTO_NUM; i++) {
            sb.append(photoArray.get(i));
            if (i < LETTER_PHOTO_NUM - 1) sb.append("\n");
        }

        info_text_04.setText(sb.toString());
    }

    private void startSplashActivity() {
        // 백업 데이터베이스 로딩 후 (무료)구글드라이브 초기화 처리를 위해 처리
        Utils.savePrefs("isIntro", true);     // 인트로에서 넘어왔음을 정의
        Utils.savePrefs("isNewGoogleDrive", false);
        Utils.savePrefs("freeVerGDrive", true);
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("mode", 10);
        startActivity(intent);
        overridePendingTransition(R.anim.bm_fade_in, R.anim.hold);
        finish();
    }

    private void startMainActivity() {
        Utils.savePrefs("isIntro", true);     // 인트로에서 넘어왔음을 정의
        Utils.savePrefs("isNewGoogleDrive", true);
        Intent intent = new Intent(this, POPdiary.class);
        startActivity(intent);
        overridePendingTransition(R.anim.bm_fade_in, R.anim.hold);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_REQUEST_SETTING:
                // 외부저장소 작성 권한 설정 후 다시 시도
                if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)
                        == PERMISSION_GRANTED) PathUtils.CreateFolder();
                break;

            case REQUEST_ACCOUNT_PICKER:
                if (resultCode == RESULT_OK) {
                    // A missing account name, or any result other than RESULT_OK, leaves the user
                    // on the account page.
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {

                        // 구글 드라이브에 등록된 계정과 디바이스 백업 데이터와 동기화
                        Utils.savePrefs("ACCOUNT_NAME", accountName);
                        Intent intent = new Intent(this, RestoreSyncGDrive.class);
                        intent.putExtra("mode", 0);         // 구글드라이브 계정 선택 : 동기화 데이터 복원
                        startActivityForResult(intent, REQUEST_RESTORE_SYNC_GDRIVE);  // 드라이브 업데이트 데이터와 동기화
                        overridePendingTransition(R.anim.n_fade_in, R.anim.hold);
                    }
                }
                break;

            case REQUEST_RESTORE_SYNC_GDRIVE:
                if (resultCode == RESULT_OK) {
                    // When the sync reports no finished restore, the restore-choice page is added
                    // so the user can choose between starting fresh and restoring.
                    boolean isDone = data.getBooleanExtra("restoreOK", false);
                    if (isDone) {
                        // 드라이브 업데이트 데이터 복원 완료함.
                        startMainActivity();

                    } else {
                        pagerAddRestore();              // 4 페이지
                    }
                }
                break;
        }
    }

    public void ShowSnackBarPlayService(String msg, String option) {

        Snackbar snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
        snackbar.setAction(option, view -> {
            try {
                // The intent is pinned to the Play Store app package. If that app is absent, the
                // toast below is shown.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.setPackage("com.android.vending");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Utils.showToast(this, getString(R.string.sync_32));    // 플레이 스토어 앱본이 설치되었는지 확인해 주세요.
            }
        });
        snackbar.show();
    }

    public void showToast(final String msg) {
        // Posting to the UI thread lets this be called from any thread.
        runOnUiThread(() -> Utils.showToast(this, msg));
    }

    private View.OnClickListener mClickListener = view -> {

        int id = view.getId();
        if (id == R.id.intro_next) {
            // currentPosition is kept current by onPageSelected.
            mPager.setCurrentItem(currentPosition + 1);
        } else if (id == R.id.intro_prev) {
            mPager.setCurrentItem(currentPosition - 1);
        }
    };

    class IntroPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private ArrayList<View> views = new ArrayList<>();

        @Override
        public int getItemPosition(Object object) {
            int index = views.indexOf(object);
            if (index == -1)
                return POSITION_NONE;
            else
                return index;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view is attached as is and returned as the page key, which
            // isViewFromObject compares by identity.
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public int addView(View v) {
            return addView(v, views.size());
        }

        public int addView(View v, int position) {
            // The position must be between 0 and size; later views shift up by one.
            views.add(position, v);
            return position;
        }

        public int removeView(ViewPager pager, View v) {
            return removeView(pager, views.indexOf(v));
        }

        public int removeView(ViewPager pager, int position) {
            // ViewPager doesn't have a delete method; the closest is to set the adapter
            // again.  When doing so, it deletes all its views.  Then we can delete the view
            // from the adapter and finally set the adapter to the pager again.  Note
            // that we set the adapter to null before removing the view from "views" - that's
            // because while ViewPager deletes all its views, it will call destroyItem which
            // will in turn take a view from "views" and try to delete it. So we need to
            // delete all its views before we delete the view from "views" to avoid an
            // out of bounds error.
            pager.setAdapter(null);
            views.remove(position);
            pager.setAdapter(this);

            return position;
        }

        public View getView(int position) {
            return views.get(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // The adapter also listens for page changes, so every selection refreshes the dots and
            // the arrow buttons.
            currentPosition = position;
            setIndicator();
        }
    }

    private void setResult() {
        setResult(RESULT_OK, getIntent());
    }

    @Override
    public void onBackPressed() {

        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - pressTime;

        // pressTime starts at 0, so the first press always shows the toast. Only a second press
        // within 2000 ms closes every activity in the task.
        if (intervalTime < 2000) {

            finishAffinity();

        } else {

            pressTime = tempTime;
            Utils.showToast(this, getString(R.string.diary_30));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.callActivity = false;     // 구글 계정 선택 화면 실행 여부 초기화
    }
}
