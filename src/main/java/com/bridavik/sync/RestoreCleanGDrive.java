/*
 * Finds media and attachment files in the app's Google Drive backup that the local database no
 * longer lists, shows how many there are, and deletes them if the user confirms. On launch the
 * activity reuses or builds a Drive client, picking an account through a chooser when none is
 * saved, then checks the network and runs a background scan. The scan walks the
 * POPdiary/Data/{video,photo,audio,file} folders and fills one title list per category. After the
 * scan, each list holds only the Drive titles that are missing from the database. The delete task
 * reads those lists and the folder handles the scan stored, and it updates the progress bar as it
 * deletes. Account choice and Drive consent come back through onActivityResult as request codes
 * 9227 and 9228.
 */
package com.bridavik.sync;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.lib.CircularLoadingView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RestoreCleanGDrive extends BaseActivity {
    private LinearLayout buttonLayout, progressLayout, loadingLayout;
    private TextView content, progressTxt, cancel, start;
    private ProgressBar progressBar;
    private CircularLoadingView loading;
    /**
     * Both start null on each launch, so launchSyncDiaryGDrive always goes through initService,
     * which reads the account name from preferences and builds the Drive client.
     */
    private Drive mService = null;
    private String mAccountName = null;
    /**
     * Folder handles set by the scan. The delete task uses their ids to scope its title queries,
     * so the delete task must run after a scan has set them.
     */
    private File folderImage = null;
    private File folderAudio = null;
    private File folderVideo = null;
    private File folderFile = null;
    /**
     * The scan fills these with every Drive title in a folder and then removes the titles the
     * database knows. What is left is exactly what the delete task removes.
     */
    private ArrayList<String> driveImages = new ArrayList<>();
    private ArrayList<String> driveAudios = new ArrayList<>();
    private ArrayList<String> driveVideos = new ArrayList<>();
    private ArrayList<String> driveFiles = new ArrayList<>();
    private CustomDialog mCustomDialog;
    /**
     * Kept so the back action can stop whichever task is running.
     */
    private SyncGDriveCleanFiles syncGDriveCleanPhoto;
    private SyncGDriveDeleteFiles syncGDriveDeletePhoto;
    /**
     * Written from background threads by the folder lookups and the scan, and read in
     * onPostExecute through ShowErrorMessage. The scan resets it to 0 at its start.
     */
    private int errorCode;
    // Set while the consent screen is open, so the failed scan leaves the activity open for 9228.
    private volatile boolean awaitingConsent;
    /**
     * The total counts are Drive titles per category before filtering, and the remove counts are
     * what is left after filtering. The delete task later overwrites removeImages with each
     * category's count in turn, so after deletion it no longer holds the image count.
     */
    private int totalImages, totalAudios, totalVideos, totalFiles,
            removeImages, removeAudios, removeVideos, removeFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the override below, so on API level O the portrait lock is skipped.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.data_clean_gdrive);
        findViews();
        // Needs findViews first, because the scan's onPreExecute touches loadingLayout and
        // loading.
        launchSyncDiaryGDrive();
        backPressedCallback();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Only API level O (8.0) is excluded. Every other release passes the request through
        // unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    private void findViews() {
        buttonLayout = (LinearLayout) findViewById(R.id.sync_button_layout);
        progressLayout = (LinearLayout) findViewById(R.id.sync_progress_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.sync_loading_layout);

        content = (TextView) findViewById(R.id.sync_gdrive_content);
        cancel = (TextView) findViewById(R.id.negative);
        start = (TextView) findViewById(R.id.positive);

        loading = (CircularLoadingView) findViewById(R.id.sync_gdrive_loading);

        progressBar = (ProgressBar) findViewById(R.id.sync_gdrive_progressbar);
        progressTxt = (TextView) findViewById(R.id.sync_gdrive_text);
    }

    private void launchSyncDiaryGDrive() {
        // With a client and account both present, only the network check is needed. Otherwise a
        // client is built, or the user is asked to install Google Play services if its package is
        // missing.
        if (mService != null && mAccountName != null) {
            gDriveNetwork();
        } else if (isInstalledGooglePlayService()) {
            initService();
        } else {
            installPlayService();
        }
    }

    /**
     * Without SYNCUSEDATA only Wi-Fi is accepted; with it, Wi-Fi or mobile data. Any other state
     * shows a toast and nothing runs.
     */
    private void gDriveNetwork() {
        boolean isMobile = Utils.pref.getBoolean("SYNCUSEDATA",false);
        // Compared against NetworkUtils.TYPE_WIFI and TYPE_MOBILE below. Any other value counts as
        // offline.
        int conn = NetworkUtils.getConnectivityStatus(this);

        if (!isMobile) {
            if (conn == NetworkUtils.TYPE_WIFI) {
                syncDiaryGDrive();
            } else {
                Utils.showToast(this, getString(R.string.sync_10));
            }
        } else {
            if (conn == NetworkUtils.TYPE_WIFI || conn == NetworkUtils.TYPE_MOBILE) {
                syncDiaryGDrive();
            } else {
                Utils.showToast(this, getString(R.string.sync_15));
            }
        }
    }

    private void syncDiaryGDrive() {
        // A fresh task is created on every call, including the re-run after consent, and the field
        // is replaced so that backAction shuts down the latest one.
        syncGDriveCleanPhoto = new SyncGDriveCleanFiles();
        syncGDriveCleanPhoto.execute();
    }

    /**
     * Drive's files.delete removes the file outright rather than moving it to the trash. Any
     * IOException is swallowed, so the delete loop goes on and still counts progress for that
     * title.
     */
    private static void deleteDriveFile(Drive driveService, String fileId) {
        try {
            driveService.files().delete(fileId).execute();
        } catch (IOException e) {
        }
    }

    private void initService() {
        // Use the GoogleAccountCredential, should be configured with the Google Accounts username
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
            getApplicationContext(), Collections.singletonList(DriveScopes.DRIVE_FILE));

        mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);

        // When no account is saved, the flow resumes in onActivityResult under 9227, which saves
        // the choice and calls initService again.
        if (mAccountName == null) {
            try {
                // From Android M onward the platform chooser is used and restricted to the
                // "com.google" account type. Older releases use the credential's own chooser.
                startActivityForResult(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                    null, null, null, null) : credential.newChooseAccountIntent(), 9227);
            } catch (ActivityNotFoundException noMarketException) {
                // The snackbar's action opens the Play Store page for Google Play services.
                ShowSnackbar03(getString(R.string.sync_50), getString(R.string.dialog_04));
            }
        } else {
            // The account must be set on the credential before the Drive client is built, because
            // the client authorises each request through this credential.
            credential.setSelectedAccountName(mAccountName);
            mService = getDriveService(credential);
            gDriveNetwork();
        }
    }

    private Drive getDriveService(GoogleAccountCredential credential) {
        // The client uses Android HTTP transport and Gson JSON. Its root URL is whatever
        // ApiRoot.of returns for the library's default Drive root.
        return new Drive.Builder(
            AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
            .setRootUrl(com.bridavik.server.ApiRoot.of(com.google.api.services.drive.Drive.DEFAULT_ROOT_URL))
            .build();
    }

    /**
     * Finds the single non-trashed folder titled POPdiary, wherever it sits. It returns null both
     * when there is none and when there are several, and in the second case it also sets errorCode
     * to 11. Network failures are rethrown to the caller.
     */
    public File _isParentExists() throws IOException, IllegalArgumentException, SecurityException {
        List<File> result = new ArrayList<>();
        Drive.Files.List request = mService.files().list().setQ("mimeType = '" +
            "application/vnd.google-apps.folder" + "' and title = 'POPdiary' and trashed = false");

        // Drive returns results a page at a time. The loop gathers every page and stops when the
        // next-page token is null or empty.
        do {
            try {
                FileList files = request.execute();
                result.addAll(files.getItems());
                request.setPageToken(files.getNextPageToken());
            } catch (IOException e) {
                // The token is cleared before rethrowing so the request holds no stale page state.
                request.setPageToken(null);
                throw e;
            }
        } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

        switch (result.size()) {
            case 0: {
                break;
            }
            case 1: {
                return result.get(0);
            }
            default: {  // 폴더 중복
                errorCode = 11;
            }
        }
        return null;
    }

    public File _isFolderExists(String title, File parent) throws IOException, IllegalArgumentException, SecurityException {
        // A null parent short-circuits to null. So once POPdiary or Data is missing, every lookup
        // further down the chain also returns null and that category is skipped.
        if (parent != null) {
            List<File> result = new ArrayList<>();
            // The title is inserted into the query unescaped. The callers pass only fixed
            // lowercase names: Data, video, photo, audio and file.
            Drive.Files.List request = mService.files().list().setQ("mimeType = '" +
                "application/vnd.google-apps.folder" + "' and title = '" + title + "' and '" +
                parent.getId() + "' in parents and trashed = false");

            do {
                try {
                    FileList files = request.execute();
                    result.addAll(files.getItems());
                    request.setPageToken(files.getNextPageToken());
                } catch (IOException e) {
                    request.setPageToken(null);
                    throw e;
                }
            } while (request.getPageToken() != null && !request.getPageToken().isEmpty());
            switch (result.size()) {
                case 0: {
                    return null;
                }
                case 1: {
                    return result.get(0);
                }
                // Several folders with the same name under one parent are treated like none, but
                // errorCode is set to 11.
                default: {
                    errorCode = 11;
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Play services count as installed when the package manager knows the com.google.android.gms
     * package. A NameNotFoundException means it is absent.
     */
    private boolean isInstalledGooglePlayService() {
        boolean isReturn = false;
        try {
            getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            isReturn = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return isReturn;
    }

    private void installPlayService() {
        // Both listeners are fields declared further down. They are already assigned here because
        // field initialisers run before onCreate.
        mCustomDialog = new CustomDialog(this, getString(R.string.sync_30),
            getString(R.string.sync_31), getString(R.string.dialog_01), getString(R.string.dialog_08),
            dismissClickListener, installClickListener);
        mCustomDialog.show();
    }

    /**
     * Turns errorCode into a toast. Code 0, and any code not listed, shows nothing, and the caller
     * then finishes the activity silently.
     */
    private void ShowErrorMessage() {
        switch (errorCode) {
            case 11:    // Result contains Duplication error
                showToast(getString(R.string.intro_21));
                break;
            case 12:
                showToast(getString(R.string.intro_22));
                break;
            case 15:
                showToast(getString(R.string.intro_15));
                break;
            case 22:
                showToast(getString(R.string.setting_110));
                break;
        }
    }

    /**
     * This is called from doInBackground. The flag is raised before the consent screen starts, so
     * that onPostExecute sees it and keeps the activity open until the 9228 result comes back.
     */
    private void catchUserRecoverableAuthIOException(UserRecoverableAuthIOException e) {
        awaitingConsent = true;
        startActivityForResult(e.getIntent(), 9228);
    }

    /**
     * Receives IOExceptions other than the recoverable-auth one, since that one is caught earlier.
     */
    public void catchSecurityIOException(IOException e) {
        showToast(getString(R.string.backup_53));
    }

    public void catchSecurityException(Exception e) {
        showToast(getString(R.string.sync_52));
    }

    /**
     * Opens the Play services store page, restricted to the Play Store package. If the Play Store
     * app is absent, the intent fails and a toast is shown instead. The dialog is dismissed either
     * way.
     */
    private View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id=com.google.android.gms"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.setPackage("com.android.vending");
                startActivity(intent);
            } catch (ActivityNotFoundException noMarketException) {
                showToast(getString(R.string.sync_32));
            }
            mCustomDialog.dismiss();
        }
    };

    /**
     * Used for the install dialog's negative button and for the summary's cancel button. Both
     * simply close the activity.
     */
    private View.OnClickListener dismissClickListener = v -> finish();

    private void ShowSnackbar03(String contents, String action) {
        Snackbar snackbar = Snackbar.make(getWindow().getDecorView()
            .findViewById(android.R.id.content), contents, Snackbar.LENGTH_LONG)
            .setAction(action, view -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id=com.google.android.gms"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.setPackage("com.android.vending");
                startActivity(intent);
            } catch (ActivityNotFoundException noMarketException) {
                showToast(getString(R.string.sync_32));
            }
        });
        Utils.SnackBarStyle(this, snackbar);
        snackbar.show();
    }

    /**
     * Posts to the UI thread, so the catch handlers can call it from doInBackground.
     */
    public void showToast(final String s) {
        runOnUiThread(() -> Utils.showToast(this, s));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 9227: {
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK with no account name extra does nothing, and the activity stays
                    // open with no task running.
                    mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (mAccountName != null) {
                        Utils.savePrefs("ACCOUNT_NAME", mAccountName);
                        // SYNC_NAME is cleared and the shared GoogleDriveUtils client is dropped,
                        // so nothing keeps using the previous account.
                        Utils.savePrefs("SYNC_NAME", "");
                        GoogleDriveUtils.mService = null;
                        // This second pass reads the just-saved account from preferences, builds
                        // the client and runs the network check.
                        initService();
                    }
                } else {
                    mService = null;
                    finish();
                }
                break;
            }
            case 9228: {
                // Cleared first so that the next scan's onPostExecute can finish the activity on
                // failure again.
                awaitingConsent = false;
                if (resultCode == RESULT_OK) {
                    // After consent the scan starts over. The title lists are not cleared first,
                    // so they still hold entries from the earlier scan.
                    syncDiaryGDrive();
                } else {
                    mService = null;
                    finish();
                }
                break;
            }
        }
        // Reset after every result, whatever the request code.
        Utils.lockState2 = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    /**
     * Register {@link OnBackPressedCallback} and control what should happen
     * when the user press the system or gestural back button/action.
     */
    private void backPressedCallback() {
        this.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    /**
     * Only one task is shut down. If a delete task has been created and not cancelled, it takes
     * precedence, and the scan task is considered only when there is none. The activity finishes
     * in every case.
     */
    private void backAction() {
        if (syncGDriveDeletePhoto != null && !syncGDriveDeletePhoto.isCancelled()) {
            syncGDriveDeletePhoto.shutDown();
        } else {
            if (syncGDriveCleanPhoto != null && !syncGDriveCleanPhoto.isCancelled()) {
                syncGDriveCleanPhoto.shutDown();
            }
        }
        finish();
    }

    /**
     * Bound to the positive button only after a scan reports files to delete. So the delete task
     * always starts with the lists and folder handles that the scan left behind.
     */
    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            syncGDriveDeletePhoto = new SyncGDriveDeleteFiles();
            syncGDriveDeletePhoto.execute();
        }
    };

    /**
     * Scan phase: counts orphaned Drive files per category. It returns true only when at least one
     * category has something to delete.
     */
    private class SyncGDriveCleanFiles extends AsyncTaskExecutorService<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
            loading.startAnim();
            NetworkUtils.syncStatus = "sync";
            // Reset here so that codes left by an earlier run can't leak into this one.
            errorCode = 0;
        }

        @Override
        protected Boolean doInBackground(Void params) {
            try {
                // Each lookup depends on the one before. Video, photo, audio and file are each
                // searched under Data, which is searched under POPdiary.
                File isParentExists = _isParentExists();
                File isFolderExists = _isFolderExists("Data", isParentExists);
                folderVideo = _isFolderExists("video", isFolderExists);
                if (folderVideo != null) {
                    ArrayList<String> allVideos = Utils.db.getAllVideoList();
                    // When the database lists no videos, Drive is not queried for this category at
                    // all, so nothing in it is ever marked for deletion.
                    if (!allVideos.isEmpty()) {
                        Drive.Files.List request = mService.files().list().setQ(
                            "mimeType contains 'video/' and '" + folderVideo.getId() +
                                "' in parents and trashed = false");
                        do {
                            try {
                                // Cancellation is checked once per page, so a shutdown stops the
                                // listing between pages.
                                if (isCancelled()) {
                                    return false;
                                }
                                FileList files = request.execute();
                                if (!files.getItems().isEmpty()) {
                                    for (File file : files.getItems()) {
                                        driveVideos.add(file.getTitle());
                                    }
                                }
                                request.setPageToken(files.getNextPageToken());
                            } catch (IOException e) {
                                request.setPageToken(null);
                                return false;
                            }
                        } while (request.getPageToken() != null &&
                            !request.getPageToken().isEmpty());
                        // Worked example: 10 video titles on Drive and 7 of them in the database
                        // give removeAll a result of 3. So totalVideos is 10 and removeVideos is
                        // 3. removeAll drops every copy of a matching title.
                        totalVideos = driveVideos.size();
                        if (!driveVideos.isEmpty()) {
                            driveVideos.removeAll(allVideos);
                        }
                        if (!driveVideos.isEmpty()) {
                            // Left at its previous value when nothing remains. That value is 0 on
                            // a fresh activity.
                            removeVideos = driveVideos.size();    // 지울 파일의 수.
                        }
                    }
                }
                folderImage = _isFolderExists("photo", isFolderExists);
                if (folderImage != null) {
                    ArrayList<String> allImages = Utils.db.getAllImageList();
                    if (!allImages.isEmpty()) {
                        Drive.Files.List request = mService.files().list().setQ(
                            "mimeType contains 'image/' and '" + folderImage.getId() +
                                "' in parents and trashed = false");
                        do {
                            try {
                                if (isCancelled()) {
                                    return false;
                                }
                                FileList files = request.execute();
                                if (!files.getItems().isEmpty()) {
                                    for (File file : files.getItems()) {
                                        driveImages.add(file.getTitle());
                                    }
                                }
                                request.setPageToken(files.getNextPageToken());
                            } catch (IOException e) {
                                request.setPageToken(null);
                                return false;
                            }
                        } while (request.getPageToken() != null &&
                            !request.getPageToken().isEmpty());
                        totalImages = driveImages.size();
                        if (!driveImages.isEmpty()) {
                            driveImages.removeAll(allImages);
                        }
                        if (!driveImages.isEmpty()) {
                            removeImages = driveImages.size();    // 지울 파일의 수.
                        }
                    }
                }
                folderAudio = _isFolderExists("audio", isFolderExists);
                if (folderAudio != null) {
                    ArrayList<String> allAudios = Utils.db.getAllAudioList();
                    if (!allAudios.isEmpty()) {
                        Drive.Files.List request = mService.files().list().setQ(
                            "mimeType contains 'audio/' and '" + folderAudio.getId() +
                                "' in parents and trashed = false");
                        do {
                            try {
                                if (isCancelled()) {
                                    return false;
                                }
                                FileList files = request.execute();
                                if (!files.getItems().isEmpty()) {
                                    for (File file : files.getItems()) {
                                        driveAudios.add(file.getTitle());
                                    }
                                }
                                request.setPageToken(files.getNextPageToken());
                            } catch (IOException e) {
                                request.setPageToken(null);
                                return false;
                            }
                        } while (request.getPageToken() != null &&
                            !request.getPageToken().isEmpty());
                        totalAudios = driveAudios.size();
                        if (!driveAudios.isEmpty()) {
                            driveAudios.removeAll(allAudios);
                        }
                        if (!driveAudios.isEmpty()) {
                            removeAudios = driveAudios.size();    // 지울 파일의 수.
                        }
                    }
                }
                folderFile = _isFolderExists("file", isFolderExists);
                if (folderFile != null) {
                    // Duplicate names from the database are removed first. This affects only the
                    // matching against Drive titles, because removeAll already drops every match.
                    ArrayList<String> allFiles = Utils.removeDuplicateList(Utils.db.getAllFileList());
                    if (!allFiles.isEmpty()) {
                        // Unlike the media folders, this query has no mimeType filter, so every
                        // non-trashed child of the file folder is counted.
                        Drive.Files.List request = mService.files().list().setQ("'" +
                            folderFile.getId() + "' in parents and trashed = false");
                        do {
                            try {
                                if (isCancelled()) {
                                    return false;
                                }
                                FileList files = request.execute();
                                if (!files.getItems().isEmpty()) {
                                    for (File file : files.getItems()) {
                                        driveFiles.add(file.getTitle());
                                    }
                                }
                                request.setPageToken(files.getNextPageToken());
                            } catch (IOException e) {
                                request.setPageToken(null);
                                return false;
                            }
                        } while (request.getPageToken() != null &&
                            !request.getPageToken().isEmpty());
                        totalFiles = driveFiles.size();
                        if (!driveFiles.isEmpty()) {
                            driveFiles.removeAll(allFiles);
                        }
                        if (!driveFiles.isEmpty()) {
                            removeFiles = driveFiles.size();    // 지울 파일의 수.
                        }
                    }
                }
                // With nothing to delete, errorCode 22 is set. It replaces any earlier code,
                // including 11 from a duplicate folder.
                if (removeImages > 0 || removeAudios > 0 || removeVideos > 0 || removeFiles > 0) {
                    return true;
                } else {
                    errorCode = 22;
                }
            } catch (UserRecoverableAuthIOException e) {
                catchUserRecoverableAuthIOException(e);
            } catch (IOException e) {
                catchSecurityIOException(e);
            } catch (Exception e) {
                catchSecurityException(e);
            }
            // Reached on every path other than the true return above, including the consent path.
            // In that case onPostExecute skips both the error toast and finish.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loadingLayout.setVisibility(View.GONE);
            loading.stopAnim();
            NetworkUtils.syncStatus = "ready";
            // Each category line uses the count format when something is to be removed, and a
            // fixed message otherwise. The four lines then fill the setting_105 template.
            if (result) {
                String image = removeImages > 0 ? String.format(getString(R.string.setting_211), totalImages, removeImages) :
                    getString(R.string.setting_213);
                String audio = removeAudios > 0 ? String.format(getString(R.string.setting_212), totalAudios, removeAudios) :
                    getString(R.string.setting_214);
                String video = removeVideos > 0 ? String.format(getString(R.string.setting_231), totalVideos, removeVideos) :
                    getString(R.string.setting_233);
                String file = removeFiles > 0 ? String.format(getString(R.string.setting_232), totalFiles, removeFiles) :
                    getString(R.string.setting_234);
                content.setVisibility(View.VISIBLE);
                content.setText(String.format(getString(R.string.setting_105),
                    image, audio, video, file));
                buttonLayout.setVisibility(View.VISIBLE);
                cancel.setOnClickListener(dismissClickListener);
                start.setOnClickListener(startClickListener);
            } else if (!awaitingConsent) {
                ShowErrorMessage();
                finish();
            }
        }
    }

    /**
     * Delete phase: for each category in turn (images, audios, videos, then files), it removes
     * every Drive file whose title is still in that category's list. One shared counter drives the
     * progress bar.
     */
    private class SyncGDriveDeleteFiles extends AsyncTaskExecutorService<Void, Integer, Boolean> {
        int progressCount = 0;

        @Override
        protected void onPreExecute() {
            content.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            NetworkUtils.syncStatus = "sync";
            errorCode = 0;
        }

        @Override
        protected Boolean doInBackground(Void params) {
            try {
                // The loop runs only for a non-empty list. A list is non-empty only if the scan
                // found that category's folder, so folderImage is non-null here.
                for (int i = driveImages.size() - 1; i >= 0; i--) {
                    if (isCancelled()) {
                        return false;
                    }
                    // Every file with the title, across all result pages, is deleted. Duplicates
                    // on Drive are therefore all removed by one entry.
                    Drive.Files.List request = mService.files().list().setQ("title = '" +
                        driveImages.get(i) + "' and '" + folderImage.getId().toString() +
                        "' in parents and trashed = false");
                    do {
                        try {
                            FileList files = request.execute();
                            if (!files.getItems().isEmpty()) {
                                for (File file : files.getItems()) {
                                    deleteDriveFile(mService, file.getId());
                                }
                                // The percentage uses integer division. With removeImages at 3,
                                // the three calls publish 33, 66 and 100. A title with no live
                                // match on Drive publishes nothing.
                                publishProgress(++progressCount * 100 / removeImages);
                            }
                            request.setPageToken(files.getNextPageToken());
                        } catch (IOException e) {
                            request.setPageToken(null);
                            return false;
                        }
                    } while (request.getPageToken() != null &&
                        !request.getPageToken().isEmpty());
                }
                progressCount = 0;
                // From here on, removeImages holds the count for the category being deleted. Both
                // the percentage and the "n / total" text in onProgressUpdate read it.
                removeImages = removeAudios;
                for (int i = driveAudios.size() - 1; i >= 0; i--) {
                    if (isCancelled()) {
                        return false;
                    }
                    Drive.Files.List request = mService.files().list().setQ("title = '" +
                        driveAudios.get(i) + "' and '" + folderAudio.getId().toString() +
                        "' in parents and trashed = false");
                    do {
                        try {
                            FileList files = request.execute();
                            if (!files.getItems().isEmpty()) {
                                for (File file : files.getItems()) {
                                    deleteDriveFile(mService, file.getId());
                                }
                                publishProgress(++progressCount * 100 / removeImages);
                            }
                            request.setPageToken(files.getNextPageToken());
                        } catch (IOException e) {
                            request.setPageToken(null);
                            return false;
                        }
                    } while (request.getPageToken() != null &&
                        !request.getPageToken().isEmpty());
                }
                progressCount = 0;
                removeImages = removeVideos;
                for (int i = driveVideos.size() - 1; i >= 0; i--) {
                    if (isCancelled()) {
                        return false;
                    }
                    Drive.Files.List request = mService.files().list().setQ("title = '" +
                        driveVideos.get(i) + "' and '" + folderVideo.getId().toString() +
                        "' in parents and trashed = false");
                    do {
                        try {
                            FileList files = request.execute();
                            if (!files.getItems().isEmpty()) {
                                for (File file : files.getItems()) {
                                    deleteDriveFile(mService, file.getId());
                                }
                                publishProgress(++progressCount * 100 / removeImages);
                            }
                            request.setPageToken(files.getNextPageToken());
                        } catch (IOException e) {
                            request.setPageToken(null);
                            return false;
                        }
                    } while (request.getPageToken() != null &&
                        !request.getPageToken().isEmpty());
                }
                progressCount = 0;
                removeImages = removeFiles;
                for (int i = driveFiles.size() - 1; i >= 0; i--) {
                    if (isCancelled()) {
                        return false;
                    }
                    // Only file titles have their single quotes escaped before they go into the
                    // query. Media titles are inserted as they are.
                    String title = driveFiles.get(i).replace("'", "\\'");
                    Drive.Files.List request = mService.files().list().setQ("title = '" +
                        title + "' and '" + folderFile.getId().toString() +
                        "' in parents and trashed = false");
                    do {
                        try {
                            FileList files = request.execute();
                            if (!files.getItems().isEmpty()) {
                                for (File file : files.getItems()) {
                                    deleteDriveFile(mService, file.getId());
                                }
                                publishProgress(++progressCount * 100 / removeImages);
                            }
                            request.setPageToken(files.getNextPageToken());
                        } catch (IOException e) {
                            request.setPageToken(null);
                            return false;
                        }
                    } while (request.getPageToken() != null &&
                        !request.getPageToken().isEmpty());
                }
                // Reached only if every category finished without cancellation and every listing
                // page loaded.
                return true;
            } catch (UserRecoverableAuthIOException e) {
                catchUserRecoverableAuthIOException(e);
            } catch (IOException e) {
                catchSecurityIOException(e);
            } catch (Exception e) {
                catchSecurityException(e);
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer progress) {
            progressBar.setProgress(progress);
            // Shows the per-category counter, for example "2 / 3". It restarts at 0 when the next
            // category begins.
            progressTxt.setText(progressCount + " / " + removeImages);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            NetworkUtils.syncStatus = "ready";
            if (result) {
                showToast(getString(R.string.setting_106));
            }
            // The activity finishes unconditionally, even when the task returned false or a
            // consent screen was opened from doInBackground.
            finish();
        }
    }
}
