/*
 * Restores the diary from a Google Drive backup. It picks an account and builds a Drive client,
 * then looks for a single 'POPdiary' folder that has 'Data' and 'route' subfolders. It downloads a
 * backup database into the local database directory, hands it to DbExportRestore.restoreDb(), and
 * then fetches any photos, audio, videos and fonts the restored database names but the device
 * lacks. With mode 0, after a folder check, the backup whose title sorts last is restored at once;
 * otherwise the backups are listed and the user confirms one, which sets dbName before the restore
 * task runs. The account name, Drive client, cached folders, errorCode and syncType are fields
 * shared by the AsyncTasks, the dialogs and onActivityResult, and Utils.syncStatus reads "sync"
 * while a task works so that back presses ask before leaving.
 */
package com.bridavik.prefs;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.lib.CircularLoadingView;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sync.DbExportRestore;
import com.bridavik.sync.DownloadManager;
import com.bridavik.sync.NetworkUtils;
import com.bridavik.utils.DateTimeUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * On success the activity finishes with RESULT_OK plus an isGdriveDone extra. When mode 0 finds no
 * backup folder it finishes with RESULT_OK and no extra. A refused account chooser or consent
 * screen finishes without calling setResult.
 */
public class RestoreSyncGDrive extends BaseActivity {

    // REQUEST CODE
    private static final int REQUEST_SERVICE_ACCOUNT_PICKER = 91;
    /**
     * Request code for the consent screen carried by a UserRecoverableAuthIOException; a RESULT_OK
     * answer reruns syncDiaryGDrive with syncType, and any other answer finishes the activity.
     */
    private static final int REQUEST_AUTHORIZATION_SYNC = 92;

    /**
     * Loaded once in findViews and shared by every panel switch; each setVisibility is paired with
     * startAnimation so the change fades rather than snaps.
     */
    private Animation fadeIn, fadeOut;

    /**
     * Rows for the backup list; searchGDriveDbArray appends to it and sorts it in place, and this
     * same list object is what the adapter receives.
     */
    private ArrayList<GDrive> gDriveArray = new ArrayList<>();
    private GDriveAdapter gDriveAdapter;
    private ListView gDriveList;

    /**
     * Holds whichever dialog is showing now (install prompt, restore confirmation or cancel
     * prompt); the shared click listeners dismiss through this field, so it must point at the
     * dialog that owns the button.
     */
    private CustomDialog mCustomDialog;

    private ProgressBar gDriveProgress;
    private TextView gDriveProgress_title, gDriveProgress_txt;

    private CircularLoadingView loading;
    private ErrorView emptyView;
    /**
     * Reset to 0 when a task starts, then written by the helpers: 11 when a folder title matches
     * more than one folder, 10 or 13 from syncError, 15 when Utils.syncStatus stops reading "sync"
     * mid-download, 1 when the task is cancelled. ShowErrorMessage picks its outcome from it.
     */
    private int errorCode;
    /**
     * Which step to resume: 1 fetches the backup list, 2 runs the restore. It is saved before the
     * account chooser, on an auth failure and by ShowErrorMessage, so the retry button and
     * onActivityResult pick up the same step.
     */
    private int syncType = 1;

    private LinearLayout intro01, intro05;
    private TextView intro_05_txt, intro_05_btn, intro_15_btn;
    private RelativeLayout intro_05_check;
    private CheckBox intro_05_checkbox;
    private ImageView intro_05_img;

    /**
     * Set only by the confirm button of the restore dialog; the dialog's dismiss listener reads it
     * to start the restore, so closing the dialog any other way starts nothing.
     */
    private boolean isDone = false;

    /**
     * Both stay null until an account is chosen; tasks that find mService null call initService
     * again instead of querying Drive.
     */
    private Drive mService = null;
    private String mAccountName = null;
    /**
     * Cached folder lookups: parent is the single root folder, folderData its Data child and
     * folderRoute the route child that holds backup databases. The list task or the check task
     * fills them, and the restore task reads folderRoute, so one of those tasks must have run
     * first.
     */
    private File parent = null, folderData = null, folderRoute = null;
    /**
     * Title of the backup picked in the list; the restore queries for this exact title whenever
     * mode is not 0.
     */
    private String dbName = "";

    /**
     * Progress counters for the media phase. totalDrive is the size of the current media list, and
     * downloadedCount counts files already on disk plus those fetched, so onProgressUpdate can
     * show, for example, 7 / 10. Both are reset for each media type.
     */
    private int totalDrive, downloadedCount, remainingCount, photoDownloadCount;
    /**
     * Read from the "mode" intent extra, default 1. Mode 0 restores without showing the list; any
     * other value shows the list first.
     */
    private int mode;

    /**
     * isAudio, isVideo and isFont are set on the worker thread when a media phase starts and
     * cleared by the next onProgressUpdate, which swaps the progress title. authException marks an
     * open consent screen, so onPostExecute handlers must not show errors or finish meanwhile.
     */
    private boolean isAudio, isVideo, isFont, authException = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be chosen before super.onCreate and setContentView inflate any views,
        // or the full-screen style would not apply to this layout.
        initTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_gdrive_sync);

        findViews();
        initUI();

        // Starts the flow right away; on a fresh start mService is still null, so this goes
        // through the Play services check and initService.
        launchSyncDiaryGDrive();
    }

    private void findViews() {

        gDriveProgress = findViewById(R.id.gdrive_progress);
        gDriveProgress_title = findViewById(R.id.gdrive_progress_title);
        gDriveProgress_txt = findViewById(R.id.gdrive_progress_text);

        gDriveList = findViewById(R.id.gdriveList);

        loading = findViewById(R.id.gdrive_loading);
        emptyView = findViewById(R.id.gdrive_empty);

        intro01 = findViewById(R.id.intro_01);
        intro05 = findViewById(R.id.intro_05);
        intro_05_txt = findViewById(R.id.intro_05_txt);
        intro_05_img = findViewById(R.id.intro_05_img);
        intro_05_btn = findViewById(R.id.intro_05_btn);
        intro_15_btn = findViewById(R.id.intro_15_btn);
        intro_05_check = findViewById(R.id.intro_05_check);
        intro_05_checkbox = findViewById(R.id.intro_05_checkbox);

        fadeIn = AnimationUtils.loadAnimation(this, R.anim.intro_fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.intro_fade_out);
    }

    private void initTheme() {
        mode = getIntent().getIntExtra("mode", 1);
        if (mode == 0) {
            setTheme(R.style.NotchFullScreenActivity);
        }
    }
    private void initUI() {
        // Mode 0 hides the toolbar and the list because that path never offers backups to choose
        // from.
        if (mode == 0) {
            findViewById(R.id.prefs_toolbar).setVisibility(View.GONE);
            gDriveList.setVisibility(View.GONE);
        } else {
            ThemeUtils.initPrefsToolbar(this, R.string.backup_44);
        }

        // The checkbox mirrors the SYNCUSEDATA preference; tapping the whole row flips it and
        // saves at once, and syncDiaryGDrive reads the saved value, not the checkbox.
        boolean isUseData = Utils.pref.getBoolean("SYNCUSEDATA", false);
        intro_05_checkbox.setChecked(isUseData);
        intro_05_check.setOnClickListener(view -> {
            intro_05_checkbox.setChecked(!intro_05_checkbox.isChecked());
            Utils.savePrefs("SYNCUSEDATA", intro_05_checkbox.isChecked());
        });
        // Retry button on the message panel; it repeats the step stored in syncType, and a value
        // other than 1 or 2 does nothing.
        intro_05_btn.setOnClickListener(view -> {
            switch (syncType) {
                case 1:
                    syncDiaryGDrive(1);
                    break;
                case 2:
                    syncDiaryGDrive(2);
                    break;
            }
        });
        // The panel's second button leaves without retrying.
        intro_15_btn.setOnClickListener(view -> nfinish());

        // The empty view's retry action opens an email through Utils.sendEmail instead of
        // repeating the search.
        emptyView.setRetryListener(() -> Utils.sendEmail(RestoreSyncGDrive.this));
    }

    /**
     * Reuses an existing client and account to go straight to the list. Otherwise Google Play
     * services must be installed before credentials are built, and the user is offered an install
     * when the package is absent.
     */
    public void launchSyncDiaryGDrive() {
        if (mService != null && mAccountName != null) {
            syncDiaryGDrive(1);
        } else {
            if (isInstalledGooglePlayService()) {
                initService(1);
            } else {
                installPlayService(this);
            }
        }
    }
    //---------------------------------------------------------------------------
    // Google Drive 관련 메소드
    //---------------------------------------------------------------------------

    private void initService(int type) {
        // Credentials request the drive.file scope. The account comes from the ACCOUNT_NAME
        // preference: when none is saved, the chooser opens and the flow continues in
        // onActivityResult; otherwise the Drive client is built and syncDiaryGDrive(type) runs at
        // once.
        GoogleAccountCredential mCredential =
                GoogleAccountCredential.usingOAuth2(getApplicationContext(), Collections.singletonList("https://www.googleapis.com/auth/drive.file"));

        mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);

        if (mAccountName == null) {

            try {
                // Saved so that the chooser result resumes the same step through
                // initService(syncType).
                syncType = type;
                Intent intent;
                // On API 23 and later the platform chooser is used, limited to accounts of type
                // com.google; older releases use the chooser built into the credential.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    intent = AccountManager.newChooseAccountIntent(null, null ,new String[]{"com.google"},
                            null, null, null, null);
                } else {
                    intent = mCredential.newChooseAccountIntent();
                }
                Utils.callActivityForResult(this, intent, REQUEST_SERVICE_ACCOUNT_PICKER, 0);

            } catch (ActivityNotFoundException e) {
                // No activity can handle the chooser intent, so the snackbar offers the Google
                // Play services store listing instead.
                ShowSnackbar03(getString(R.string.sync_50), getString(R.string.dialog_04));
            }
        } else {
            mCredential.setSelectedAccountName(mAccountName);
            mService = getDriveService(mCredential);

            syncDiaryGDrive(type);
        }
    }

    /**
     * Builds a Drive client over the platform-compatible HTTP transport, with Gson for JSON; every
     * request it makes is authorized with the given credential.
     */
    private Drive getDriveService(GoogleAccountCredential mCredential) {
        return new com.google.api.services.drive.Drive.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), mCredential)
                .build();
    }

    /**
     * Used only in mode 0, to confirm that the folder chain exists before the restore starts. A
     * true result starts restoreDiaryGDriveNetwork; false with no pending consent screen sets
     * RESULT_OK and closes the activity.
     */
    private class CheckGDriveNetwork extends AsyncTask<Void, Integer, Boolean> {


        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
            loading.startAnim();

            // Marks a sync in progress so onBackPressed asks for confirmation, and clears
            // errorCode so a code from an earlier run is not shown.
            Utils.syncStatus = "sync";
            errorCode = 0;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            if (mService != null) {

                try {

                    // Each lookup passes null along, so a missing root or Data folder gives a null
                    // folderRoute without further requests.
                    parent = _isParentExists();
                    folderData = _isFolderExists("Data", parent);
                    folderRoute = _isFolderExists("route", folderData);

                    // No route folder means there is nothing to restore; false lets onPostExecute
                    // close the activity.
                    if (folderRoute == null) return false;

                } catch (final UserRecoverableAuthIOException e) {
                    // Launches the consent screen and sets authException, so onPostExecute leaves
                    // the activity open for the result.
                    catchUserRecoverableAuthIOException(e);
                    return false;
                } catch (Exception e) {
                    // Other failures return true and hand over to the restore task, which reports
                    // any failure itself.
                    return true;
                }
            }

            // Also reached when mService is null; the restore task then calls initService(2).
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {

            loading.setVisibility(View.GONE);
            loading.stopAnim();

            Utils.syncStatus = "ready";

            if (aVoid) {
                restoreGDriveNetwork = new restoreDiaryGDriveNetwork();
                restoreGDriveNetwork.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (!authException) {
                    setResult();
                    nfinish();
                }
            }
        }
    }

    /**
     * Allows Drive work only on an accepted network: with SYNCUSEDATA off only Wi-Fi counts, with
     * it on Wi-Fi or mobile. For example, on mobile data with the option off, can stays false and
     * the Wi-Fi message appears, with syncType set for the retry button.
     */
    private void syncDiaryGDrive(int type) {

        boolean syncUse = Utils.pref.getBoolean("SYNCUSEDATA", false);
        int state = NetworkUtils.getConnectivityStatus(this);
        boolean can = false;
        if (!syncUse) {
            if (state == NetworkUtils.TYPE_WIFI) can = true;
        } else {
            if (state == NetworkUtils.TYPE_WIFI || state == NetworkUtils.TYPE_MOBILE) can = true;
        }

        if (can) {
            // Mode 0 ignores type and always runs the folder check, which then starts the restore;
            // otherwise type 1 lists backups and type 2 restores dbName.
            if (mode == 0) new CheckGDriveNetwork().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else {
                switch (type) {
                    case 1:
                        new SyncDiaryGDriveDbList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case 2:
                        restoreGDriveNetwork = new restoreDiaryGDriveNetwork();
                        restoreGDriveNetwork.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                }
            }
        } else {
            showErrorMessage(type, getString(R.string.intro_09));
        }
    }

    /**
     * Shows the message panel with the Wi-Fi image and remembers type, so the panel's retry button
     * repeats the same request.
     */
    private void showErrorMessage(int type, String msg) {
        gDriveList.setVisibility(View.GONE);

        intro_05_img.setImageResource(R.drawable.iv_intro_wifi);
        intro_05_txt.setText(msg);

        intro05.setVisibility(View.VISIBLE);
        intro05.startAnimation(fadeIn);

        syncType = type;
    }
    /**
     * Resolves the folder chain and lists the backup databases under route. A null result covers
     * errors, missing folders and an empty folder; onPostExecute then calls ShowErrorMessage, or
     * restarts initService when there is no Drive client.
     */
    private class SyncDiaryGDriveDbList extends AsyncTask<Void, Integer, ArrayList<GDrive>> {

        @Override
        protected void onPreExecute() {

            gDriveList.setVisibility(View.GONE);
            intro05.setVisibility(View.GONE);

            loading.setVisibility(View.VISIBLE);
            loading.startAnim();

            Utils.syncStatus = "sync";
            errorCode = 0;
        }

        @Override
        protected ArrayList<GDrive> doInBackground(Void... voids) {

            if (mService != null) {

                try {

                    parent = _isParentExists();
                    folderData = _isFolderExists("Data", parent);
                    folderRoute = _isFolderExists("route", folderData);

                    if (folderRoute != null) return searchGDriveDbArray(folderRoute);

                } catch (final UserRecoverableAuthIOException e) {
                    // This auth failure came from the list step, so the retry after consent lists
                    // again.
                    syncType = 1;
                    catchUserRecoverableAuthIOException(e);
                } catch (IOException e) {
                    // showToast posts to the UI thread, which is needed because this code runs on
                    // a worker thread.
                    showToast(getString(R.string.backup_53));
                } catch (Exception e) {
                    showToast(getString(R.string.sync_29));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<GDrive> list) {

            loading.setVisibility(View.GONE);
            loading.stopAnim();

            Utils.syncStatus = "ready";

            if (list != null) {

                // The header is added before setAdapter so that the ListView wraps the adapter
                // with header support.
                View headerView = getLayoutInflater().inflate(R.layout.backup_list_header, null, false);
                TextView headerText = headerView.findViewById(R.id.info_list_text);
                // Spaces become non-breaking spaces so the header text does not wrap at them.
                headerText.setText(getString(R.string.backup_39).replace(" ", "\u00A0"));
                // Passing false for isSelectable keeps the header from being clicked as a row.
                gDriveList.addHeaderView(headerView, null, false);

                gDriveAdapter = new GDriveAdapter(RestoreSyncGDrive.this, R.layout.restore_gdrive_row, list);
                gDriveList.setVisibility(View.VISIBLE);
                gDriveList.setAdapter(gDriveAdapter);
                gDriveList.setOnItemClickListener((adapterView, view, i, l) -> {

                    // The item is read from adapterView's adapter, which is the header-wrapping
                    // one, so position i already accounts for the header row;
                    // gDriveAdapter.getItem(i) would be one row off.
                    GDrive gDriveCon = (GDrive)adapterView.getAdapter().getItem(i);
                    String gDriveDate = gDriveCon.getGDriveDate();
                    dbName = gDriveCon.getGDriveName();
                    // Cleared before each dialog so that an earlier confirmation cannot trigger a
                    // restore.
                    isDone = false;

                    mCustomDialog = new CustomDialog(RestoreSyncGDrive.this,
                                    getString(R.string.backup_40), String.format(getString(R.string.backup_41), gDriveDate),
                                    getString(R.string.dialog_01), getString(R.string.dialog_11),
                                    dismissClickListener, resroreGdriveClickListener);
                    // The restore starts from the dismiss callback, after the dialog is gone, and
                    // only when the confirm button has set isDone.
                    mCustomDialog.setOnDismissListener(dialogInterface -> {
                        if (isDone) {
                            isDone = false;
                            syncDiaryGDrive(2);
                        }
                    });
                    mCustomDialog.show();
                });
            } else {
                // With a client present, the error panel appears unless a consent screen is
                // pending; without one, account setup starts over with the list step.
                if (mService != null) {
                    if (!authException) ShowErrorMessage();
                } else {
                    initService(1);
                }
            }
        }
    }

    /**
     * Kept in a field so cancelClickListener can cancel a running restore; the check task and
     * syncDiaryGDrive(2) both assign it.
     */
    private RestoreSyncGDrive.restoreDiaryGDriveNetwork restoreGDriveNetwork;

    /**
     * Downloads the chosen backup, restores it, then fetches missing media in the order photo,
     * audio, video, font. doInBackground returns true only after restoreDb succeeds and every
     * media phase finishes; a failed page, a cancel or a status change returns false.
     */
    private class restoreDiaryGDriveNetwork extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {

            // Only mode 1 shows the list, so only then is it faded out.
            if (mode == 1) {
                gDriveList.setVisibility(View.GONE);
                gDriveList.startAnimation(fadeOut);
            }

            Utils.syncStatus = "sync";
            errorCode = 0;

            // The message panel is hidden only if it is showing, so its fade-out runs only when
            // there is something to hide.
            if (intro05.getVisibility() == View.VISIBLE) {
                intro05.setVisibility(View.GONE);
                intro05.startAnimation(fadeOut);
            }

            // intro01 stays visible for the whole restore and is hidden again in onPostExecute
            // when an error panel replaces it.
            intro01.setVisibility(View.VISIBLE);
            intro01.startAnimation(fadeIn);
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            if (mService != null) {

                try {

                    // DB 다운로드
                    List<File> result = new ArrayList<>();
                    Drive.Files.List request;

                    // Mode 0 takes every backup whose title contains popdiary.20 and later keeps
                    // the one that sorts last; other modes ask for the exact title chosen from the
                    // list.
                    if (mode == 0) {
                        request = mService.files().list().setQ("title contains 'popdiary.20' and '" + folderRoute.getId() + "' in parents and trashed = false");
                    } else {
                        request = mService.files().list().setQ("title = '" + dbName + "' and '" + folderRoute.getId() + "' in parents and trashed = false");
                    }

                    // Pages are gathered until Drive returns no next page token; an IOException on
                    // any page ends the restore with false.
                    do {

                        try {
                            com.google.api.services.drive.model.FileList files = request.execute();

                            result.addAll(files.getItems());

                            request.setPageToken(files.getNextPageToken());
                        } catch (IOException ignore) {
                            request.setPageToken(null);
                            return false;
                        }

                    } while (request.getPageToken() != null && request.getPageToken().length() > 0);

                    if (!result.isEmpty()) {
                        // Sorted descending by title, ignoring case, so result.get(0) is the title
                        // that sorts last; with a single exact-title match the sort changes
                        // nothing.
                        GDriveFileSortArray(result);
                        File file = result.get(0);
                        // Metadata is fetched again by ID for DownloadManager, which writes the
                        // file into the database directory as popdiarydb.
                        File db = mService.files().get(file.getId()).execute();
                        java.io.File targetFile = new java.io.File(PathUtils.DIRECTORY_DATABASE + "popdiarydb");

                        new DownloadManager(db, targetFile).download(mService);

                            // restoreDb works on the downloaded file; when it returns false no
                            // media is fetched and the task returns false.
                            if (DbExportRestore.restoreDb()) {
                                // 다운로드된 폴더삭제
                                removeDirectory(new java.io.File(PathUtils.DIRECTORY_DATABASE));
                                // 사진 다운로드
                                File folderPhoto = _isFolderExists("photo", folderData);

                                // Each media phase is skipped when its Drive folder is missing or
                                // when the restored database lists no files of that kind.
                                if (folderPhoto != null) {

                                    ArrayList<String> dbImageList = Utils.db.getAllPhotoList();

                                    if (!dbImageList.isEmpty()) {

                                        // rImageName is saved just before each photo download and
                                        // cleared only after a fully successful restore, so a name
                                        // still stored here marks a file that may be partly
                                        // written. Deleting it before the folder is listed keeps
                                        // it on the list to fetch again.
                                        String getLastImageName = Utils.pref.getString("rImageName", null);
                                        if (!TextUtils.isEmpty(getLastImageName))
                                            DeleteFile(PathUtils.DIRECTORY_PHOTO + getLastImageName);

                                        java.io.File file1 = new java.io.File(PathUtils.DIRECTORY_PHOTO);
                                        // Local file names in the photo directory are removed from
                                        // the database list. Example: 10 names in the database
                                        // with 7 already on disk leaves 3 to fetch, and
                                        // downloadedCount starts at 7.
                                        ArrayList<String> files = new ArrayList<>(Arrays.asList(file1.list()));

                                        // totalDrive is at least 1 here because the list was
                                        // checked to be non-empty, so the percentage below never
                                        // divides by zero.
                                        totalDrive = dbImageList.size();
                                        downloadedCount = 0;
                                        photoDownloadCount = 0;

                                        if (!files.isEmpty()) {
                                            dbImageList.removeAll(files);

                                            downloadedCount = totalDrive - dbImageList.size();
                                        }
                                        remainingCount = dbImageList.size();

                                        if (!dbImageList.isEmpty()) {

                                            for (int i = 0; i < dbImageList.size(); i++) {

                                                // Checked before each file: cancel(true) stops the
                                                // loop with errorCode 1, and a Utils.syncStatus
                                                // other than "sync" stops it with errorCode 15.
                                                if (isCancelled()) {

                                                    Utils.syncStatus = "ready";
                                                    errorCode = 1;
                                                    return false;
                                                }

                                                if (!Utils.syncStatus.equals("sync")) {

                                                    Utils.syncStatus = "ready";
                                                    errorCode = 15;
                                                    return false;
                                                }

                                                String map = dbImageList.get(i);

                                                // The photo is looked up by exact title inside the
                                                // photo folder, and only the first match is
                                                // downloaded.
                                                Drive.Files.List photo = mService.files().list().setQ("title = '" + map + "' and '" + folderPhoto.getId() + "' in parents and trashed = false");
                                                do {

                                                    try {
                                                        com.google.api.services.drive.model.FileList photos = photo.execute();

                                                        if (!photos.getItems().isEmpty()) {

                                                            File p = photos.getItems().get(0);
                                                            java.io.File targetPhoto = new java.io.File(PathUtils.DIRECTORY_PHOTO + p.getTitle());

                                                            // The remote title is joined onto the local
                                                            // directory, so the file is written only when its
                                                            // canonical path stays under that directory; a title
                                                            // such as ../x resolves outside it and is skipped
                                                            // without being counted.
                                                            if (isInsideDirectory(PathUtils.DIRECTORY_PHOTO, targetPhoto)) {
                                                                File temp = mService.files().get(p.getId()).execute();

                                                                Utils.savePrefs("rImageName", map);

                                                                new DownloadManager(temp, targetPhoto).download(mService);

                                                                photoDownloadCount = photoDownloadCount + 1;
                                                                downloadedCount = downloadedCount + 1;
                                                                // Integer percentage by file count: 8 done out of 12
                                                                // publishes 66.
                                                                publishProgress(downloadedCount * 100 / totalDrive);
                                                            }
                                                        }
                                                        photo.setPageToken(photos.getNextPageToken());
                                                    } catch (IOException ignore) {
                                                        photo.setPageToken(null);
                                                        return false;
                                                    }

                                                } while (photo.getPageToken() != null && photo.getPageToken().length() > 0);
                                            }
                                        }
                                    }
                                }

                                // 오디오 다운로드
                                File folderAudio = _isFolderExists("audio", folderData);

                                if (folderAudio != null) {

                                    ArrayList<String> dbAudioList = Utils.db.getAllAudioList();

                                    if (!dbAudioList.isEmpty()) {

                                        // Same partial-file cleanup as for photos, keyed by
                                        // rAudioName.
                                        String getLastAudioName = Utils.pref.getString("rAudioName", null);
                                        if (!TextUtils.isEmpty(getLastAudioName))
                                            DeleteFile(PathUtils.DIRECTORY_AUDIO + getLastAudioName);

                                        java.io.File file2 = new java.io.File(PathUtils.DIRECTORY_AUDIO);
                                        ArrayList<String> files = new ArrayList<>(Arrays.asList(file2.list()));

                                        totalDrive = dbAudioList.size();
                                        downloadedCount = 0;
                                        // Tells onProgressUpdate to switch the title to the audio
                                        // label on its next call.
                                        isAudio = true;

                                        if (!files.isEmpty()) {
                                            dbAudioList.removeAll(files);

                                            downloadedCount = totalDrive - dbAudioList.size();
                                        }

                                        if (!dbAudioList.isEmpty()) {

                                            for (int i = 0; i < dbAudioList.size(); i++) {

                                                if (isCancelled()) {

                                                    Utils.syncStatus = "ready";
                                                    errorCode = 1;
                                                    return false;
                                                }

                                                if (!Utils.syncStatus.equals("sync")) {

                                                    Utils.syncStatus = "ready";
                                                    errorCode = 15;
                                                    return false;
                                                }

                                                String map = dbAudioList.get(i);

                                                Drive.Files.List audio = mService.files().list().setQ("title = '" + map + "' and '" + folderAudio.getId() + "' in parents and trashed = false");
                                                do {

                                                    try {

                                                        com.google.api.services.drive.model.FileList audios = audio.execute();

                                                        if (!audios.getItems().isEmpty()) {

                                                            File p = audios.getItems().get(0);
                                                            java.io.File targetAudio = new java.io.File(PathUtils.DIRECTORY_AUDIO + p.getTitle());

                                                            if (isInsideDirectory(PathUtils.DIRECTORY_AUDIO, targetAudio)) {
                                                                File temp = mService.files().get(p.getId()).execute();

                                                                Utils.savePrefs("rAudioName", map);

                                                                new DownloadManager(temp, targetAudio).download(mService);

                                                                downloadedCount = downloadedCount + 1;
                                                                publishProgress(downloadedCount * 100 / totalDrive);
                                                            }
                                                        }

                                                        audio.setPageToken(audios.getNextPageToken());
                                                    } catch (IOException ignore) {
                                                        audio.setPageToken(null);
                                                        return false;
                                                    }

                                                } while (audio.getPageToken() != null && audio.getPageToken().length() > 0);
                                            }
                                        }
                                    }
                                }

                                // 비디오 다운로드
                                File folderVideo = _isFolderExists("video", folderData);

                                if (folderVideo != null) {

                                    ArrayList<String> dbVideoList = Utils.db.getAllVideoList();

                                    if (!dbVideoList.isEmpty()) {

                                        // The default here is an empty string rather than null;
                                        // TextUtils.isEmpty treats the two alike.
                                        String getLastVideoName = Utils.pref.getString("rVideoName", "");
                                        if (!TextUtils.isEmpty(getLastVideoName))
                                            DeleteFile(PathUtils.DIRECTORY_VIDEO + getLastVideoName);

                                        java.io.File file3 = new java.io.File(PathUtils.DIRECTORY_VIDEO);
                                        ArrayList<String> files = new ArrayList<>(Arrays.asList(file3.list()));

                                        totalDrive = dbVideoList.size();
                                        downloadedCount = 0;
                                        isVideo = true;

                                        if (!files.isEmpty()) {
                                            dbVideoList.removeAll(files);

                                            downloadedCount = totalDrive - dbVideoList.size();
                                        }

                                        if (!dbVideoList.isEmpty()) {

                                            for (int i = 0; i < dbVideoList.size(); i++) {

                                                if (isCancelled()) {

                                                    Utils.syncStatus = "ready";
                                                    errorCode = 1;
                                                    return false;
                                                }

                                                if (!Utils.syncStatus.equals("sync")) {

                                                    Utils.syncStatus = "ready";
                                                    errorCode = 15;
                                                    return false;
                                                }

                                                // Resets the bar to 0 for each video, because in
                                                // this phase progress is per file and comes from
                                                // CustomProgressListener chunks rather than from the
                                                // file count.
                                                publishProgress(0);

                                                String map = dbVideoList.get(i);

                                                Drive.Files.List video = mService.files().list().setQ("title = '" + map + "' and '" + folderVideo.getId() + "' in parents and trashed = false");
                                                do {

                                                    try {
                                                        com.google.api.services.drive.model.FileList videos = video.execute();

                                                        if (!videos.getItems().isEmpty()) {

                                                            File p = videos.getItems().get(0);
                                                            java.io.File targetVideo = new java.io.File(PathUtils.DIRECTORY_VIDEO + p.getTitle());

                                                            if (isInsideDirectory(PathUtils.DIRECTORY_VIDEO, targetVideo)) {
                                                                Utils.savePrefs("rVideoName", map);

                                                                // Videos are downloaded here rather than through
                                                                // DownloadManager so that chunk progress can be
                                                                // reported; the stream is closed in finally even
                                                                // when the download throws.
                                                                FileOutputStream outputStream = new FileOutputStream(targetVideo);
                                                                try {
                                                                Drive.Files.Get get = mService.files().get(p.getId());
                                                                MediaHttpDownloader downloader = get.getMediaHttpDownloader();
                                                                // With direct download disabled, the downloader
                                                                // fetches the media in ranged requests of the chunk
                                                                // size, 0x80000 bytes (512 KiB), and calls the
                                                                // listener after each one.
                                                                downloader.setDirectDownloadEnabled(false);
                                                                downloader.setChunkSize(0x80000);
                                                                downloader.setProgressListener(new CustomProgressListener());
                                                                get.executeMediaAndDownloadTo(outputStream);
                                                                } finally {
                                                                outputStream.close();
                                                                }

                                                                // There is no publishProgress here, so the count
                                                                // text catches up on the next progress call.
                                                                downloadedCount = downloadedCount + 1;
                                                            }
                                                        }

                                                        video.setPageToken(videos.getNextPageToken());
                                                    } catch (IOException ignore) {
                                                        video.setPageToken(null);
                                                        return false;
                                                    }

                                                } while (video.getPageToken() != null && video.getPageToken().length() > 0);
                                            }
                                        }
                                    }
                                }

                                // 폰트 다운로드
                                File folderFont = _isFolderExists("font", folderData);

                                if (folderFont != null) {

                                    ArrayList<String> dbFontList = Utils.db.getAllFontList();

                                    if (!dbFontList.isEmpty()) {

                                        // Same partial-file cleanup, keyed by rFontName; the font
                                        // phase reports progress by file count, like photos and
                                        // audio.
                                        String getLastFontName = Utils.pref.getString("rFontName", null);
                                        if (!TextUtils.isEmpty(getLastFontName))
                                            DeleteFile(PathUtils.DIRECTORY_FONT + getLastFontName);

                                        java.io.File fontFile = new java.io.File(PathUtils.DIRECTORY_FONT);
                                        ArrayList<String> files = new ArrayList<>(Arrays.asList(fontFile.list()));

                                        totalDrive = dbFontList.size();
                                        downloadedCount = 0;
                                        isFont = true;

                                        if (!files.isEmpty()) {
                                            dbFontList.removeAll(files);

                                            downloadedCount = totalDrive - dbFontList.size();
                                        }

                                        if (!dbFontList.isEmpty()) {

                                            for (int i = 0; i < dbFontList.size(); i++) {

                                                if (isCancelled()) {

                                                    Utils.syncStatus = "ready";
                                                    errorCode = 1;
                                                    return false;
                                                }

                                                if (!Utils.syncStatus.equals("sync")) {

                                                    Utils.syncStatus = "ready";
                                                    errorCode = 15;
                                                    return false;
                                                }

                                                String map = dbFontList.get(i);

                                                Drive.Files.List font = mService.files().list().setQ("title = '" + map + "' and '" + folderFont.getId() + "' in parents and trashed = false");
                                                do {

                                                    try {
                                                        com.google.api.services.drive.model.FileList fonts = font.execute();

                                                        if (!fonts.getItems().isEmpty()) {

                                                            File p = fonts.getItems().get(0);
                                                            java.io.File targetRoute = new java.io.File(PathUtils.DIRECTORY_FONT + p.getTitle());

                                                            if (isInsideDirectory(PathUtils.DIRECTORY_FONT, targetRoute)) {
                                                                File temp = mService.files().get(p.getId()).execute();

                                                                Utils.savePrefs("rFontName", map);

                                                                new DownloadManager(temp, targetRoute).download(mService);

                                                                downloadedCount = downloadedCount + 1;
                                                                publishProgress(downloadedCount * 100 / totalDrive);
                                                            }
                                                        }

                                                        font.setPageToken(fonts.getNextPageToken());
                                                    } catch (IOException ignore) {
                                                        font.setPageToken(null);
                                                        return false;
                                                    }

                                                } while (font.getPageToken() != null && font.getPageToken().length() > 0);
                                            }
                                        }
                                    }
                                }
                                // Reached after all four media phases, including when a phase had
                                // nothing to fetch.
                                return true;
                            }
                        }
                    // Reached when restoreDb returned false.
                    return false;
                } catch (final UserRecoverableAuthIOException e) {
                    // Auth failure during the restore; after consent, onActivityResult reruns step
                    // 2.
                    syncType = 2;
                    catchUserRecoverableAuthIOException(e);
                } catch (IOException e) {
                    showToast(getString(R.string.backup_53));
                } catch (Exception e) {
                    showToast(getString(R.string.sync_29));
                }

            } else {
                // No Drive client, so account setup restarts with the restore step and the task
                // still returns false.
                initService(2);
            }

            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... p) {
            // Values above 100 are ignored; the text shows downloaded over total for the current
            // media type.
            if (p[0] <= 100) {
                gDriveProgress.setProgress(p[0]);
                gDriveProgress_txt.setText(downloadedCount + " / " + totalDrive);
            }

            // Each flag is consumed once, so the title changes only at the first progress update
            // of a new phase.
            if (isAudio) {
                gDriveProgress_title.setText(getString(R.string.memo_105));
                isAudio = false;
            }

            if (isVideo) {
                gDriveProgress_title.setText(getString(R.string.backup_62));
                isVideo = false;
            }

            if (isFont) {
                gDriveProgress_title.setText(getString(R.string.backup_74));
                isFont = false;
            }
        }

        /**
         * Turns the downloader's 0.0 to 1.0 progress into a percentage: 0.375 becomes 38 after
         * rounding. Completion publishes 100, and other states publish nothing.
         */
        class CustomProgressListener implements MediaHttpDownloaderProgressListener {

            @Override
            public void progressChanged(MediaHttpDownloader downLoader) {
                switch (downLoader.getDownloadState()) {
                    case MEDIA_IN_PROGRESS:
                        int progress = (int) Math.round(downLoader.getProgress() * 100.0);
                        publishProgress(progress);
                        break;
                    case MEDIA_COMPLETE:
                        publishProgress(100);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * On success, the POPdiary activity held in POPdiary.POPActivity is told to refresh if it
         * is still alive. The account and sync time are stored, the partial-download names are
         * cleared, and the activity finishes with RESULT_OK plus isGdriveDone.
         */
        @Override
        protected void onPostExecute(Boolean aVoid) {

            Utils.syncStatus = "ready";

            if (aVoid) {

                POPdiary activity = (POPdiary) POPdiary.POPActivity;
                if (activity != null && !activity.isFinishing()) {
                    activity.updateRestoreSync();
                }

                // A 14-digit timestamp from year down to second, formatted with Locale.US so the
                // digits do not depend on the device language.
                String saveTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                Utils.edit.putBoolean("SYNC_STATUS", true);
                Utils.edit.putString("SYNC_NAME", mAccountName);
                Utils.edit.putString("SYNC_TIME", saveTime);
                Utils.edit.putString("SAVE_TIME", saveTime);
                Utils.edit.putString("rImageName", "");
                Utils.edit.putString("rAudioName", "");
                Utils.edit.putString("rVideoName", "");
                Utils.edit.putString("rFontName", "");
                Utils.edit.putBoolean("isIntro", true);
                // commit writes synchronously, so the values are stored before the activity
                // finishes.
                Utils.edit.commit();

                showToast(getString(R.string.backup_51));

                Intent intent = getIntent();
                intent.putExtra("isGdriveDone", true);
                setResult(RESULT_OK, intent);
                nfinish();

            } else {

                if (mService != null) {
                    // No panel while a consent screen is pending or after errorCode 1 from a
                    // cancel.
                    if (!authException && errorCode != 1) {
                        if (intro01.getVisibility() == View.VISIBLE) {
                            intro01.setVisibility(View.GONE);
                            intro01.startAnimation(fadeOut);
                        }
                        ShowErrorMessage();
                    }
                } else {
                    // No client, so account setup restarts for the restore step.
                    initService(2);
                }
            }
        }
    }

    /**
     * Recycles rows through a tag holder so that findViewById runs once per inflated row; getView
     * reads from the same list that was passed to super.
     */
    private class GDriveAdapter extends ArrayAdapter<GDrive> {

        private LayoutInflater inflater;
        private int layoutResourceId;
        private ArrayList<GDrive> gDriveData;

        private GDriveAdapter(Context context, int layoutResource, ArrayList<GDrive> data) {
            super(context, layoutResource, data);

            this.layoutResourceId = layoutResource;
            this.gDriveData = data;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GDrive dbHolder = gDriveData.get(position);
            GdriveHolder holder;

            // A null convertView means there is no recycled row, so a new row is inflated and its
            // views are cached in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(layoutResourceId, parent, false);

                holder = new GdriveHolder();
                holder.name = convertView.findViewById(R.id.gdrive_name);
                holder.date = convertView.findViewById(R.id.gdrive_date);

                convertView.setTag(holder);

            } else {
                holder = (GdriveHolder)convertView.getTag();
            }

            holder.name.setText(dbHolder.getGDriveName());
            holder.date.setText(dbHolder.getGDriveDate());

            return convertView;
        }

        private class GdriveHolder {

            TextView name, date;
        }
    }

    /**
     * Row model: the backup title, which is also the query key when restoring, and a formatted
     * display date.
     */
    private class GDrive {

        private String gDrive_name, gDrive_date;

        private GDrive() {}
        private GDrive(String name, String date) {
            this.gDrive_name = name;
            this.gDrive_date = date;
        }

        private String getGDriveName() {
            return gDrive_name;
        }
        private void setGDriveName(String name) {
            this.gDrive_name = name;
        }

        private String getGDriveDate() {
            return gDrive_date;
        }
        private void setGDriveDate(String date) {
            this.gDrive_date = date;
        }
    }

    /**
     * Lists every non-trashed file under route whose title contains popdiary.20 and turns each
     * into a row. A failed page returns null; an empty folder sets errorCode from syncError and
     * returns null. Rows go into the shared gDriveArray, sorted so the last title comes first.
     */
    private ArrayList<GDrive> searchGDriveDbArray(File folderRoute) throws IOException, IllegalArgumentException, SecurityException {

        List<File> result = new ArrayList<>();
        Drive.Files.List request = mService.files().list().setQ("title contains 'popdiary.20' and '" + folderRoute.getId() + "' in parents and trashed = false");

        do {

            try {
                com.google.api.services.drive.model.FileList files = request.execute();

                result.addAll(files.getItems());

                request.setPageToken(files.getNextPageToken());
            } catch (IOException ignore) {
                request.setPageToken(null);
                return null;
            }

        } while (request.getPageToken() != null && request.getPageToken().length() > 0);

        if (!result.isEmpty()) {
            for (File file : result) {
                String name = file.getTitle();
                String date = getDescription(file);

                gDriveDbArray(name, date);
            }
            gdriveSortArray();

            return gDriveArray;
        } else errorCode = syncError();

        return null;
    }

    /**
     * Uses the Drive description when it is set; otherwise it drops the first 9 characters of the
     * title, so for a title starting with popdiary., popdiary.20ab gives 20ab.
     */
    private String getDescription(File file) {

        String description = file.getDescription();

        return TextUtils.isEmpty(description)? file.getTitle().substring(9) : description;
    }

    /**
     * The raw date text is formatted by DateTimeUtils.format3 before it is stored in the row.
     */
    private void gDriveDbArray(String fileName, String date) {

        GDrive row = new GDrive(fileName, DateTimeUtils.format3(this, date));
        gDriveArray.add(row);
    }

    /**
     * An ascending sort that ignores case, then a reverse, gives descending titles: popdiary.20b
     * comes before popdiary.20a.
     */
    private void gdriveSortArray() {

        Comparator<GDrive> sortName = (gDriveCon1, gDriveCon2) -> gDriveCon1.getGDriveName().compareToIgnoreCase(gDriveCon2.getGDriveName());
        Collections.sort(gDriveArray, sortName);
        Collections.reverse(gDriveArray);
    }

    /**
     * Same descending order for Drive file metadata, so index 0 holds the title that sorts last.
     */
    private void GDriveFileSortArray(List<File> fileList) {

        Comparator<File> sort = (gDriveCon1, gDriveCon2) -> gDriveCon1.getTitle().compareToIgnoreCase(gDriveCon2.getTitle());
        Collections.sort(fileList, sort);
        Collections.reverse(fileList);
    }

    /**
     * Works out why no backup was found. It returns 13 as soon as any page of the photo folder
     * holds a file whose MIME type contains image/, and 10 otherwise, including when Data or photo
     * is missing. Page failures are rethrown to the caller.
     */
    private int syncError() throws IOException, IllegalArgumentException, SecurityException {

        File folderData = _isFolderExists("Data", _isParentExists());
        File folderPhoto = folderData != null? _isFolderExists("photo", folderData) : null;

        if (folderPhoto != null) {
            List<File> result = new ArrayList<>();
            Drive.Files.List request = mService.files().list().setQ("mimeType contains 'image/' and '" + folderPhoto.getId() + "' in parents and trashed = false");

            do {

                try {
                    com.google.api.services.drive.model.FileList files = request.execute();

                    result.addAll(files.getItems());

                    // Returns on the first non-empty page without fetching further pages.
                    if (!result.isEmpty()) return 13;

                    request.setPageToken(files.getNextPageToken());

                } catch (IOException e) {
                    request.setPageToken(null);
                    throw e;
                }

            } while (request.getPageToken() != null && request.getPageToken().length() > 0);

            return 10;
        } else return 10;
    }

    /**
     * Maps errorCode to a UI outcome. Code 10 shows the empty view in mode 1 and finishes with
     * RESULT_OK otherwise. Every other code shows the message panel with matching text, the Wi-Fi
     * image for 15 and the failure image for the rest.
     */
    private void ShowErrorMessage() {

        switch (errorCode) {
            case 10:
                if (mode == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    setResult();
                    nfinish();
                }
                break;
            case 11:
                intro_05_txt.setText(getString(R.string.intro_21));
                break;
            case 13:
                intro_05_txt.setText(getString(R.string.intro_16));
                break;
            case 15:
                intro_05_txt.setText(getString(R.string.intro_15));
                break;
            default:
                intro_05_txt.setText(getString(R.string.intro_12));
        }

        if (errorCode != 10) {

            if (errorCode == 15) intro_05_img.setImageResource(R.drawable.iv_intro_wifi);
            else intro_05_img.setImageResource(R.drawable.iv_intro_fail);

            intro05.setVisibility(View.VISIBLE);
            intro05.startAnimation(fadeIn);

            // The panel's retry button will now run the restore step.
            syncType = 2;
        }
    }

    /**
     * Opens the consent screen carried by the exception; it is called from worker threads, and
     * authException keeps each task's onPostExecute from closing the activity or showing errors
     * while the screen is open.
     */
    private void catchUserRecoverableAuthIOException(UserRecoverableAuthIOException e) {

        authException = true;
        Utils.callActivityForResult(this, e.getIntent(), REQUEST_AUTHORIZATION_SYNC, 0);
    }

    /**
     * Deletes every plain file under path, recursing into subdirectories; the directories
     * themselves are left in place.
     */
    public void removeDirectory(java.io.File path) {

        if (path.isDirectory()) {
            java.io.File[] child = path.listFiles();
            for (java.io.File i : child) {
                removeDirectory(i);
            }
        } else {
            path.delete();
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links, against the base
     * path plus a trailing separator. The separator keeps a sibling such as photo2 from matching a
     * base of photo.
     */
    private static boolean isInsideDirectory(String base, java.io.File target) throws IOException {

        String basePath = new java.io.File(base).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(java.io.File.separator) ? basePath : basePath + java.io.File.separator;

        return targetPath.startsWith(prefix);
    }

    /**
     * Deletes the file at the given path if it exists; the result of delete is not checked.
     */
    private void DeleteFile(String Image) {

        java.io.File fdelete = new java.io.File(Image);

        if (fdelete.exists()) {
            fdelete.delete();
        }
    }

    /**
     * Searches the whole Drive for non-trashed folders titled POPdiary. Exactly one match is
     * returned; several set errorCode to 11 and return null; none returns null and leaves
     * errorCode unchanged. Page errors, including auth ones, are rethrown so that callers can
     * start the consent flow.
     */
    public com.google.api.services.drive.model.File _isParentExists() throws IOException, IllegalArgumentException, SecurityException {

        List<File> result = new ArrayList<>();
        Drive.Files.List request = mService.files().list().setQ("mimeType = 'application/vnd.google-apps.folder' and title = 'POPdiary' and trashed = false");

        do {

            try {
                com.google.api.services.drive.model.FileList files = request.execute();

                result.addAll(files.getItems());

                request.setPageToken(files.getNextPageToken());
            } catch (UserRecoverableAuthIOException e) {
                request.setPageToken(null);
                throw e;
            } catch (IOException e) {
                request.setPageToken(null);
                throw e;
            }

        } while (request.getPageToken() != null && request.getPageToken().length() > 0);

        if (result.size() == 1) return result.get(0);
        else {

            if (result.size() > 1) errorCode = 11;

            return null;
        }
    }

    /**
     * Applies the same rule as _isParentExists to a child folder of parent: one match is returned
     * and duplicates set errorCode to 11. A null parent returns null without a request, so a
     * broken chain gives null at every later step.
     */
    public com.google.api.services.drive.model.File _isFolderExists(String folderTitle, com.google.api.services.drive.model.File parent) throws IOException, IllegalArgumentException, SecurityException {

        if (parent != null) {

            List<File> result = new ArrayList<>();
            Drive.Files.List request = mService.files().list().setQ("mimeType = 'application/vnd.google-apps.folder' and title = '" + folderTitle + "' and '" + parent.getId() + "' in parents and trashed = false");

            do {

                try {
                    com.google.api.services.drive.model.FileList files = request.execute();

                    result.addAll(files.getItems());

                    request.setPageToken(files.getNextPageToken());
                } catch (UserRecoverableAuthIOException e) {
                    request.setPageToken(null);
                    throw e;
                } catch (IOException e) {
                    request.setPageToken(null);
                    throw e;
                }

            } while (request.getPageToken() != null && request.getPageToken().length() > 0);

            if (result.size() == 1) return result.get(0);
            else {

                if (result.size() > 1) errorCode = 11;
                return null;
            }
        } else return null;
    }

    // Google Drive Service 설치 관련 메소드

    private boolean isInstalledGooglePlayService() {
        // Google Play 서비스 설치 여부 확인 메소드

        boolean app_installed;

        try {
            // Any installed package with this name counts; its version and enabled state are not
            // checked.
            getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            app_installed = true;
        }catch(PackageManager.NameNotFoundException e){
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Asks whether to install Google Play services; the install button opens its Play Store
     * listing and the other button only closes the dialog.
     */
    private void installPlayService(Context context) {
        // Google Drive Service를 설치할 것인지 아닌지 묻는 다이얼로그

        String title = getString(R.string.sync_30);
        String body = getString(R.string.sync_31);

        mCustomDialog = new CustomDialog(this, title, body,
                getString(R.string.dialog_01), getString(R.string.dialog_08), dismissClickListener, installClickListener);
        mCustomDialog.show();
    }

    // 다이얼로그 클릭 리스너

    private View.OnClickListener installClickListener = view -> {
        // Targets the Play Store app directly and shows a toast if it is missing;
        // FLAG_ACTIVITY_NEW_DOCUMENT opens the listing as its own task in recents.
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.setPackage("com.android.vending");
            startActivity(intent);
        }catch(ActivityNotFoundException e){
            showToast(getString(R.string.sync_32));
        }
        mCustomDialog.dismiss();
    };

    /**
     * Shared by several dialogs; it closes whichever dialog mCustomDialog holds at that moment.
     */
    private View.OnClickListener dismissClickListener = view -> mCustomDialog.dismiss();

    /**
     * Confirm button of the restore dialog: it sets isDone before dismissing so that the dismiss
     * listener starts the restore.
     */
    private View.OnClickListener resroreGdriveClickListener = view -> {
        isDone = true;
        mCustomDialog.dismiss();
    };

    /**
     * Cancels a running restore with interruption, which makes its loops return at the next
     * isCancelled check, then closes the dialog and the activity.
     */
    private View.OnClickListener cancelClickListener = view -> {

        if (restoreGDriveNetwork != null && restoreGDriveNetwork.getStatus() == AsyncTask.Status.RUNNING)
            restoreGDriveNetwork.cancel(true);

        mCustomDialog.dismiss();
        nfinish();
        Utils.ShowToast(this, getString(R.string.backup_71));
    };

    /**
     * Resumes the flow after the account chooser or the consent screen. A chosen account is saved
     * to ACCOUNT_NAME and initService rebuilds the client for syncType; a consent grant clears
     * authException and reruns syncDiaryGDrive. Any refusal clears mService and finishes.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SERVICE_ACCOUNT_PICKER:
                if (resultCode == RESULT_OK) {
                    mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    // A RESULT_OK without an account name does nothing further and leaves the
                    // activity as it is.
                    if (mAccountName != null) {
                        Utils.savePrefs("ACCOUNT_NAME", mAccountName);
                        initService(syncType);
                    }
                } else {
                    mService = null;
                    nfinish();
                }
                break;

            case REQUEST_AUTHORIZATION_SYNC:
                if (resultCode == RESULT_OK) {
                    authException = false;
                    syncDiaryGDrive(syncType);
                } else {
                    mService = null;
                    nfinish();
                }
                break;
        }

        // Reset after every result, whichever request it answers.
        Utils.lockState2 = false;
    }

    /**
     * Posts the toast to the UI thread, so the background tasks can call it directly.
     */
    public void showToast(final String str) {

        runOnUiThread(() -> Utils.ShowToast(RestoreSyncGDrive.this, str));
    }

    private Snackbar snackbar;

    /**
     * A long snackbar on the content view whose action opens the Google Play services listing in
     * the Play Store app; it is kept in a field so that onBackPressed can dismiss it first.
     */
    private void ShowSnackbar03(String msg, String actionText) {
        snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                .setAction(actionText, view -> {

                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        intent.setPackage("com.android.vending");
                        startActivity(intent);
                    }catch(ActivityNotFoundException e){
                        showToast(getString(R.string.sync_32));
                    }

                });
        snackbar.show();
    }

    /**
     * Routes the toolbar click to onBackPressed, so leaving follows the same confirmation rule.
     */
    public void PrefsOnClick(@SuppressWarnings("unused") View v) {
        onBackPressed();
    }

    /**
     * Back first closes a visible snackbar. While Utils.syncStatus reads "sync", a dialog offers
     * to cancel and leave or to stay; otherwise the activity closes.
     */
    @Override
    public void onBackPressed() {

        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        } else {

            if (Utils.syncStatus.equals("sync")) {
                mCustomDialog = new CustomDialog(this, getString(R.string.backup_67), getString(R.string.backup_68),
                        getString(R.string.backup_69), getString(R.string.backup_70), cancelClickListener, dismissClickListener);
                mCustomDialog.show();
            } else {
                nfinish();
            }
        }
    }

    /**
     * Returns RESULT_OK with the launching intent, without the isGdriveDone extra that a
     * successful restore adds.
     */
    private void setResult() {
        setResult(RESULT_OK, getIntent());
    }

    /**
     * Finishes with no enter animation and the fade-zoom exit animation.
     */
    private void nfinish() {

        finish();
        overridePendingTransition(0, R.anim.fade_zoom_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }
}
