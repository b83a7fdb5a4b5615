/*
 * Restores video files from the Drive folder chain POPdiary, Data, video into the local video
 * directory, fetching only the names that the local database lists but the device folder lacks. On
 * start it reuses an existing Drive service or builds one from the saved account name, and asks
 * the user to pick an account or install Play services when needed. A listing task resolves the
 * folder chain and fills the shared gDriveArray with name and size entries, which the list adapter
 * and the confirm dialog read; a second task then downloads each entry with progress updates. Both
 * tasks set Utils.syncStatus to "sync" while running and back to "ready" when done, and record
 * failures in errorCode, which ShowErrorMessage turns into a screen once a task ends. The name of
 * the file being downloaded is kept in the "rVideoName" preference, so a partial file left by an
 * interrupted run is deleted before the next listing.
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
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sync.NetworkUtils;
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
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RestoreSyncVideo extends BaseActivity {
    private ProgressBar progressBar;
    private TextView progress_txt;

    private CircularLoadingView loading;
    private LinearLayout loadingLayout;
    private LinearLayout intro01, intro05, emptyView;

    private Animation fadeIn, fadeOut;

    private ImageView intro_05_img;
    private TextView intro_05_txt, intro_05_btn, intro_15_btn, empty_txt;
    private RelativeLayout intro_05_check;
    private CheckBox intro_05_checkbox;

    /**
     * Failure reason read by ShowErrorMessage: 1 when the download is cancelled, 10 when no video
     * is missing locally, 11 when a folder name matches more than one Drive folder, 15 when
     * syncStatus leaves "sync" during a download, 20 when Drive holds none of the missing names; 0
     * is reset at each task start and falls to the generic message.
     */
    private int errorCode;
    private CustomDialog mCustomDialog;
    /**
     * Filled by the listing task and then read by the confirm dialog, the adapter (which gets this
     * same list) and the download task, so all three see the same entries.
     */
    private ArrayList<GDrive> gDriveArray = new ArrayList<GDrive>();
    private GDriveAdapter gDriveAdapter;
    private ListView gDriveList;

    /**
     * Set while an authorization screen is pending, so task endings skip the error screen; cleared
     * when authorization succeeds.
     */
    private boolean authException = false;

    private static final int REQUEST_SERVICE_ACCOUNT_PICKER = 191;
    private static final int REQUEST_AUTHORIZATION_SYNC = 192;

    /**
     * Found by the listing task; the download task queries by its id, so a listing must have run
     * before any download.
     */
    File folderVideo = null;

    private com.google.api.services.drive.Drive mService = null;
    private String mAccountName = null;

    private RestoreVideoGDriveNetwork restoreVideoGDriveNetwork;

    /**
     * Sum of every listed file's description parsed as a byte count, shown in the confirm dialog.
     */
    private long totalVideoSize;

    private Snackbar snackbar;

    /**
     * Opens the Play services page, restricted to the Play Store app; with no app to handle it a
     * toast is shown instead, and the dialog closes either way.
     */
    private View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent (Intent.ACTION_VIEW , Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.setPackage("com.android.vending");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.sync_32));
            }
            mCustomDialog.dismiss();
        }
    };

    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
        }
    };

    /**
     * Confirm button of the restore dialog: starts the download on the thread pool and closes the
     * dialog.
     */
    private View.OnClickListener resroreGVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            restoreVideoGDriveNetwork = new RestoreVideoGDriveNetwork();
            restoreVideoGDriveNetwork.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            mCustomDialog.dismiss();
        }
    };

    /**
     * cancel(true) also interrupts the worker thread; otherwise the download loop notices
     * cancellation only before each file.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(restoreVideoGDriveNetwork != null && restoreVideoGDriveNetwork.getStatus() == AsyncTask.Status.RUNNING) {
                restoreVideoGDriveNetwork.cancel(true);
            }
            mCustomDialog.dismiss();
            nfinish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.restore_video_sync);

        initToolbar();
        findViews();
        setLinstner();

        // Starts the account, service and listing chain as soon as the views are ready.
        launchRestoreVideoGDrive();
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(RestoreSyncVideo.this, R.string.setting_151);
    }

    private void findViews() {
        progressBar = (ProgressBar) findViewById(R.id.gdrive_progress);
        progress_txt = (TextView) findViewById(R.id.gdrive_progress_text);

        gDriveList = (ListView) findViewById(R.id.gdriveList);
        loading = (CircularLoadingView) findViewById(R.id.gdrive_loading);
        loadingLayout = (LinearLayout) findViewById(R.id.gdrive_loadingLayout);
        emptyView = (LinearLayout) findViewById(R.id.gdrive_empty);

        intro01 = (LinearLayout) findViewById(R.id.intro_01);
        intro05 = (LinearLayout) findViewById(R.id.intro_05);
        intro_05_txt = (TextView) findViewById(R.id.intro_05_txt);
        intro_05_img = (ImageView) findViewById(R.id.intro_05_img);
        intro_05_btn = (TextView) findViewById(R.id.intro_05_btn);
        intro_05_check = (RelativeLayout) findViewById(R.id.intro_05_check);
        intro_05_checkbox = (CheckBox) findViewById(R.id.intro_05_checkbox);
        intro_15_btn = (TextView) findViewById(R.id.intro_15_btn);

        empty_txt = (TextView) findViewById(R.id.gdrive_empty_text);

        fadeIn = AnimationUtils.loadAnimation(RestoreSyncVideo.this, R.anim.intro_fade_in);
        fadeOut = AnimationUtils.loadAnimation(RestoreSyncVideo.this, R.anim.intro_fade_out);
    }

    /**
     * The checkbox mirrors the "SYNCUSEDATA" preference, and every toggle saves it at once, so the
     * next restoreVideoGDrive call reads the new value.
     */
    private void setLinstner() {
        boolean useData = Utils.pref.getBoolean("SYNCUSEDATA", false);
        intro_05_checkbox.setChecked(useData);

        intro_05_check.setOnClickListener(v -> {
            intro_05_checkbox.setChecked(!intro_05_checkbox.isChecked());
            Utils.savePrefs("SYNCUSEDATA", intro_05_checkbox.isChecked());
        });

        // Retry button on the error screen: starts the download task directly instead of listing
        // again.
        intro_05_btn.setOnClickListener(v -> {
            restoreVideoGDriveNetwork = new RestoreVideoGDriveNetwork();
            restoreVideoGDriveNetwork.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

        // The button's selected state tells its role: unselected after a listing, it asks to
        // confirm the restore with the entry count and total size; selected during a download, it
        // cancels and closes.
        intro_15_btn.setOnClickListener(v -> {
            if(!intro_15_btn.isSelected()) {
                mCustomDialog = new CustomDialog(RestoreSyncVideo.this
                        , getString(R.string.setting_151)
                        , String.format(getString(R.string.setting_164), gDriveArray.size(), readableFileSize(totalVideoSize))
                        , getString(R.string.dialog_01)
                        , getString(R.string.dialog_11)
                        , dismissClickListener
                        , resroreGVideoClickListener);
                mCustomDialog.show();
            } else {
                if (restoreVideoGDriveNetwork != null && restoreVideoGDriveNetwork.getStatus() == AsyncTask.Status.RUNNING) {
                    restoreVideoGDriveNetwork.cancel(true);
                    showToast(getString(R.string.backup_54));
                }
                nfinish();
            }
        });
    }

    /**
     * Three paths: a ready service and account go straight to listing; otherwise the service is
     * built if Play services is installed, or the user is offered to install it.
     */
    public void launchRestoreVideoGDrive() {
        if(mService != null && mAccountName != null) {
            restoreVideoGDrive();
        } else {
            if (isInstalledGooglePlayService()) {
                initService();
            } else {
                installPlayService(RestoreSyncVideo.this);
            }
        }
    }

    /**
     * Without mobile data allowed only Wi-Fi counts as connected; with it, Wi-Fi or mobile does.
     * For example, useData false on a mobile connection shows the intro_09 message and no listing
     * starts.
     */
    private void restoreVideoGDrive() {
        boolean connected = false;
        boolean useData = Utils.pref.getBoolean("SYNCUSEDATA", false);
        int conn = NetworkUtils.getConnectivityStatus(this);
        if (!useData) {
            if (conn == NetworkUtils.TYPE_WIFI) connected = true;
        } else {
            if (conn == NetworkUtils.TYPE_WIFI || conn == NetworkUtils.TYPE_MOBILE) connected = true;
        }
        if (connected) {
            new SyncRestoreVideoList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            showErrorMessage(getString(R.string.intro_09));
        }
    }

    /**
     * Hides the list and shows the intro05 panel with the Wi-Fi image and the given text, fading
     * it in.
     */
    private void showErrorMessage(String msg) {
        gDriveList.setVisibility(View.GONE);

        intro_05_img.setImageResource(R.drawable.iv_intro_wifi);
        intro_05_txt.setText(msg);
        intro05.setVisibility(View.VISIBLE);
        intro05.startAnimation(fadeIn);
    }

    // Escapes a value for use inside a quoted Drive query term
    private static String escapeQueryValue(String value) {
        // Null passes through unchanged.
        if (value == null) return null;
        // Backslashes are doubled first so the ones added before quotes are not doubled again: a\b
        // becomes a\\b and it's becomes it\'s; in the other order the quote's escape would itself
        // be escaped.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Resolves the Drive video folder on a worker thread and returns the sorted list of missing
     * videos, or null with errorCode telling why.
     */
    private class SyncRestoreVideoList extends AsyncTask<Void, Integer, ArrayList<GDrive>> {
        @Override
        protected void onPreExecute() {
            gDriveList.setVisibility(View.GONE);

            intro_15_btn.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loading.startAnim();

            Utils.syncStatus = "sync";
            // Clears any code left by an earlier run so it cannot pick the wrong message.
            errorCode = 0;
        }

        @Override
        protected ArrayList<GDrive> doInBackground(Void... params) {
            // With no service it returns null at once, and onPostExecute then calls initService.
            if(mService != null) {
                try {
                    File folderPOPdiary, folderData;
                    // Each lookup returns null for a null parent, so a missing or duplicated
                    // folder higher up leaves folderVideo null without more queries.
                    folderPOPdiary = _isParentExists();
                    folderData = _isFolderExists("Data", folderPOPdiary);
                    folderVideo = _isFolderExists("video", folderData);

                    if (folderVideo != null) {
                        return searchGDriveVideoArray(folderVideo);
                    }

                } catch (UserRecoverableAuthIOException e) {
                    // The auth screen is launched and authException set, so onPostExecute shows no
                    // error while it is pending.
                    catchUserRecoverableAuthIOException(e);
                } catch (IOException e) {
                    // showToast posts to the UI thread, since this runs on the worker.
                    showToast(getString(R.string.backup_53));
                } catch (Exception e) {
                    showToast(getString(R.string.sync_29));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<GDrive> result) {
            loadingLayout.setVisibility(View.GONE);
            loading.stopAnim();
            Utils.syncStatus = "ready";

            // A non-null result turns the button into the restore trigger and fills the list.
            if(result != null) {
                intro_15_btn.setVisibility(View.VISIBLE);
                intro_15_btn.setBackgroundResource(R.drawable.rounded_dblue_s);
                intro_15_btn.setText(R.string.dialog_03);
                intro_15_btn.setSelected(false);

                View headerView = getLayoutInflater().inflate(R.layout.backup_list_header, null, false);
                TextView headerTxt = (TextView) headerView.findViewById(R.id.info_list_text);
                // Spaces become non-breaking spaces so the header text does not wrap between
                // words; Locale.US keeps the count in ASCII digits.
                headerTxt.setText(String.format(Locale.US, getString(R.string.setting_163), gDriveArray.size()).replace(" ", "\u00A0"));

                // The header is added before setAdapter and is not selectable; ListView shifts
                // adapter positions past it.
                gDriveList.addHeaderView(headerView, null, false);

                gDriveAdapter = new GDriveAdapter(RestoreSyncVideo.this, R.layout.restore_gdrive_row, result);
                gDriveList.setVisibility(View.VISIBLE);
                gDriveList.setAdapter(gDriveAdapter);

            } else {
                // Null from a live service means a lookup failed or found nothing; null with no
                // service means setup has to run first.
                if(mService != null) {
                    if(!authException) {
                        ShowErrorMessage();
                    }
                } else {
                    initService();
                }
            }
        }
    }

    /**
     * Downloads every entry of gDriveArray into the local video directory, publishing a percentage
     * per chunk and a count per file.
     */
    private class RestoreVideoGDriveNetwork extends AsyncTask<Void, Integer, Boolean> {
        int downloadCount = 0;
        /**
         * Snapshot taken when the task is created on the UI thread, used as the total in the
         * progress text.
         */
        int totalCount = gDriveArray.size();

        @Override
        protected void onPreExecute() {
            gDriveList.setVisibility(View.GONE);
            gDriveList.startAnimation(fadeOut);

            intro01.setVisibility(View.VISIBLE);
            intro01.startAnimation(fadeIn);

            progressBar.setVisibility(View.VISIBLE);
            progress_txt.setVisibility(View.VISIBLE);

            // The button switches to its cancel look and selected state, which its click listener
            // uses to cancel instead of confirm.
            intro_15_btn.setBackgroundResource(R.drawable.rounded_cred_s);
            intro_15_btn.setText(R.string.dialog_01);
            intro_15_btn.setSelected(true);

            Utils.syncStatus = "sync";
            errorCode = 0;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mService != null) {
                try {
                    // An empty list ends with false and errorCode 0, which gives the generic
                    // failure message.
                    if (gDriveArray.isEmpty()) return false;

                    for (GDrive videoList : gDriveArray) {
                        // Cancellation is checked once per file, before its query.
                        if (isCancelled()) {
                            Utils.syncStatus = "ready";
                            errorCode = 1;
                            return false;
                        }

                        // Utils.syncStatus is shared static state; if anything moves it off "sync"
                        // mid-run, the loop stops with code 15.
                        if (!Utils.syncStatus.equals("sync")) {
                            Utils.syncStatus = "ready";
                            errorCode = 15;
                            return false;
                        }

                        // Resets the bar to 0 and refreshes the file counter through
                        // onProgressUpdate.
                        publishProgress(0);

                        String video_name = videoList.getGVideoName();

                        // Looks up the exact title inside the video folder, skipping trashed
                        // files; the name is escaped for the quoted query term.
                        Drive.Files.List request = mService.files().list()
                                .setQ("title = '" + escapeQueryValue(video_name) + "' and '" + folderVideo.getId() + "' in parents and trashed = false");

                        try {
                            do {
                                FileList files = request.execute();

                                // Only the first item of a page is written for this name.
                                if (!files.getItems().isEmpty()) {
                                    File file = files.getItems().get(0);

                                    // The local path joins the directory string and the Drive
                                    // title by plain concatenation.
                                    java.io.File outputFile = new java.io.File(PathUtils.DIRECTORY_VIDEO + file.getTitle());

                                    // Saved before any byte is written, so if the run stops
                                    // mid-file the next listing deletes this partial file and
                                    // lists it again.
                                    Utils.savePrefs("rVideoName", video_name);

                                    // Creates or truncates the target file.
                                    FileOutputStream fos = new FileOutputStream(outputFile);
                                    try {

                                    Drive.Files.Get get = mService.files().get(file.getId());
                                    MediaHttpDownloader downloader = get.getMediaHttpDownloader();

                                    // With direct download off, the downloader fetches the file in
                                    // ranged chunks and calls the listener after each one.
                                    downloader.setDirectDownloadEnabled(false);
                                    // 524,288 bytes per request; a 3 MB file takes 6 chunks and so
                                    // about 6 progress updates.
                                    downloader.setChunkSize(512 * 1024);

                                    CustomProgressListener customProgressListener = new CustomProgressListener();
                                    downloader.setProgressListener(customProgressListener);

                                    get.executeMediaAndDownloadTo(fos);
                                    } finally {
                                        // Closes the stream whether the download finished or
                                        // threw.
                                        fos.close();
                                    }

                                    // Counts finished files; the counter text shows this plus one
                                    // as the file in progress.
                                    downloadCount++;
                                }

                                // Follows the next-page token until Drive returns none or an empty
                                // one.
                                request.setPageToken(files.getNextPageToken());

                            } while (request.getPageToken() != null && request.getPageToken().length() > 0);

                        } catch (UserRecoverableAuthIOException e) {
                            // The authorization error is rethrown to the outer handler, which
                            // opens the consent screen.
                            request.setPageToken(null);
                            throw e;
                        } catch (IOException e) {
                            // A network error on one file ends the whole run with false and
                            // errorCode unchanged, so the generic failure message appears.
                            request.setPageToken(null);
                            return false;
                        }
                    }

                    // True only after every entry has been handled.
                    return true;

                } catch (UserRecoverableAuthIOException e) {
                    catchUserRecoverableAuthIOException(e);
                } catch (IOException e) {
                    showToast(getString(R.string.backup_53));
                } catch (Exception e) {
                    showToast(getString(R.string.sync_29));
                }
            } else {
                initService();
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // progress[0] is the percentage from the listener, or 0 at the start of each file.
            progressBar.setProgress(progress[0]);
            // Example: with two files done out of five, the text is built from 3 and 5.
            progress_txt.setText(String.format(Locale.US, getString(R.string.setting_162), downloadCount + 1, totalCount));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.GONE);
            Utils.syncStatus = "ready";

            if(result) {
                // Clearing the saved name after full success means the next listing deletes no
                // file.
                Utils.savePrefs("rVideoName", "");

                showToast(getString(R.string.backup_51));
                nfinish();
            } else {
                if(mService != null) {
                    // Skips the error screen while an auth screen is pending or after a user
                    // cancel (code 1), which already closes the activity.
                    if(!authException && errorCode != 1) {
                        intro01.setVisibility(View.GONE);
                        ShowErrorMessage();
                    }

                } else {
                    initService();
                }
            }
        }

        /**
         * Turns the downloader's 0 to 1 fraction into a whole percent, for example 0.374 to 37;
         * completion always reports 100, and other states publish nothing.
         */
        class CustomProgressListener implements MediaHttpDownloaderProgressListener {
            @Override
            public void progressChanged(MediaHttpDownloader downloader) {
                switch (downloader.getDownloadState()) {
                    case MEDIA_IN_PROGRESS:
                        int percent = (int)Math.round(downloader.getProgress() * 100);
                        publishProgress(percent);
                        break;
                    case MEDIA_COMPLETE:
                        publishProgress(100);
                }
            }
        }
    }

    /**
     * Searches all pages for non-trashed folders titled POPdiary anywhere in Drive; exactly one
     * match is returned, several set code 11 and return null, and none returns null with errorCode
     * unchanged.
     */
    public File _isParentExists() throws IOException, IllegalArgumentException, SecurityException {
        List<File> result = new ArrayList<File>();
        Drive.Files.List request = null;
        request = mService.files().list()
                .setQ("mimeType = 'application/vnd.google-apps.folder' and title = 'POPdiary' and trashed = false");

        do {
            try {
                FileList files = request.execute();
                result.addAll(files.getItems());
                request.setPageToken(files.getNextPageToken());
            } catch (UserRecoverableAuthIOException e) {
                // Resets the page token and rethrows so the task's handler decides between the
                // auth screen and a toast.
                request.setPageToken(null);
                throw e;
            } catch (IOException e) {
                request.setPageToken(null);
                throw e;
            }
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);

        if (result.size() == 1) {
            return result.get(0);
        } else if (result.size() > 1) {
            errorCode = 11;
            return null;
        } else {
            return null;
        }
    }

    /**
     * Same rule as the top folder lookup, but limited to direct children of parent; a null parent
     * returns null without any query.
     */
    public File _isFolderExists(String name, File parent) throws IOException, IllegalArgumentException, SecurityException {
        if (parent != null) {
            List<File> result = new ArrayList<File>();
            Drive.Files.List request = mService.files().list()
                    .setQ("mimeType = 'application/vnd.google-apps.folder' and title = '" + name + "' and '" + parent.getId() + "' in parents and trashed = false");

            do {
                try {
                    FileList files = request.execute();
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

            if (result.size() == 1) {
                return result.get(0);
            } else if (result.size() > 1) {
                errorCode = 11;
                return null;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Lists the videos to restore. Example: database names a.mp4, b.mp4, c.mp4 and a local folder
     * holding a.mp4 give b.mp4 and c.mp4, each then looked up on Drive.
     */
    private ArrayList<GDrive> searchGDriveVideoArray(File parent) throws IOException, IllegalArgumentException, SecurityException {
        String videoName = Utils.pref.getString("rVideoName", "");

        // Runs before the folder is read, so a partial file from an interrupted download no longer
        // counts as present and is fetched again.
        if(!TextUtils.isEmpty(videoName)) {
            DeleteFile(PathUtils.DIRECTORY_VIDEO + videoName);
        }

        ArrayList<String> gDriveVideoArray = Utils.db.getAllVideoList();

        if(!gDriveVideoArray.isEmpty()) {
            java.io.File dir = new java.io.File(PathUtils.DIRECTORY_VIDEO);
            // dir.list() gives bare file names, matching the database's names; removeAll drops
            // every occurrence of each.
            ArrayList<String> internalVideoArray = new ArrayList(Arrays.asList(dir.list()));

            if(!internalVideoArray.isEmpty()) {
                gDriveVideoArray.removeAll(internalVideoArray);
            }
        }

        // Nothing missing locally means code 10 and the empty view.
        if(gDriveVideoArray.isEmpty()) {
            errorCode = 10;
            return null;
        }

        List<File> filteredList = new ArrayList<File>();

        // One query per missing name: a name absent from Drive adds nothing, and several matches
        // are all added.
        for (String video_name : gDriveVideoArray) {
            Drive.Files.List request = mService.files().list()
                    .setQ("title = '" + escapeQueryValue(video_name) + "' and '" + parent.getId() + "' in parents and trashed = false");

            do {
                try {
                    FileList files = request.execute();
                    filteredList.addAll(files.getItems());
                    request.setPageToken(files.getNextPageToken());
                } catch (IOException e) {
                    request.setPageToken(null);
                    return null;
                }
            } while (request.getPageToken() != null && request.getPageToken().length() > 0);
        }

        if(!filteredList.isEmpty()) {
            totalVideoSize = 0;
            // Size and list are reset before refilling, so repeated listings do not stack entries.
            gDriveArray.clear();

            for (File file : filteredList) {
                gDriveVideoArray(file.getTitle(), file.getDescription());

                // The description is read as the file size in bytes and must hold a plain decimal
                // number.
                totalVideoSize = totalVideoSize + Long.parseLong(file.getDescription());
            }
            gdriveSortArray();

            return gDriveArray;

        } else {
            errorCode = 20;
            return null;
        }
    }

    /**
     * Wraps a Drive title and its size text into a GDrive and appends it to the shared list.
     */
    private void gDriveVideoArray(String name, String size) {
        GDrive gDrive = new GDrive(name, size);
        gDriveArray.add(gDrive);
    }

    /**
     * One list entry: the Drive title and the size text taken from the file's description.
     */
    private class GDrive {
        private String gVideo_name, gVideo_size;

        private GDrive() {

        }

        private GDrive(String name, String size) {
            this.gVideo_name = name;
            this.gVideo_size = size;
        }

        private String getGVideoName() {
            return gVideo_name;
        }

        private void setGVideoName(String name) {
            this.gVideo_name = name;
        }

        private String getGVideoSize() {
            return gVideo_size;
        }

        private void setGVideoSize(String size) {
            this.gVideo_size = size;
        }
    }

    /**
     * digitGroups is the floor of the base-1024 logarithm, choosing the unit. Example: 1536 gives
     * 1.058, so group 1, and 1536/1024 formats as "1.5kB"; sizes of 0 or less give "0".
     */
    private String readableFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + units[digitGroups];
    }

    private void gdriveSortArray() {
        // Case-insensitive name order, then reversed for descending order: b, A, c sorts to A, b,
        // c and ends as c, b, A.
        java.util.Comparator<GDrive> comparator = (GDrive lhs, GDrive rhs) -> lhs.getGVideoName().compareToIgnoreCase(rhs.getGVideoName());
        Collections.sort(gDriveArray, comparator);
        Collections.reverse(gDriveArray);
    }

    /**
     * Shows each entry as an icon, its name and its readable size, reusing recycled rows through a
     * holder kept in the row's tag.
     */
    private class GDriveAdapter extends ArrayAdapter<GDrive> {
        private ArrayList<GDrive> gDriveArray = new ArrayList<GDrive>();
        private int layoutResourceId;
        private LayoutInflater inflater;

        private GDriveAdapter(Context context, int layoutResourceId, ArrayList<GDrive> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.gDriveArray = data;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            GDriveHolder holder;

            GDrive gDrive = gDriveArray.get(position);

            // Inflates and looks up views only for a new row; a recycled row brings its holder
            // with it.
            if (row == null) {
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new GDriveHolder();
                holder.img = (ImageView) row.findViewById(R.id.gdrive_img);
                holder.name = (TextView) row.findViewById(R.id.gdrive_name);
                holder.size = (TextView) row.findViewById(R.id.gdrive_date);
                row.setTag(holder);
            } else {
                holder = (GDriveHolder) row.getTag();
            }

            holder.img.setBackgroundResource(R.drawable.ic_iv_file_04);
            holder.name.setText(gDrive.getGVideoName());
            // The stored size text is parsed back to bytes and formatted for display.
            holder.size.setText(readableFileSize(Long.parseLong(gDrive.getGVideoSize())));

            return row;
        }

        private class GDriveHolder {
            ImageView img;
            TextView name, size;
        }
    }

    /**
     * Codes 10 and 20 show the empty view with their own text; every other code sets the intro05
     * text and shows that panel with the Wi-Fi image for 15 or the failure image otherwise.
     */
    private void ShowErrorMessage() {
        switch(errorCode) {
            case 10:
                emptyView.setVisibility(View.VISIBLE);
                empty_txt.setText(getString(R.string.comment_10));
                break;
            case 11:
                intro_05_txt.setText(getString(R.string.intro_21));
                break;
            case 20:
                emptyView.setVisibility(View.VISIBLE);
                empty_txt.setText(getString(R.string.comment_11));
                break;
            case 15:
                intro_05_txt.setText(getString(R.string.intro_15));
                break;
            default:
                intro_05_txt.setText(getString(R.string.intro_12));
                break;
        }

        if (errorCode != 10 && errorCode != 20) {
            if(errorCode == 15) {
                intro_05_img.setImageResource(R.drawable.iv_intro_wifi);
            } else {
                intro_05_img.setImageResource(R.drawable.iv_intro_fail);
            }
            intro05.setVisibility(View.VISIBLE);
            intro05.startAnimation(fadeIn);
        }
    }

    /**
     * Starts the consent screen from the exception; a successful result returns through
     * onActivityResult and runs the listing again.
     */
    private void catchUserRecoverableAuthIOException(final UserRecoverableAuthIOException e) {
        authException = true;
        Utils.callActivityForResult(RestoreSyncVideo.this, e.getIntent(), REQUEST_AUTHORIZATION_SYNC, 0);
    }

    /**
     * The package lookup throws when Play services is absent, leaving the result false.
     */
    private boolean isInstalledGooglePlayService() {
        boolean isgms = false;
        try {
            getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            isgms = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isgms;
    }

    /**
     * Offers to install Play services; one button only closes the dialog, the other opens the
     * store page.
     */
    private void installPlayService(Context context) {
        mCustomDialog = new CustomDialog(RestoreSyncVideo.this
                , getString(R.string.sync_30)
                , getString(R.string.sync_31)
                , getString(R.string.dialog_01)
                , getString(R.string.dialog_08)
                , dismissClickListener
                , installClickListener);
        mCustomDialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SERVICE_ACCOUNT_PICKER:
                if (resultCode == RESULT_OK) {
                    // The chosen name is saved before initService, which reads it back from
                    // preferences to build the service.
                    mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (mAccountName != null) {
                        Utils.savePrefs("ACCOUNT_NAME", mAccountName);
                        initService();
                    }
                } else {
                    // Cancelling the picker or the consent screen drops the service and closes the
                    // activity.
                    mService = null;
                    nfinish();
                }
                break;

            case REQUEST_AUTHORIZATION_SYNC:
                if (resultCode == RESULT_OK) {
                    authException = false;
                    // After consent the listing runs again with the same service.
                    restoreVideoGDrive();

                } else {
                    mService = null;
                    nfinish();
                }
                break;
        }
        // Cleared after every result, whatever the request code.
        Utils.lockState2 = false;
    }

    /**
     * Posts to the UI thread, so the background tasks can call it.
     */
    public void showToast(final String toast) {
        runOnUiThread(() -> Utils.ShowToast(RestoreSyncVideo.this, toast));
    }

    /**
     * Kept in a field so a back press dismisses it before doing anything else.
     */
    private void ShowSnackbar03(String msg, String btn) {
        snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
        snackbar.setAction(btn, v -> {
            try {
                Intent intent = new Intent (Intent.ACTION_VIEW , Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.setPackage("com.android.vending");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.sync_32));
            }
        });
        snackbar.show();
    }

    private void initService() {
        // The credential is limited to the DRIVE_FILE scope.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Collections.singletonList(DriveScopes.DRIVE_FILE));
        mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);

        // With no saved account the user picks one, and the result returns through
        // onActivityResult; with one saved, the service is built and listing starts at once.
        if (mAccountName == null) {
            try {
                Intent intent;
                // From Android M the platform chooser is used, limited to the "com.google" account
                // type; older versions use the credential's own chooser intent.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
                } else {
                    intent = credential.newChooseAccountIntent();
                }

                Utils.callActivityForResult(RestoreSyncVideo.this, intent, REQUEST_SERVICE_ACCOUNT_PICKER, 0);

            } catch (ActivityNotFoundException e) {
                // With no activity to pick an account, a snackbar offers the Play services store
                // page.
                ShowSnackbar03(getString(R.string.sync_50), getString(R.string.dialog_04));
            }
        } else {
            credential.setSelectedAccountName(mAccountName);
            mService = getDriveService(credential);
            restoreVideoGDrive();
        }
    }

    /**
     * Builds the Drive client on the Android HTTP transport with Gson for JSON.
     */
    private com.google.api.services.drive.Drive getDriveService(GoogleAccountCredential credential) {
        return new com.google.api.services.drive.Drive.Builder
                (AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).build();
    }

    /**
     * Deletes the file at the given path if it exists; the delete result is not checked.
     */
    private void DeleteFile(String DIR) {
        final java.io.File file = new java.io.File(DIR);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Routes to the same back handling as the system back key.
     */
    public void PrefsOnClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // An open snackbar is closed first; while a task is running a dialog asks before
        // cancelling, with one button running cancelClickListener and the other only closing the
        // dialog.
        if(snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        } else {
            if(Utils.syncStatus.equals("sync")) {
                mCustomDialog = new CustomDialog(RestoreSyncVideo.this
                        , getString(R.string.backup_67)
                        , getString(R.string.backup_68)
                        , getString(R.string.backup_69)
                        , getString(R.string.backup_70)
                        , cancelClickListener
                        , dismissClickListener);
                mCustomDialog.show();
            } else {
                nfinish();
            }
        }
    }

    /**
     * Closes without an enter animation for the next screen, using the fade-zoom exit.
     */
    private void nfinish() {
        finish();
        overridePendingTransition(0, R.anim.fade_zoom_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets Utils apply its lock check each time the activity returns to the foreground.
        Utils.onResumeLockState(RestoreSyncVideo.this);
    }
}
