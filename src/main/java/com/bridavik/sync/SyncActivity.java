/*
 * Drives backup, restore and two-way sync of the diary database and its media with Google Drive. A
 * request enters goSyncDiaryGDrive with a response code: 1 sync, 2 backup, 3 database backup, 4
 * restore. It passes the permission, Play services and account checks in initService, then the
 * network and account-change checks in syncDiaryGDrive, and then starts one of the nested
 * background tasks. Each task wraps its work between setPreExecute, which stamps the run and sets
 * NetworkUtils.syncStatus to "sync", and setPostExecute, which saves the outcome in preferences
 * and updates the drawer views. On Drive the data sits in a top folder holding Data, which holds
 * route for timestamped database copies plus font, photo, audio, video and file folders; locally,
 * saveDatabase keeps its own rotating copies.
 */
package com.bridavik.sync;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.dialog.SyncDialog;
import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.helper.DiaryDBHelper;
import com.bridavik.sqlite.table.Category;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.Utils;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * State lives in public fields that the nested task classes read and write directly, from both
 * their background work and their UI-thread callbacks. A run's result therefore depends on these
 * fields being reset by setPreExecute before the work starts.
 */
public class SyncActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult. 0x15 to 0x18 are 21 to 24 in decimal, outside the
     * range 1 to 9 that onRequestPermissionsResult treats as sync response codes. Sync and
     * account-change runs pass REQUEST_AUTHORIZATION_SYNC when Drive needs consent, backups pass
     * REQUEST_AUTHORIZATION_BACKUP and restores pass REQUEST_AUTHORIZATION_RESTORE, so the result
     * tells which kind of run asked.
     */
    public static final int REQUEST_ACCOUNT_PICKER = 0x15;
    public static final int REQUEST_AUTHORIZATION_SYNC = 0x16;
    public static final int REQUEST_AUTHORIZATION_BACKUP = 0x17;
    public static final int REQUEST_AUTHORIZATION_RESTORE = 0x18;

    /**
     * Set by the folder lookups when more than one non-trashed folder matches. While it is set,
     * _createParent and _createFolder return null on a miss instead of creating yet another copy,
     * catchSecurityIOException leaves errorCode unchanged, and setPostExecute shows the dialog
     * with code 41. setPreExecute clears it at the start of each run that shows progress.
     */
    public boolean folderError;

    /**
     * Decides how a failed run ends in setPostExecute: true shows the error mark and dialog and
     * saves AUTH_STATUS true, false stays quiet and saves AUTH_STATUS false. The consent path and
     * catchSecurityException clear it; catchSecurityIOException sets it.
     */
    public boolean authStatus = false;
    /**
     * Static, so one Drive client built in initService serves every instance of this activity and
     * survives its recreation. A null value sends each entry point back through initService before
     * any Drive call.
     */
    public static Drive mService;

    public CustomDialog mCustomDialog;
    public Snackbar mSnackBar;

    /**
     * Stamp of the current run in yyyyMMddHHmmss form, set by setPreExecute or, on restore, read
     * from the Drive copy. Uploaded database copies are titled "popdiary." plus this value and
     * carry it as their description. A successful run saves it as SAVE_TIME, so the next sync
     * finds the local and Drive stamps equal.
     */
    public String timeStamp = "";
    /**
     * Raised by saveTime and consumed by saveDatabase, which writes one local copy per raise and
     * lowers it again.
     */
    public boolean isSave = false;
    /**
     * Set when a database-only upload fails while a sync is running. setPostExecute clears it and
     * starts saveTime_launchBackupDB once that sync has ended.
     */
    public boolean isBackupDBPending = false;
    /**
     * Code handed to SyncDialog when a run fails. setPreExecute resets it to 400, and the catch
     * helpers overwrite it according to the exception type.
     */
    public int errorCode = 400;
    public SyncDialog syncDialog;

    public Animation animRotate;
    public ImageView nav_sync_icon, nav_sync_info;
    public TextView nav_sync_text;
    public SymmetricProgress mSymmetricProgress;
    public String mAccountName = null;
    /**
     * Stamp of the newest database copy found on Drive, taken from its description or title. The
     * sync task compares it with SAVE_TIME, and the account-change dialog shows its date.
     */
    public String driveSyncTime;
    /**
     * Choose which media folders backupDiaryGDrive uploads after the database.
     * startSyncDiaryGDrive raises all five, saveTime_launchBackupPhoto raises only the photo flag,
     * and setPostExecute lowers all five at the end of each run it closes. A raised flag therefore
     * lasts for a single run.
     */
    public boolean isSyncPhoto, isSyncVideo, isSyncAudio, isSyncFile, isSyncFont;

    public android.view.View.OnClickListener dismissSyncClickListener = new android.view.View.OnClickListener() {
        public void onClick(android.view.View paramAnonymousView) {
            syncDialog.dismiss();
        }
    };

    /**
     * Applies the choice made in the dialog built by accountChangeGDriveNetwork. Choice 1 backs
     * the local database and media up to Drive, choice 2 replaces the local database with the
     * newest Drive copy, and any other value only closes the dialog. Both tasks start directly, so
     * the account-change check is not repeated. After either succeeds, setPostExecute saves the
     * current account as SYNC_NAME, and the question is not asked again for it.
     */
    public android.view.View.OnClickListener setSyncClickListener = new android.view.View.OnClickListener() {
        public void onClick(android.view.View paramAnonymousView) {
            int sync = syncDialog.getSync();
            switch(sync){
                case 1:
                    // back up the local DB to Google Drive
                    new backupDiaryGDriveNetwork().execute();
                    break;
                case 2:
                    // use the Google Drive DB
                    new restoreDiaryGDriveNetwork().execute();
                    break;
            }
            syncDialog.dismiss();
        }
    };

    /**
     * Opens the Play services page restricted by setPackage to the Play Store app. If no activity
     * can take the intent, a toast is shown instead, and the dialog is closed in both cases.
     */
    public android.view.View.OnClickListener installClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View paramAnonymousView) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.setPackage("com.android.vending");
                startActivity(intent);
                Utils.callActivity = true;
            } catch (ActivityNotFoundException e) {
                Utils.showToast(SyncActivity.this, getString(R.string.sync_32));
            }
            mCustomDialog.dismiss();
        }
    };

    public android.view.View.OnClickListener dismissClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View paramAnonymousView) {
            mCustomDialog.dismiss();
        }
    };

    /**
     * Entry point for a full sync. It raises every media flag, so a backup chosen inside the sync
     * also uploads photos, audio, video, files and fonts, and then takes the common path with
     * response code 1.
     */
    public void startSyncDiaryGDrive(){
        // Sync All
        initSyncVar(true);
        goSyncDiaryGDrive(1);
    }

    /**
     * Common gate for codes 1 to 4. The account name is reread from preferences on each call. When
     * the permission check passes and both a client and an account exist, the run goes straight to
     * syncDiaryGDrive. Otherwise initService builds the client or asks for an account, provided
     * Play services is installed, and without it the install dialog appears. A failed permission
     * check starts nothing here; a grant reported to onRequestPermissionsResult with a code from 1
     * to 9 comes back in with that code.
     */
    public void goSyncDiaryGDrive(int responseCode){
        mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);
        if(PermissionUtils.checkAccountPermission(this, responseCode)) {
            if (mService == null || mAccountName == null) {
                if(isInstalledGooglePlayService()) {
                    // running GoogleDrive Sync
                    initService(responseCode);
                }else {
                    // must install GooglePlayService
                    installPlayService(SyncActivity.this);
                }
            }else {
                // running
                syncDiaryGDrive(responseCode);
            }
        }
    }

    /**
     * Response code 2: the database copy plus the media chosen by the isSync flags.
     */
    public void launchBackupDiaryToGDrive(){
        goSyncDiaryGDrive(2);
    }

    /**
     * Response code 3: the database copy only, through backupDBGDriveNetwork, which shows progress
     * and reports through setPostExecute.
     */
    public void launchBackupDBToGDrive(){
        goSyncDiaryGDrive(3);
    }

    /**
     * Starts the silent upload task directly, skipping the permission, account and network checks.
     * It does nothing when mService is still null.
     */
    public void launchBackupOnlyDBToGDrive(){
        // upload only the database
        new backupOnlyDBGDriveNetwork().execute();
    }

    /**
     * Checks the network, then picks the task for the response code. The snack bar is posted
     * through the UI thread because this method is also reached from initService, which the tasks
     * call from doInBackground when mService is null.
     */
    public void syncDiaryGDrive(int responseCode){
        boolean useMobileData = Utils.pref.getBoolean("SYNCUSEDATA", false);
        int connectivityStatus = NetworkUtils.getConnectivityStatus(this);
        String syncName = Utils.pref.getString("SYNC_NAME", "");
        // With SYNCUSEDATA on, Wi-Fi or mobile data is accepted and any other state shows sync_15.
        // With it off, only Wi-Fi passes and anything else shows sync_10.
        if(useMobileData){
            if(connectivityStatus != NetworkUtils.TYPE_WIFI && connectivityStatus != NetworkUtils.TYPE_MOBILE){
                showSnackBarOnUiThread(getString(R.string.sync_15));
                return;
            }
        }else if(connectivityStatus != NetworkUtils.TYPE_WIFI){
            showSnackBarOnUiThread(getString(R.string.sync_10));
            return;
        }

        // mAccountName is non-null on both paths that reach here. SYNC_NAME holds the account of
        // the last successful run, and an empty value means none has succeeded yet, so the first
        // account is accepted without asking. A different non-empty name sends every code, restore
        // included, through accountChangeGDriveNetwork instead of the requested task.
        if(!mAccountName.equals(syncName) && !syncName.isEmpty()){
            // another account was synced before
            new accountChangeGDriveNetwork().execute();
        }else{
            // A code outside 1 to 4 starts nothing.
            switch(responseCode){
                case 1:
                    new syncDiaryGDriveNetwork().execute();
                    break;
                case 2:
                    new backupDiaryGDriveNetwork().execute();
                    break;
                case 3:
                    new backupDBGDriveNetwork().execute();
                    break;
                case 4:
                    new restoreDiaryGDriveNetwork().execute();
                    break;
            }
        }
    }

    /**
     * Marks local data as changed, then backs it up. With no sync running, the full backup starts
     * after 100 ms on a Handler bound to the calling thread's looper. While a sync runs, only the
     * database copy is uploaded, through the task that leaves syncStatus and the progress views
     * alone.
     */
    public void saveTime_launchBackupDiary(){
        saveTime();
        if(!NetworkUtils.syncStatus.equals("sync")){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchBackupDiaryToGDrive();
                }
            }, 100L);
        }else{
            launchBackupOnlyDBToGDrive();
        }
    }

    /**
     * Same as saveTime_launchBackupDiary, except that the idle path runs response code 3, the
     * database copy without media.
     */
    public void saveTime_launchBackupDB(){
        saveTime();
        if(!NetworkUtils.syncStatus.equals("sync")){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchBackupDBToGDrive();
                }
            }, 100L);
        }else{
            launchBackupOnlyDBToGDrive();
        }
    }

    /**
     * Raises only the photo flag before the diary backup, so backupDiaryGDrive uploads new photos
     * with the database. The other flags keep their values, which are false after any run closed
     * by setPostExecute.
     */
    public void saveTime_launchBackupPhoto(){
        isSyncPhoto = true;
        saveTime_launchBackupDiary();
    }

    /**
     * Records the time of the local change as SAVE_TIME, arms isSave for saveDatabase and empties
     * the savedState preferences. The sync task later compares SAVE_TIME with the newest Drive
     * stamp, and a later SAVE_TIME makes the next sync back up rather than restore.
     */
    public void saveTime(){
        // Locale.US keeps the digits ASCII, so the fixed-width stamps sort and parse the same
        // whatever the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date date = new Date();
        String saveTime = simpleDateFormat.format(date);
        Utils.savePrefs("SAVE_TIME", saveTime);
        isSave = true;
        clearSaved();
    }

    /**
     * Sets all five media flags at once: true before a full sync, false when setPostExecute closes
     * a run.
     */
    public void initSyncVar(boolean bool){
        isSyncPhoto = bool;
        isSyncVideo = bool;
        isSyncAudio = bool;
        isSyncFile = bool;
        isSyncFont = bool;
    }

    /**
     * Response code 1. It finds the newest database copy in Data/route and compares its stamp with
     * SAVE_TIME to pick a direction. A newer Drive copy is restored, a newer local change is
     * backed up, and equal stamps run syncGDriveFiles to exchange media only. With no copy at all
     * it backs up; with no route folder it backs up unless duplicate folders were found.
     */
    public class syncDiaryGDriveNetwork extends AsyncTaskExecutorService<Void, Integer, Boolean> {
        /**
         * Set only when this run takes the restore branch, so onPostExecute asks the main screen
         * to reload only after a successful restore and not after a backup or media sync.
         */
        boolean restoreStatus = false;

        @Override
        protected void onPreExecute() {
            setPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void v) {
            boolean isSuccess = false;
            if (mService != null) {
                try {
                    // Raised before any Drive call, so a plain false result or an IO failure ends
                    // with the error dialog; the consent path and non-IO exceptions clear it
                    // again.
                    authStatus = true;

                    // first check for existing file
                    File parent = _isParentExists();
                    // Lookups only, nothing is created here. A null parent or Data folder makes
                    // the next lookup return null, so a missing level anywhere ends with route ==
                    // null.
                    File dataFolder = _isFolderExists("Data", parent);
                    File route = _isFolderExists("route", dataFolder);
                    if(route != null) {
                        List<File> result = new ArrayList<File>();
                        // Lists the copies whose title contains 'popdiary.20' inside route,
                        // joining pages until the next-page token is null or empty. A paging
                        // IOException returns false at once without a catch helper, so the dialog
                        // shows whatever errorCode holds.
                        Drive.Files.List request = mService.files().list().setQ("title contains 'popdiary.20' and '" + route.getId() + "' in parents and trashed = false");
                        do {
                            try {
                                FileList files = request.execute();
                                result.addAll(files.getItems());
                                request.setPageToken(files.getNextPageToken());
                            } catch (IOException e) {
                                request.setPageToken(null);
                                return isSuccess;
                            }
                        } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

                        if(!result.isEmpty()) {
                            // Sorts by title in descending order. Titles written here are
                            // "popdiary." plus a 14-digit stamp of fixed width, so text order
                            // equals time order and index 0 is the newest copy.
                            GDriveFileSortArray(result);
                            File driveFile = result.get(0);
                            driveSyncTime = getDescription(driveFile);
                            // restore if time is after
                            String saveTime = Utils.pref.getString("SAVE_TIME", "20141012200000");
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                            // A description that cannot be parsed with this pattern throws
                            // ParseException, which the last catch turns into errorCode 411 with
                            // authStatus cleared.
                            Date driveTime = simpleDateFormat.parse(driveSyncTime);
                            Date saveTimeDate = simpleDateFormat.parse(saveTime);
                            if (driveTime.after(saveTimeDate)) {
                                restoreStatus = true;
                                isSuccess = restoreDiaryGDrive();
                            }else if (saveTimeDate.after(driveTime)){
                                isSuccess = backupDiaryGDrive();
                            }else{
                                // Equal stamps mean the database already matches Drive. timeStamp
                                // takes the Drive value, so the SAVE_TIME saved on success stays
                                // equal to it, and only media is exchanged.
                                timeStamp = driveSyncTime;
                                isSuccess = syncGDriveFiles(dataFolder);
                            }
                        }else{
                            isSuccess = backupDiaryGDrive();
                        }
                    }else if(!folderError && backupDiaryGDrive()){
                        isSuccess = true;
                    }
                }catch (UserRecoverableAuthIOException userRecoverableException) {
                    // Drive needs consent. The exception's intent starts with
                    // REQUEST_AUTHORIZATION_SYNC and authStatus is cleared, so this run ends
                    // without the error dialog.
                    catchUserRecoverableAuthIOException(userRecoverableException, REQUEST_AUTHORIZATION_SYNC);
                }catch (IOException e) {
                    catchSecurityIOException(e);
                }catch (Exception e) {
                    catchSecurityException(e);
                }
            }else{
                // No client yet. initService builds one, or opens the account picker; with a saved
                // account it goes straight on into syncDiaryGDrive with code 1. This run itself
                // returns false.
                initService(1);
                authStatus = false;
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // setPostExecute runs first, so syncStatus is back to "ready" and the outcome is saved
            // before the main screen reloads restored data.
            setPostExecute(isSuccess);
            if(isSuccess && restoreStatus) {
                updateRestoreSync();
            }
        }
    }

    /**
     * Response code 2, and choice 1 of the account-change dialog. The work and its error handling
     * sit in backupDiaryGDrive. This wrapper adds the progress views and the stamp from
     * setPreExecute, which backupDiaryGDrive needs because it refuses to run unless syncStatus is
     * "sync".
     */
    public class backupDiaryGDriveNetwork extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            setPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void v) {
            if (mService != null) {
                return backupDiaryGDrive();
            }else{
                initService(2);
                authStatus = false;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            setPostExecute(isSuccess);
        }
    }

    /**
     * Response code 4, and choice 2 of the account-change dialog. Like the backup,
     * restoreDiaryGDrive only works after setPreExecute has set syncStatus to "sync", and a
     * successful restore makes the main screen reload.
     */
    public class restoreDiaryGDriveNetwork extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            setPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void v) {
            if (mService != null) {
                return restoreDiaryGDrive();
            }else{
                initService(4);
                authStatus = false;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            setPostExecute(isSuccess);
            if(isSuccess) {
                updateRestoreSync();
            }
        }
    }

    /**
     * Response code 3. It uploads only the exported database, titled "popdiary." plus timeStamp,
     * into Data/route, creating the top, Data and route folders when missing, then prunes route to
     * the 20 newest copies. Unlike backupDiaryGDrive it does not check syncStatus and never
     * touches the media folders.
     */
    public class backupDBGDriveNetwork extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            setPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void v) {
            boolean isSuccess = false;
            if (mService != null) {
                try {
                    authStatus = true;
                    File parent = _createParent();
                    File dataFolder = _createFolder("Data", parent);
                    // A null Data folder, from duplicate folders above it, skips the upload and
                    // leaves isSuccess false.
                    if (dataFolder != null) {

                        // get db & Export popdiarydb file
                        if (DbExportRestore.exportDb()) {
                            // The export is read back from this fixed path. It is uploaded and
                            // then deleted with removeDirectory whether or not the route folder
                            // was available.
                            java.io.File local = new java.io.File(PathUtils.DIRECTORY_DATABASE + "popdiarydb");
                            FileContent mediaContent = new FileContent("", local);
                            File file = null;

                            // upload local popdiarydb file
                            File route = _createFolder("route", dataFolder);
                            if(route != null) {
                                File body = new File();
                                body.setTitle("popdiary." + timeStamp);
                                body.setMimeType("");
                                body.setDescription(timeStamp);
                                body.setParents(Collections.singletonList(new ParentReference().setId(route.getId())));
                                file = mService.files().insert(body, mediaContent).execute();

                                // Pruning follows only a completed insert, because a failed
                                // execute throws and jumps to the catches.
                                deleteOldGDriveDb(route);
                            }

                            // Removed popdiarydb file
                            removeDirectory(local);

                            // A null file means route was unavailable, for example because of
                            // duplicate folders, and the run reports failure.
                            if(file != null) {
                                isSuccess = true;
                            }
                        }
                    }
                } catch (UserRecoverableAuthIOException userRecoverableException) {
                    catchUserRecoverableAuthIOException(userRecoverableException, REQUEST_AUTHORIZATION_BACKUP);
                } catch (IOException e) {
                    catchSecurityIOException(e);
                }catch (Exception e) {
                    catchSecurityException(e);
                }
            }else{
                initService(3);
                authStatus = false;
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            setPostExecute(isSuccess);
        }
    }

    /**
     * Silent database upload, used while another run may be active. Its empty onPreExecute and
     * onPostExecute leave syncStatus, the progress views and the preferences untouched. The title
     * reuses whatever timeStamp the current or last run set. Nothing is shown on failure; another
     * attempt is arranged on the UI thread.
     */
    public class backupOnlyDBGDriveNetwork extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(Void v) {
            boolean isSuccess = false;
            if (mService != null) {
                try {
                    File parent = _createParent();
                    File dataFolder = _createFolder("Data", parent);
                    if (dataFolder != null) {
                        // get db & Export popdiarydb file
                        if (DbExportRestore.exportDb()) {
                            java.io.File local = new java.io.File(PathUtils.DIRECTORY_DATABASE + "popdiarydb");
                            FileContent mediaContent = new FileContent("", local);
                            File file = null;

                            // upload local popdiarydb file
                            File route = _createFolder("route", dataFolder);
                            if(route != null) {
                                File body = new File();
                                body.setTitle("popdiary." + timeStamp);
                                body.setMimeType("");
                                body.setDescription(timeStamp);
                                body.setParents(Collections.singletonList(new ParentReference().setId(route.getId())));
                                file = mService.files().insert(body, mediaContent).execute();

                                deleteOldGDriveDb(route);
                            }
                            // Removed popdiarydb file
                            removeDirectory(local);
                            if(file != null) {
                                isSuccess = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // The retry is posted to the UI thread because saveTime_launchBackupDB builds
                    // a Handler bound to the calling thread's looper and later starts tasks that
                    // touch views. On the idle path the retry also refreshes SAVE_TIME and goes
                    // through the full checks as code 3.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // While the sync still runs, the upload is tried again once it ends.
                            if (NetworkUtils.syncStatus.equals("sync")) isBackupDBPending = true;
                            else saveTime_launchBackupDB();
                        }
                    });
                }
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
        }
    }


    /**
     * Runs instead of the requested task when the signed-in account differs from the one saved in
     * SYNC_NAME. If the new account has no database copy on Drive it simply backs up. If it has
     * one, the newest stamp goes to driveSyncTime and the decision moves to the dialog in
     * onPostExecute.
     */
    public class accountChangeGDriveNetwork extends AsyncTaskExecutorService<Void, Integer, Boolean> {
        /**
         * True only when copies were found and the user has to choose; onPostExecute shows the
         * choice dialog only then.
         */
        boolean syncRadio = false;

        @Override
        protected void onPreExecute() {
            setPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void v) {
            boolean isSuccess = false;
            if (mService != null) {
                try {
                    authStatus = true;
                    File parent = _isParentExists();
                    File dataFolder = _isFolderExists("Data", parent);
                    File route = _isFolderExists("route", dataFolder);
                    if(route != null) {
                        List<File> result = new ArrayList<File>();

                        Drive.Files.List request = mService.files().list().setQ("title contains 'popdiary.20' and '" + route.getId() + "' in parents and trashed = false");
                        do {
                            try {
                                FileList files = request.execute();
                                result.addAll(files.getItems());
                                request.setPageToken(files.getNextPageToken());
                            } catch (IOException e) {
                                request.setPageToken(null);
                                return isSuccess;
                            }
                        } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

                        if(!result.isEmpty()) {
                            GDriveFileSortArray(result);
                            File driveFile = result.get(0);
                            driveSyncTime = getDescription(driveFile);
                            // The new account already has Drive backups. Nothing is copied yet.
                            // The task ends unsuccessfully, without the failure dialog, and
                            // onPostExecute offers the choice between backing up and restoring.
                            syncRadio = true;
                            authStatus = false;
                        }else{
                            // Copies are listed as missing: the new account gets the local
                            // database and media uploaded.
                            isSuccess = backupDiaryGDrive();
                        }
                    }else{
                        // No route folder for this account: the same full backup.
                        isSuccess = backupDiaryGDrive();
                    }
                }catch (UserRecoverableAuthIOException userRecoverableException) {
                    catchUserRecoverableAuthIOException(userRecoverableException, REQUEST_AUTHORIZATION_SYNC);
                }catch (IOException e) {
                    catchSecurityIOException(e);
                }catch (Exception e) {
                    catchSecurityException(e);
                }
            }else{
                // The same recovery as the sync task: initService retries with code 1, whatever
                // code led here.
                initService(1);
                authStatus = false;
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            setPostExecute(isSuccess);

            // By now setPostExecute has saved SYNC_STATUS false and, with authStatus cleared,
            // shown no error dialog, so this question is the only feedback of the run.
            if (!isSuccess && !POPdiary.POPActivity.isFinishing() && syncRadio) {
                // Nothing syncs while the question is open: the drawer reads as it would after a restart.
                nav_sync_text.setText(getString(R.string.title_09));
                String mYear = "";
                String mMonth = "";
                String mDay = "";
                // driveSyncTime follows yyyyMMddHHmmss, so characters 0 to 4 hold the year, 4 to 6
                // the month and 6 to 8 the day. When it is empty, the dialog shows blanks for the
                // date.
                if (!TextUtils.isEmpty(driveSyncTime)) {
                    mYear = driveSyncTime.substring(0, 4);
                    mMonth = driveSyncTime.substring(4, 6);
                    mDay = driveSyncTime.substring(6, 8);
                }
                String body = String.format(getString(R.string.sync_53),mAccountName,mYear,mMonth,mDay);
                // The dialog gets both listeners: dismissSyncClickListener closes it, and
                // setSyncClickListener applies the option selected in it.
                syncDialog  = new SyncDialog(POPdiary.POPActivity, 1, getString(R.string.sync_17),body, dismissSyncClickListener, setSyncClickListener);
                syncDialog.show();
            }
        }
    }

    /**
     * Builds the Drive client for the saved account with the DRIVE_FILE scope, which covers only
     * files this app created or opened, then continues straight into syncDiaryGDrive with the same
     * code. Without a saved account it only opens the account picker, and the choice comes back as
     * an activity result with REQUEST_ACCOUNT_PICKER.
     */
    public void initService(int responseCode) {
        // Initialize credentials and service object.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Collections.singletonList(DriveScopes.DRIVE_FILE));

        mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);
        if (mAccountName != null) {
            credential.setSelectedAccountName(mAccountName);
            mService = getDriveService(credential);
            syncDiaryGDrive(responseCode);
        } else {
            try {
                Intent chooseAccountIntent = null;
                // Below API level M the credential's own picker is used. From M on it is the
                // platform AccountManager picker, limited to the Google account type.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    chooseAccountIntent = credential.newChooseAccountIntent();
                } else {
                    chooseAccountIntent = AccountManager.newChooseAccountIntent(null, null, new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE}, null, null, null, null);
                }
                startActivityForResult(chooseAccountIntent, REQUEST_ACCOUNT_PICKER);
                Utils.callActivity = true;

            } catch (ActivityNotFoundException localActivityNotFoundException) {
                // No activity can show the picker: a snack bar offers to open the Play services
                // page.
                ShowSnackbarPlayService(getString(R.string.sync_50), getString(R.string.dialog_04));
            }
        }
    }

    /**
     * Uses the compatible HTTP transport and Gson parsing. The root URL is the library default
     * passed through ApiRoot.of, and each request made through mService goes to the root it
     * returns.
     */
    public Drive getDriveService(GoogleAccountCredential credential) {
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setRootUrl(com.bridavik.server.ApiRoot.of(com.google.api.services.drive.Drive.DEFAULT_ROOT_URL))
                .build();
    }

    /**
     * Returns the stamp of a database copy, preferring the description set at upload. When that is
     * empty, "popdiary." is nine characters long, so substring(9) leaves the 14-digit stamp.
     * Callers pass only files whose title contains 'popdiary.20', so such a title has at least
     * eleven characters.
     */
    public String getDescription(File file) {
        String description = file.getDescription();
        if (TextUtils.isEmpty(description)) {
            // the title is "popdiary." followed by the time stamp
            String title = file.getTitle();
            description = title.substring(9);
        }
        return description;
    }

    ///////////////////////////////////////
    // Google Drive function
    ///////////////////////////////////////

    public File _createParent() throws IOException, IllegalArgumentException, SecurityException {
        // Finds or creates the top folder. A single existing match is returned. Duplicates,
        // flagged by the lookup, give null so no further copy is made. Only a clean miss creates a
        // new folder, and it is made at the Drive root with no parent set.
        File parent = _isParentExists();
        if (parent != null) {
            return parent;
        }else if(folderError){
            return null;
        }else{
            File body = new File();
            body.setTitle("POPdiary");
            body.setMimeType("application/vnd.google-apps.folder");
            return mService.files().insert(body).execute();
        }
    }

    /**
     * The same find-or-create rule one level down, inside parent. A null parent gives null without
     * a Drive call, so a failure at one level makes each level below it null, and callers test for
     * null rather than catch. folderError stays set for the rest of the run, so after any
     * ambiguous lookup a later miss also returns null instead of creating.
     */
    public File _createFolder(String name, File parent) throws IOException, IllegalArgumentException, SecurityException {
        if (parent != null) {
            File folder = _isFolderExists(name, parent);
            if (folder != null) {
                return folder;
            }else if(folderError){
                return null;
            }else{
                File body = new File();
                body.setTitle(name);
                body.setMimeType("application/vnd.google-apps.folder");
                body.setParents(Collections.singletonList(new ParentReference().setId(parent.getId())));
                return mService.files().insert(body).execute();
            }
        }else{
            return null;
        }
    }

    /**
     * Searches by title across the whole Drive, with no parent filter. One match is returned, none
     * gives null, and more than one sets folderError and gives null. Paging errors are rethrown to
     * the caller.
     */
    public File _isFolderExists(String folderName) throws IOException, IllegalArgumentException, SecurityException {

        List<File> result = new ArrayList<File>();

        Drive.Files.List request = mService.files().list().setQ("mimeType = '" + "application/vnd.google-apps.folder" + "' " + "and " + "title = " + "'" + folderName + "' " + "and " + "trashed = false");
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

        if (result.size() == 1) {
            return result.get(0);
        }else if(result.size() > 1){
            folderError = true;
        }

        return null;
    }

    /**
     * Matches folders with this title directly inside parent and applies the one, none or many
     * rule above. A null parent gives null without a call, which lets callers chain lookups level
     * by level without checks in between.
     */
    public File _isFolderExists(String folderName, File parent) throws IOException, IllegalArgumentException, SecurityException {
        if (parent != null) {
            List<File> result = new ArrayList<File>();
            Drive.Files.List request = mService.files().list().setQ("mimeType = '" + "application/vnd.google-apps.folder" + "' " + "and " + "title = " + "'" + folderName + "' " + "and " + "'" + parent.getId() + "' in parents " + "and " + "trashed = false");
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

            if (result.size() == 1) {
                return result.get(0);
            }else if(result.size() > 1){
                folderError = true;
                return null;
            }
        }

        return null;
    }

    /**
     * Finds the top folder by its fixed title anywhere in Drive, with no parent filter, under the
     * same one, none or many rule as the folder lookups.
     */
    public File _isParentExists() throws IOException, IllegalArgumentException, SecurityException {

        List<File> result = new ArrayList<File>();

        Drive.Files.List request = mService.files().list().setQ("mimeType = '" + "application/vnd.google-apps.folder" + "' "
                + "and " + "title = " + "'" + "POPdiary" + "' "
                + "and " + "trashed = false");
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

        if (result.size() == 1) {
            return result.get(0);
        }else if(result.size() > 1){
            folderError = true;
        }

        return null;
    }

    /**
     * Exchanges media when the database stamps already match. Fonts go both ways: listed names
     * that Drive lacks are uploaded, and listed names missing from the local font folder are
     * downloaded. Photos, audio, video and files only go up, each compared by title with its Drive
     * folder. A paging error or a stopped sync returns false; a folder that _createFolder cannot
     * provide is skipped without failing the result.
     */
    public boolean syncGDriveFiles(File dataFolder) throws IOException, IllegalArgumentException, SecurityException {

        File folder = _createFolder("font", dataFolder);
        if (folder != null) {

            ArrayList<String> fileNameList = Utils.db.getAllFontList();
            // A copy is kept before removeAll, so the download step below still sees the full list
            // after the upload step has trimmed the original.
            ArrayList<String> tempFileNameList = (ArrayList<String>) fileNameList.clone();

            java.io.File local = new java.io.File(PathUtils.DIRECTORY_FONT);

            if(!fileNameList.isEmpty() ) {
                ArrayList<String> GDriveFileList = new ArrayList<String>();
                // Drive fonts are recognised by ".ttf" or ".otf" in the title, so an uploaded name
                // with neither extension never counts as present and is uploaded again on each
                // sync.
                Drive.Files.List request = mService.files().list().setQ("(title contains '.ttf' or title contains '.otf') and '" + folder.getId() + "' in parents and trashed = false");
                do {
                    try {
                        FileList files = request.execute();
                        if (!files.getItems().isEmpty()) {
                            for (File gdrive_file : files.getItems()) {
                                GDriveFileList.add(gdrive_file.getTitle());
                            }
                        }
                        request.setPageToken(files.getNextPageToken());
                    } catch (IOException e) {
                        request.setPageToken(null);
                        return false;
                    }
                } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

                if (!fileNameList.isEmpty()) {
                    // What remains is listed but not yet on Drive, and removeAll drops every
                    // occurrence of a matched name. For example a list of a.ttf and b.ttf against
                    // a Drive folder holding a.ttf leaves b.ttf to upload.
                    fileNameList.removeAll(GDriveFileList);
                }

                if(!fileNameList.isEmpty()) {
                    java.io.File[] localFiles = local.listFiles();
                    if (localFiles != null) {
                        for (java.io.File currentFile : localFiles) {
                            // Only files present both in the list and on disk are uploaded; listed
                            // names without a local file are skipped silently.
                            if (fileNameList.contains(currentFile.getName())) {
                                // syncStatus is checked before each upload. If something set it to
                                // another value while this loop ran, the loop stops, sets "ready"
                                // and the run fails.
                                if(!NetworkUtils.syncStatus.equals("sync")){
                                    NetworkUtils.syncStatus = "ready";
                                    return false;
                                }
                                java.io.File Path = new java.io.File(currentFile.getPath());
                                FileContent mediaContent = new FileContent("", Path);
                                File body = new File();
                                body.setTitle(Path.getName());
                                body.setMimeType("");
                                // Fonts carry the description "font", while photos, audio, video
                                // and files carry their size in bytes.
                                body.setDescription("font");
                                body.setParents(Collections.singletonList(new ParentReference().setId(folder.getId())));

                                File file = mService.files().insert(body, mediaContent).execute();

                                if (file == null) {
                                    return false;
                                }
                            }
                        }
                    }
                }
                // Local names are removed from the saved full list, and what remains is listed but
                // absent on disk and gets downloaded. A list of a.ttf and b.ttf against a folder
                // holding a.ttf fetches only b.ttf.
                String[] array = local.list();
                ArrayList<String> localFileList = new ArrayList<String>(Arrays.asList(array));
                if(!localFileList.isEmpty()){
                    tempFileNameList.removeAll(localFileList);
                }

                if(!tempFileNameList.isEmpty()){
                    for(String fontName : tempFileNameList){
                        if(!NetworkUtils.syncStatus.equals("sync")){
                            NetworkUtils.syncStatus = "ready";
                            return false;
                        }
                        // quote characters in the name must be escaped in the query
                        String queryName = fontName.replace("\\", "\\\\").replace("'", "\\'");
                        // Backslashes were doubled before quotes were escaped, so the backslash
                        // added for a quote is not doubled again: a'b becomes a\'b, while a\b
                        // becomes a\\b.
                        request = mService.files().list().setQ("title = '" + queryName + "' and '" + folder.getId() + "' in parents and trashed = false");
                        do {
                            try {
                                FileList files = request.execute();
                                if (!files.getItems().isEmpty()) {
                                    // Only the first match is downloaded. Its metadata is fetched
                                    // again by id, and DownloadManager writes it under the font
                                    // folder with its Drive title.
                                    File gdrive_file = files.getItems().get(0);
                                    File file = mService.files().get(gdrive_file.getId()).execute();
                                    final java.io.File downloadFile = new java.io.File(PathUtils.DIRECTORY_FONT + gdrive_file.getTitle());
                                    new DownloadManager(file, downloadFile).download(mService);
                                }
                                request.setPageToken(files.getNextPageToken());
                            } catch (IOException e) {
                                request.setPageToken(null);
                                return false;
                            }
                        } while (request.getPageToken() != null && !request.getPageToken().isEmpty());
                    }
                }
            }
        }

        // Photos go up as image/jpeg whatever their real format. The Drive listing counts only
        // files whose MIME type contains "image/", so a file in this folder with another type does
        // not count as present.
        folder = _createFolder("photo", dataFolder);
        if (folder != null) {

            ArrayList<String> fileNameList = Utils.db.getAllImageList();
            java.io.File local = new java.io.File(PathUtils.DIRECTORY_PHOTO);

            if(!fileNameList.isEmpty() ) {
                ArrayList<String> GDriveFileList = new ArrayList<String>();
                Drive.Files.List request = mService.files().list().setQ("mimeType contains 'image/' and '" + folder.getId() + "' in parents and trashed = false");

                do {
                    try {
                        FileList files = request.execute();
                        if (!files.getItems().isEmpty()) {
                            for (File gdrive_file : files.getItems()) {
                                GDriveFileList.add(gdrive_file.getTitle());
                            }
                        }
                        request.setPageToken(files.getNextPageToken());
                    } catch (IOException e) {
                        request.setPageToken(null);
                        return false;
                    }
                } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

                if (!fileNameList.isEmpty()) {
                    fileNameList.removeAll(GDriveFileList);
                }

                if (!fileNameList.isEmpty()) {
                    java.io.File[] localFiles = local.listFiles();

                    if (localFiles != null) {
                        for (java.io.File currentFile : localFiles) {
                            if (fileNameList.contains(currentFile.getName())) {
                                if(!NetworkUtils.syncStatus.equals("sync")){
                                    NetworkUtils.syncStatus = "ready";
                                    return false;
                                }
                                java.io.File Path = new java.io.File(currentFile.getPath());
                                // The content type and the metadata type both say image/jpeg; the
                                // description records the local size in bytes.
                                FileContent mediaContent = new FileContent("image/jpeg", Path);
                                File body = new File();
                                body.setTitle(Path.getName());
                                body.setMimeType("image/jpeg");
                                body.setDescription(String.valueOf(Path.length()));
                                body.setParents(Collections.singletonList(new ParentReference().setId(folder.getId())));

                                File file = mService.files().insert(body, mediaContent).execute();
                                if (file == null) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Audio follows the photo pattern with audio/wav as the upload type and a listing filtered
        // on "audio/".
        folder = _createFolder("audio", dataFolder);
        if (folder != null) {
            ArrayList<String> fileNameList = Utils.db.getAllAudioList();
            java.io.File local = new java.io.File(PathUtils.DIRECTORY_AUDIO);

            if(!fileNameList.isEmpty() ) {
                ArrayList<String> GDriveFileList = new ArrayList<String>();
                Drive.Files.List request = mService.files().list().setQ("mimeType contains 'audio/' and '" + folder.getId() + "' in parents and trashed = false");
                do {
                    try {
                        FileList files = request.execute();
                        if (!files.getItems().isEmpty()) {
                            for (File gdrive_file : files.getItems()) {
                                GDriveFileList.add(gdrive_file.getTitle());
                            }
                        }
                        request.setPageToken(files.getNextPageToken());
                    } catch (IOException e) {
                        request.setPageToken(null);
                        return false;
                    }
                } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

                if (!fileNameList.isEmpty()) {
                    fileNameList.removeAll(GDriveFileList);
                }

                if (!fileNameList.isEmpty()) {
                    java.io.File[] localFiles = local.listFiles();

                    if (localFiles != null) {
                        for (java.io.File currentFile : localFiles) {
                            if (fileNameList.contains(currentFile.getName())) {

                                if(!NetworkUtils.syncStatus.equals("sync")){
                                    NetworkUtils.syncStatus = "ready";
                                    return false;
                                }

                                java.io.File Path = new java.io.File(currentFile.getPath());
                                FileContent mediaContent = new FileContent("audio/wav", Path);
                                File body = new File();
                                body.setTitle(Path.getName());
                                body.setMimeType("audio/wav");
                                body.setDescription(String.valueOf(Path.length()));
                                body.setParents(Collections.singletonList(new ParentReference().setId(folder.getId())));

                                File file = mService.files().insert(body, mediaContent).execute();
                                if (file == null) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Video follows the same pattern with video/mp4 and a listing filtered on "video/".
        folder = _createFolder("video", dataFolder);
        if (folder != null) {
            ArrayList<String> fileNameList = Utils.db.getAllVideoList();
            java.io.File local = new java.io.File(PathUtils.DIRECTORY_VIDEO);
            if(!fileNameList.isEmpty() ) {
                ArrayList<String> GDriveFileList = new ArrayList<String>();
                Drive.Files.List request = mService.files().list().setQ("mimeType contains 'video/' and '" + folder.getId() + "' in parents and trashed = false");
                do {
                    try {
                        FileList files = request.execute();
                        if (!files.getItems().isEmpty()) {
                            for (File gdrive_file : files.getItems()) {
                                GDriveFileList.add(gdrive_file.getTitle());
                            }
                        }
                        request.setPageToken(files.getNextPageToken());
                    } catch (IOException e) {
                        request.setPageToken(null);
                        return false;
                    }
                } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

                if (!fileNameList.isEmpty()) {
                    fileNameList.removeAll(GDriveFileList);
                }

                if (!fileNameList.isEmpty()) {

                    java.io.File[] localFiles = local.listFiles();
                    if (localFiles != null) {

                        for (java.io.File currentFile : localFiles) {
                            if (fileNameList.contains(currentFile.getName())) {

                                if(!NetworkUtils.syncStatus.equals("sync")){
                                    NetworkUtils.syncStatus = "ready";
                                    return false;

                                }

                                java.io.File Path = new java.io.File(currentFile.getPath());
                                FileContent mediaContent = new FileContent("video/mp4", Path);
                                File body = new File();
                                body.setTitle(Path.getName());
                                body.setMimeType("video/mp4");
                                body.setDescription(String.valueOf(Path.length()));
                                body.setParents(Collections.singletonList(new ParentReference().setId(folder.getId())));

                                File file = mService.files().insert(body, mediaContent).execute();
                                if (file == null) {
                                    return false;
                                }
                            }
                        }

                    }
                }
            }
        }

        // Files pass through Utils.removeDuplicateList first, and are uploaded with an empty MIME
        // type.
        folder = _createFolder("file", dataFolder);
        if (folder != null) {
            ArrayList<String> fileNameList = Utils.removeDuplicateList(Utils.db.getAllFileList());
            java.io.File local = new java.io.File(PathUtils.DIRECTORY_FILE);
            if(!fileNameList.isEmpty() ) {
                ArrayList<String> GDriveFileList = new ArrayList<String>();
                // This listing has no type filter: every non-trashed title in the folder counts as
                // already uploaded.
                Drive.Files.List request = mService.files().list().setQ("'" + folder.getId() + "' in parents and trashed = false");
                do {
                    try {
                        FileList files = request.execute();
                        if (!files.getItems().isEmpty()) {
                            for (File gdrive_file : files.getItems()) {
                                GDriveFileList.add(gdrive_file.getTitle());
                            }
                        }
                        request.setPageToken(files.getNextPageToken());
                    } catch (IOException e) {
                        request.setPageToken(null);
                        return false;
                    }
                } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

                if (!fileNameList.isEmpty()) {
                    fileNameList.removeAll(GDriveFileList);
                }

                if (!fileNameList.isEmpty()) {
                    java.io.File[] localFiles = local.listFiles();
                    if (localFiles != null) {
                        for (java.io.File currentFile : localFiles) {
                            if (fileNameList.contains(currentFile.getName())) {
                                if(!NetworkUtils.syncStatus.equals("sync")){
                                    NetworkUtils.syncStatus = "ready";
                                    return false;
                                }

                                java.io.File Path = new java.io.File(currentFile.getPath());
                                FileContent mediaContent = new FileContent("", Path);
                                File body = new File();
                                body.setTitle(Path.getName());
                                body.setMimeType("");
                                body.setDescription(String.valueOf(Path.length()));
                                body.setParents(Collections.singletonList(new ParentReference().setId(folder.getId())));

                                File file = mService.files().insert(body, mediaContent).execute();
                                if (file == null) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when each folder step finished or was skipped because _createFolder returned
        // null.
        return true;
    }

    /**
     * Uploads the exported database as "popdiary." plus timeStamp and prunes route to 20 copies.
     * It then deletes the local export and uploads media for each raised isSync flag, in the order
     * photo, audio, video, file, font. It returns false without doing anything unless syncStatus
     * is "sync", so it must run inside a task started after setPreExecute. Consent errors go out
     * with REQUEST_AUTHORIZATION_BACKUP.
     */
    public boolean backupDiaryGDrive() {
        if (NetworkUtils.syncStatus.equals("sync")) {
            try {

                authStatus = true;

                // _createParent may return null on duplicate top folders, which _createFolder
                // turns into a null Data folder; the method then falls through to the final false.
                File dataFolder = _createFolder("Data", _createParent());
                if (dataFolder != null) {

                    // Export popdiarydb file
                    if (DbExportRestore.exportDb()) {
                        java.io.File local = new java.io.File(PathUtils.DIRECTORY_DATABASE + "popdiarydb");
                        FileContent mediaContent = new FileContent("", local);
                        File file = null;

                        // upload popdiarydb file
                        File folder = _createFolder("route", dataFolder);
                        if(folder != null) {
                            File body = new File();
                            body.setTitle("popdiary." + timeStamp);
                            body.setMimeType("");
                            body.setDescription(timeStamp);
                            body.setParents(Collections.singletonList(new ParentReference().setId(folder.getId())));
                            file = mService.files().insert(body, mediaContent).execute();

                            deleteOldGDriveDb(folder);
                        }

                        // Removed popdiarydb file
                        removeDirectory(local);

                        // A failed database upload ends the backup before any media is sent; the
                        // flags only add work after it has succeeded.
                        if(file == null) {
                            return false;
                        }else if(isSyncPhoto){
                            // sync photo
                            folder = _createFolder("photo", dataFolder);
                            if (folder != null) {
                                ArrayList<String> fileNameList = Utils.db.getAllImageList();
                                java.io.File local1 = new java.io.File(PathUtils.DIRECTORY_PHOTO);

                                if(!fileNameList.isEmpty() ) {
                                    ArrayList<String> GDriveFileList = new ArrayList<String>();
                                    Drive.Files.List request = mService.files().list().setQ("mimeType contains 'image/' and '" + folder.getId() + "' in parents and trashed = false");
                                    do {
                                        try {
                                            FileList files = request.execute();
                                            if (!files.getItems().isEmpty()) {
                                                for (File gdrive_file : files.getItems()) {
                                                    GDriveFileList.add(gdrive_file.getTitle());
                                                }
                                            }
                                            request.setPageToken(files.getNextPageToken());
                                        } catch (IOException e) {
                                            request.setPageToken(null);
                                            return false;
                                        }
                                    } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

                                    if (!fileNameList.isEmpty()) {
                                        fileNameList.removeAll(GDriveFileList);
                                    }

                                    if (!fileNameList.isEmpty()) {
                                        java.io.File[] localFiles = local1.listFiles();
                                        if (localFiles != null) {
                                            for (java.io.File currentFile : localFiles) {
                                                if (fileNameList.contains(currentFile.getName())) {
                                                    if(!NetworkUtils.syncStatus.equals("sync")){
                                                        NetworkUtils.syncStatus = "ready";
                                                        return false;
                                                    }
                                                    java.io.File Path = new java.io.File(currentFile.getPath());
                                                    FileContent mediaContent1 = new FileContent("image/jpeg", Path);
                                                    File body1 = new File();
                                                    body1.setTitle(Path.getName());
                                                    body1.setMimeType("image/jpeg");
                                                    body1.setDescription(String.valueOf(Path.length()));
                                                    body1.setParents(Collections.singletonList(new ParentReference().setId(folder.getId())));
                                                    file = mService.files().insert(body1, mediaContent1).execute();
                                                    if (file == null) {
                                                        return false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Each media block reuses file. A null insert result stops the whole
                        // backup with false, while a missing folder skips just that block.
                        if(isSyncAudio) {
                            // sync audio record
                            folder = _createFolder("audio", dataFolder);
                            if (folder != null) {
                                ArrayList<String> fileNameList = Utils.db.getAllAudioList();
                                java.io.File local2 = new java.io.File(PathUtils.DIRECTORY_AUDIO);

                                if(!fileNameList.isEmpty() ) {
                                    ArrayList<String> GDriveFileList = new ArrayList<String>();
                                    Drive.Files.List request = mService.files().list().setQ("mimeType contains 'audio/' and '" + folder.getId() + "' in parents and trashed = false");
                                    do {
                                        try {
                                            FileList files = request.execute();
                                            if (!files.getItems().isEmpty()) {
                                                for (File gdrive_file : files.getItems()) {
                                                    GDriveFileList.add(gdrive_file.getTitle());
                                                }
                                            }
                                            request.setPageToken(files.getNextPageToken());
                                        } catch (IOException e) {
                                            request.setPageToken(null);
                                            return false;
                                        }
                                    } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

                                    if (!fileNameList.isEmpty()) {
                                        fileNameList.removeAll(GDriveFileList);
                                    }

                                    if (!fileNameList.isEmpty()) {
                                        java.io.File[] localFiles = local2.listFiles();
                                        if (localFiles != null) {
                                            for (java.io.File currentFile : localFiles) {
                                                if (fileNameList.contains(currentFile.getName())) {
                                                    if(!NetworkUtils.syncStatus.equals("sync")){
                                                        NetworkUtils.syncStatus = "ready";
                                                        return false;
                                                    }
                                                    java.io.File Path = new java.io.File(currentFile.getPath());
                                                    FileContent mediaContent2 = new FileContent("audio/wav", Path);
                                                    File body2 = new File();
                                                    body2.setTitle(Path.getName());
                                                    body2.setMimeType("audio/wav");
                                                    body2.setDescription(String.valueOf(Path.length()));
                                                    body2.setParents(Collections.singletonList(new ParentReference().setId(folder.getId())));
                                                    file = mService.files().insert(body2, mediaContent2).execute();
                                                    if (file == null) {
                                                        return false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if(isSyncVideo) {
                            // sync video record
                            folder = _createFolder("video", dataFolder);
                            if (folder != null) {
                                ArrayList<String> fileNameList = Utils.db.getAllVideoList();
                                java.io.File local3 = new java.io.File(PathUtils.DIRECTORY_VIDEO);

                                if(!fileNameList.isEmpty() ) {
                                    ArrayList<String> GDriveFileList = new ArrayList<String>();
                                    Drive.Files.List request = mService.files().list().setQ("mimeType contains 'video/' and '" + folder.getId() + "' in parents and trashed = false");
                                    do {
                                        try {
                                            FileList files = request.execute();
                                            if (!files.getItems().isEmpty()) {
                                                for (File gdrive_file : files.getItems()) {
                                                    GDriveFileList.add(gdrive_file.getTitle());
                                                }
                                            }
                                            request.setPageToken(files.getNextPageToken());
                                        } catch (IOException e) {
                                            request.setPageToken(null);
                                            return false;
                                        }
                                    } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

                                    if (!fileNameList.isEmpty()) {
                                        fileNameList.removeAll(GDriveFileList);
                                    }

                                    if (!fileNameList.isEmpty()) {

                                        java.io.File[] localFiles = local3.listFiles();
                                        if (localFiles != null) {

                                            for (java.io.File currentFile : localFiles) {
                                                if (fileNameList.contains(currentFile.getName())) {

                                                    if(!NetworkUtils.syncStatus.equals("sync")){
                                                        NetworkUtils.syncStatus = "ready";
                                                        return false;

                                                    }

                                                    java.io.File Path = new java.io.File(currentFile.getPath());
                                                    FileContent mediaContent3 = new FileContent("video/mp4", Path);
                                                    File body3 = new File();
                                                    body3.setTitle(Path.getName());
                                                    body3.setMimeType("video/mp4");
                                                    body3.setDescription(String.valueOf(Path.length()));
                                                    body3.setParents(Collections.singletonList(new ParentReference().setId(folder.getId())));

                                                    file = mService.files().insert(body3, mediaContent3).execute();
                                                    if (file == null) {
                                                        return false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Files use the same duplicate-removed list and the same unfiltered Drive
                        // listing as syncGDriveFiles.
                        if(isSyncFile) {
                            // sync file record
                            folder = _createFolder("file", dataFolder);
                            if (folder != null) {
                                ArrayList<String> fileNameList = Utils.removeDuplicateList(Utils.db.getAllFileList());
                                java.io.File local4 = new java.io.File(PathUtils.DIRECTORY_FILE);

                                if(!fileNameList.isEmpty() ) {
                                    ArrayList<String> GDriveFileList = new ArrayList<String>();

                                    Drive.Files.List request = mService.files().list().setQ("'" + folder.getId() + "' in parents and trashed = false");
                                    do {
                                        try {
                                            FileList files = request.execute();
                                            if (!files.getItems().isEmpty()) {
                                                for (File gdrive_file : files.getItems()) {
                                                    GDriveFileList.add(gdrive_file.getTitle());
                                                }
                                            }
                                            request.setPageToken(files.getNextPageToken());
                                        } catch (IOException e) {
                                            request.setPageToken(null);
                                            return false;
                                        }
                                    } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

                                    if (!fileNameList.isEmpty()) {
                                        fileNameList.removeAll(GDriveFileList);
                                    }

                                    if (!fileNameList.isEmpty()) {
                                        java.io.File[] localFiles = local4.listFiles();
                                        if (localFiles != null) {
                                            for (java.io.File currentFile : localFiles) {
                                                if (fileNameList.contains(currentFile.getName())) {

                                                    if(!NetworkUtils.syncStatus.equals("sync")){
                                                        NetworkUtils.syncStatus = "ready";
                                                        return false;
                                                    }

                                                    java.io.File Path = new java.io.File(currentFile.getPath());
                                                    FileContent mediaContent4 = new FileContent("", Path);
                                                    File body4 = new File();
                                                    body4.setTitle(Path.getName());
                                                    body4.setMimeType("");
                                                    body4.setDescription(String.valueOf(Path.length()));
                                                    body4.setParents(Collections.singletonList(new ParentReference().setId(folder.getId())));

                                                    file = mService.files().insert(body4, mediaContent4).execute();
                                                    if (file == null) {
                                                        return false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Fonts are upload-only here, unlike syncGDriveFiles, and use the same
                        // extension filter for the Drive listing.
                        if(isSyncFont) {
                            // sync font record
                            folder = _createFolder("font", dataFolder);
                            if (folder != null) {

                                ArrayList<String> fileNameList = Utils.db.getAllFontList();
                                java.io.File local5 = new java.io.File(PathUtils.DIRECTORY_FONT);

                                if(!fileNameList.isEmpty() ) {
                                    ArrayList<String> GDriveFileList = new ArrayList<String>();

                                    Drive.Files.List request = mService.files().list().setQ("(title contains '.ttf' or title contains '.otf') and '" + folder.getId() + "' in parents and trashed = false");
                                    do {
                                        try {
                                            FileList files = request.execute();
                                            if (!files.getItems().isEmpty()) {
                                                for (File gdrive_file : files.getItems()) {
                                                    GDriveFileList.add(gdrive_file.getTitle());
                                                }
                                            }
                                            request.setPageToken(files.getNextPageToken());
                                        } catch (IOException e) {
                                            request.setPageToken(null);
                                            return false;
                                        }
                                    } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

                                    if (!fileNameList.isEmpty()) {
                                        fileNameList.removeAll(GDriveFileList);
                                    }

                                    if (!fileNameList.isEmpty()) {

                                        java.io.File[] localFiles = local5.listFiles();
                                        if (localFiles != null) {

                                            for (java.io.File currentFile : localFiles) {
                                                if (fileNameList.contains(currentFile.getName())) {

                                                    if(!NetworkUtils.syncStatus.equals("sync")){
                                                        NetworkUtils.syncStatus = "ready";
                                                        return false;

                                                    }

                                                    java.io.File Path = new java.io.File(currentFile.getPath());
                                                    FileContent mediaContent5 = new FileContent("", Path);
                                                    File body5 = new File();
                                                    body5.setTitle(Path.getName());
                                                    body5.setMimeType("");
                                                    body5.setDescription("font");
                                                    body5.setParents(Collections.singletonList(new ParentReference().setId(folder.getId())));

                                                    file = mService.files().insert(body5, mediaContent5).execute();
                                                    if (file == null) {
                                                        return false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // True once the database copy and every enabled media block have finished.
                        return true;
                    } else {
                        return false;
                    }
                }

            }catch (UserRecoverableAuthIOException userRecoverableException) {
                catchUserRecoverableAuthIOException(userRecoverableException, REQUEST_AUTHORIZATION_BACKUP);
                return false;
            }catch (IOException e) {
                catchSecurityIOException(e);
                return false;
            }catch (Exception e) {
                catchSecurityException(e);
                return false;
            }
        }
        return false;
    }

    /**
     * Replaces the local database with the newest copy in Data/route, then downloads any listed
     * fonts missing locally. It returns false unless syncStatus is "sync", and also when route or
     * any copy is missing, since nothing is created here. On success timeStamp holds the restored
     * copy's stamp, which setPostExecute saves as SAVE_TIME so the next sync sees equal stamps.
     */
    public boolean restoreDiaryGDrive() {
        if (NetworkUtils.syncStatus.equals("sync")) {
            try {
                authStatus = true;
                File parent = _isParentExists();
                File dataFolder = _isFolderExists("Data", parent);
                File folder = _isFolderExists("route", dataFolder);

                if(folder != null) {
                    List<File> result = new ArrayList<File>();
                    // A paging error returns false directly; authStatus is already set, so
                    // setPostExecute shows the dialog with whatever errorCode holds.
                    Drive.Files.List request = mService.files().list().setQ("title contains 'popdiary.20' and '" + folder.getId() + "' in parents and trashed = false");
                    do {
                        try {
                            FileList files = request.execute();
                            result.addAll(files.getItems());
                            request.setPageToken(files.getNextPageToken());
                        } catch (IOException e) {
                            request.setPageToken(null);
                            return false;
                        }
                    } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

                    if(!result.isEmpty()) {
                        GDriveFileSortArray(result);
                        File driveFile = result.get(0);
                        // The newest entry is fetched again by id, and that result is what
                        // DownloadManager and getDescription use.
                        driveFile = mService.files().get(driveFile.getId()).execute();

                        // download popdiarydb file
                        java.io.File local = new java.io.File(PathUtils.DIRECTORY_DATABASE + "popdiarydb");
                        // The copy lands at DIRECTORY_DATABASE/popdiarydb, the same path the
                        // backups upload from.
                        new DownloadManager(driveFile, local).download(mService);
                        timeStamp = getDescription(driveFile);

                        // A false result from restoreDb fails the run before any file is removed
                        // or any font is fetched.
                        if (DbExportRestore.restoreDb()) {

                            java.io.File popdiaryDatabase = new java.io.File(PathUtils.DIRECTORY_DATABASE);
                            // removeDirectory deletes the files under DIRECTORY_DATABASE, the
                            // downloaded copy included, and leaves the folders in place.
                            removeDirectory(popdiaryDatabase);

                            // sync font
                            folder = _isFolderExists("font", dataFolder);
                            if (folder != null) {

                                // The font list is read only after restoreDb has returned true.
                                ArrayList<String> fileNameList = Utils.db.getAllFontList();

                                if(!fileNameList.isEmpty()) {
                                    java.io.File local1 = new java.io.File(PathUtils.DIRECTORY_FONT);
                                    ArrayList<String> localFileList = new ArrayList<String>();
                                    String[] localNames = local1.list();
                                    if (localNames != null) {
                                        localFileList.addAll(Arrays.asList(localNames));
                                    } else {
                                        // A null listing means the font folder is missing or
                                        // unreadable. mkdirs gives the downloads a target, and
                                        // with no local names every listed font is fetched.
                                        local1.mkdirs();
                                    }

                                    if(!localFileList.isEmpty()) {
                                        fileNameList.removeAll(localFileList);
                                    }

                                    if(!fileNameList.isEmpty()) {

                                        for (String fontName : fileNameList) {
                                            if(!NetworkUtils.syncStatus.equals("sync")){
                                                NetworkUtils.syncStatus = "ready";
                                                return false;
                                            }

                                            // quote characters in the name must be escaped in the query
                                            String queryName = fontName.replace("\\", "\\\\").replace("'", "\\'");
                                            // Each listed font is looked up by its escaped title
                                            // inside the Drive font folder, and the first match is
                                            // downloaded.
                                            request = mService.files().list().setQ("title = '" + queryName + "' and '" + folder.getId() + "' in parents and trashed = false");
                                            do {
                                                try {
                                                    FileList files = request.execute();
                                                    if (!files.getItems().isEmpty()) {
                                                        File fontFile = files.getItems().get(0);
                                                        File driveFontFile = mService.files().get(fontFile.getId()).execute();

                                                        java.io.File downloadFile = new java.io.File(PathUtils.DIRECTORY_FONT + fontFile.getTitle());
                                                        new DownloadManager(driveFontFile, downloadFile).download(mService);
                                                    }
                                                    request.setPageToken(files.getNextPageToken());
                                                } catch (IOException e) {
                                                    request.setPageToken(null);
                                                    return false;
                                                }
                                            } while (request.getPageToken() != null && !request.getPageToken().isEmpty());
                                        }
                                    }
                                }
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }catch (UserRecoverableAuthIOException userRecoverableException) {
                catchUserRecoverableAuthIOException(userRecoverableException, REQUEST_AUTHORIZATION_RESTORE);
                return false;
            }catch (IOException e) {
                catchSecurityIOException(e);
                return false;
            }catch (Exception e) {
                catchSecurityException(e);
                return false;
            }
        }
        return false;
    }

    /**
     * Keeps only the newest 20 database copies in folder. The result is true once any copies were
     * found, false for an empty folder or a paging error; the callers here ignore it.
     */
    public boolean deleteOldGDriveDb(File folder) throws IOException, IllegalArgumentException, SecurityException {
        List<File> result = new ArrayList<File>();
        Drive.Files.List request = mService.files().list().setQ("title contains 'popdiary.20' and '" + folder.getId() + "' in parents and trashed = false");
        do {
            try {
                FileList files = request.execute();
                result.addAll(files.getItems());
                request.setPageToken(files.getNextPageToken());
            } catch (IOException e) {
                request.setPageToken(null);
                return false;
            }
        } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

        if(!result.isEmpty()) {
            ArrayList<String> db_list = new ArrayList<String>();
            for (File file : result) {
                db_list.add(file.getTitle());
            }
            // newest first; keep the latest 20
            ArrayList<String> sorted_list = driveDbSortArray(db_list);
            if(sorted_list.size() > 20) {
                // Indexes 20 and up are deleted, walking from the oldest. With 23 copies the loop
                // visits 22, 21 and 20, leaving indexes 0 to 19.
                for (int i = sorted_list.size()-1; i >= 20; i--) {

                    result = new ArrayList<File>();
                    // Only titles were kept in sorted_list, so each title to delete needs a fresh
                    // query to find its file ids.
                    request = mService.files().list().setQ("title = '" + sorted_list.get(i) + "' and '" + folder.getId() + "' in parents and trashed = false");
                    do {
                        try {
                            FileList files = request.execute();
                            result.addAll(files.getItems());
                            request.setPageToken(files.getNextPageToken());
                        } catch (IOException e) {
                            request.setPageToken(null);
                            return false;
                        }
                    } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

                    if(!result.isEmpty()) {
                        // 중복된 파일이 있을 경우
                        for (File file : result) {
                            // deleteDriveFile swallows IOException, so one failed delete does not
                            // stop the rest.
                            deleteDriveFile(mService, file.getId());
                        }
                    }
                }
            }

            return true;
        }
        return false;
    }


    /**
     * Sorts db_list in place, ignoring case, then reverses it and returns the same list object.
     * For fixed-width stamp titles this puts the newest first.
     */
    public ArrayList<String> driveDbSortArray(ArrayList<String> db_list) {
        Collections.sort(db_list, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });

        Collections.reverse(db_list);

        return db_list;
    }

    /**
     * The same ordering as driveDbSortArray, applied in place to File objects by title; each entry
     * needs a non-null title.
     */
    private void GDriveFileSortArray(List<File> result) {
        Collections.sort(result, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
            }
        });

        Collections.reverse(result);
    }

    /**
     * Static, so it needs no activity state. A failed delete is ignored and leaves the file on
     * Drive.
     */
    public static void deleteDriveFile(Drive service, String fileId) {
        try {
            service.files().delete(fileId).execute();
        } catch (IOException e) {
        }
    }

    /**
     * Must run on the UI thread before any task that calls backupDiaryGDrive or
     * restoreDiaryGDrive. It starts the progress views and takes the run's stamp from the clock,
     * saving it as SYNC_TIME. It also sets syncStatus to "sync", which the upload and download
     * loops check to know they may go on, and clears folderError and errorCode left by an earlier
     * run.
     */
    public void setPreExecute(){
        mSymmetricProgress.setVisibility(View.VISIBLE);
        nav_sync_icon.startAnimation(animRotate);
        nav_sync_info.setVisibility(View.GONE);
        nav_sync_text.setText(getString(R.string.title_30));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date date = new Date();
        timeStamp = simpleDateFormat.format(date);
        Utils.savePrefs("SYNC_TIME", timeStamp);
        NetworkUtils.syncStatus = "sync";
        folderError = false;
        errorCode = 400;
    }

    /**
     * Closes each run that showed progress. The progress views stop, syncStatus returns to "ready"
     * and the media flags are lowered whatever the outcome. A pending database-only upload starts
     * last, after syncStatus is "ready", so it takes the idle path of saveTime_launchBackupDB.
     */
    public void setPostExecute(Boolean isSuccess){
        mSymmetricProgress.setVisibility(View.GONE);
        nav_sync_icon.clearAnimation();
        NetworkUtils.syncStatus = "ready";
        initSyncVar(false);
        if(isSuccess) {

            // Success writes SYNC_STATUS, SYNC_NAME and SAVE_TIME in one commit, so the saved
            // account and stamp describe the same run.
            Utils.edit.putBoolean("SYNC_STATUS", true);
            Utils.edit.putString("SYNC_NAME", mAccountName);
            Utils.edit.putString("SAVE_TIME", timeStamp);
            Utils.edit.commit();
            SetSyncDate();
            nav_sync_info.setVisibility(View.VISIBLE);
            nav_sync_info.setBackgroundResource(R.drawable.sync_check);
        }else{
            Utils.savePrefs("SYNC_STATUS", false);

            // The error mark and dialog appear only with authStatus set. Consent requests and
            // non-IO exceptions end quietly with AUTH_STATUS false.
            if (authStatus) {
                SetSyncDate();
                nav_sync_info.setVisibility(View.VISIBLE);
                nav_sync_info.setBackgroundResource(R.drawable.sync_error);
                Utils.savePrefs("AUTH_STATUS", true);

                if (POPdiary.POPActivity != null && !POPdiary.POPActivity.isFinishing()) {
                    // Sync Dialog
                    if(folderError) {
                        // Duplicate folders get their own dialog with code 41, whatever errorCode
                        // holds.
                        syncDialog  = new SyncDialog(POPdiary.POPActivity, 41, getString(R.string.sync_33), getString(R.string.sync_38), dismissSyncClickListener);
                    }else{
                        syncDialog  = new SyncDialog(POPdiary.POPActivity, errorCode, getString(R.string.sync_33), getString(R.string.sync_63), dismissSyncClickListener);
                    }
                    syncDialog.show();
                }
            }else{
                Utils.savePrefs("AUTH_STATUS", false);
            }
        }
        // Cleared before the call, so a failure inside the relaunch can set it again without being
        // lost.
        if (isBackupDBPending) {
            isBackupDBPending = false;
            saveTime_launchBackupDB();
        }
    }

    /**
     * Shows the stamp saved in SYNC_TIME, which setPreExecute writes when each run starts, so the
     * drawer shows when the last run began. With none saved it shows title_09.
     */
    public void SetSyncDate(){
        String syncTime = Utils.pref.getString("SYNC_TIME", "");
        if(!syncTime.isEmpty()) {
            String dateTime = syncDateFormat(syncTime);
            nav_sync_text.setText(dateTime);
        }else {
            nav_sync_text.setText(getString(R.string.title_09));
        }
    }

    /**
     * Cuts a yyyyMMddHHmmss stamp by position: 0 to 4 year, 4 to 6 month, 6 to 8 day, with 8 to 10
     * and 10 to 12 joined as hours and minutes, so digits 143000 at the end become 14:30. A string
     * shorter than 12 characters throws StringIndexOutOfBoundsException, and null gives an empty
     * string.
     */
    public String syncDateFormat(String strDate) {
        if (strDate != null) {
            String mYear = strDate.substring(0, 4);
            String mMonth = strDate.substring(4, 6);
            String mDay = strDate.substring(6, 8);
            String mTime = strDate.substring(8, 10) + ":" + strDate.substring(10, 12);
            return DateUtils.format(mYear,mMonth,mDay, true, false) + "  " + DateUtils.timeFormat(mTime);
        } else {
            return "";
        }
    }

    /**
     * Starts the exception's consent intent with the given request code and clears authStatus, so
     * the failed run ends without the error dialog while the user answers.
     */
    public void catchUserRecoverableAuthIOException(UserRecoverableAuthIOException userRecoverableException, int responseCode){
        Utils.callActivityForResult(this, userRecoverableException.getIntent(), responseCode, 0);
        authStatus = false;
    }

    /**
     * Maps an IO failure to a dialog code by exception type: GoogleJsonResponseException 403,
     * UnknownHostException 404, SocketException 402, any other IOException 401. With folderError
     * set the code is left alone, since the folder dialog takes precedence. Callers catch
     * UserRecoverableAuthIOException before this, so consent errors never reach it.
     */
    public void catchSecurityIOException(IOException e){
        if(!folderError) {
            if (e instanceof GoogleJsonResponseException) {
                errorCode = 403;

            } else if (e instanceof UnknownHostException) {
                // host could not be resolved
                errorCode = 404;

            }else if (e instanceof SocketException) {
                errorCode = 402;

            }else{
                errorCode = 401;
            }
        }
        authStatus = true;
    }

    /**
     * Any non-IO exception, such as a ParseException from a bad stamp or an
     * IllegalArgumentException, sets 411 and clears authStatus, so setPostExecute shows no dialog
     * for it.
     */
    public void catchSecurityException(Exception e){

        errorCode = 411;

        authStatus = false;
    }

    //////////////////////////////
    // Sync Method
    //////////////////////////////

    public void saveDatabase() {
        // Writes one local copy per saveTime call, then prunes the local folder to 20 copies.
        // Without a prior saveTime it does nothing.
        if (isSave) {
            exportDatabase();

            deleteOldestFile(); // limit 20 backup database
            isSave = false;
        }
    }

    /**
     * Copies the live database file into DIRECTORY_ROUTE as "popdiary." plus the current stamp,
     * the same naming as the Drive copies, creating the folder on first use. Returns false on an
     * IOException from creating or copying.
     */
    public boolean exportDatabase() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date date = new Date();
        String currentDateForFilename = simpleDateFormat.format(date);

        final java.io.File directory = new java.io.File(PathUtils.DIRECTORY_ROUTE);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        final java.io.File backup = new java.io.File(directory, "popdiary." + currentDateForFilename);

        try {
            backup.createNewFile();
            CopyFile(PathUtils.DATA_DIRECTORY_DATABASE, backup);
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies src to dst with one transferTo call over file channels. Both channels are closed in
     * finally, including when the transfer throws.
     */
    public void CopyFile(java.io.File src, java.io.File dst) throws IOException {

        final FileChannel inChannel = new FileInputStream(src).getChannel();
        final FileChannel outChannel =  new FileOutputStream(dst).getChannel();

        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Tries a rename first and, if that fails, copies the tree with DirCopy. After either
     * succeeds, the source files are removed and src itself is deleted. If both fail, a toast is
     * shown and the activity finishes.
     */
    public void MoveFile(java.io.File src, java.io.File dst) {
        if (src.exists()) {
            if (src.renameTo(dst)) {
                removeDirectory(src);
                src.delete();
            }else if (DirCopy(src, dst)) {
                removeDirectory(src);
                src.delete();
            }else {
                showToastOnUiThread(getString(R.string.file_23));
                finish();
            }
        }
    }

    /**
     * Copies oldLocation's children into newLocation, which must already exist, recursing into
     * subfolders after creating each with mkdir. Files go through a 4 KB buffer, 1024 * 4 = 4096
     * bytes. The first failure returns false and leaves what was copied so far.
     */
    public boolean DirCopy(java.io.File oldLocation, java.io.File newLocation) {

        for (java.io.File oldChild : oldLocation.listFiles()) {

            java.io.File newChild = new java.io.File(newLocation.getAbsolutePath() + java.io.File.separator + oldChild.getName());
            if (!oldChild.isDirectory()) {
                FileInputStream input = null;
                FileOutputStream output = null;
                try {
                    input = new FileInputStream(oldChild);
                    output = new FileOutputStream(newChild);
                    byte[] buffer=new byte[1024 * 4];
                    int read = 0;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                    input.close();
                    output.close();
                }catch(Exception e) {
                    try {
                        if (input != null) input.close();
                        if (output != null) output.close();
                    } catch (IOException e1) {
                        return false;
                    }
                    return false;
                }finally {
                    try {
                        if (input != null) input.close();
                        if (output != null) output.close();
                    } catch (IOException e) {
                        return false;
                    }
                }
            }else if (oldChild.isDirectory()) {
                newChild.mkdir();
                if (!DirCopy(oldChild, newChild)) {
                    return false;
                }
            }
        }
        return  true;
    }

    /**
     * Deletes every file under directory, recursing into subfolders, but never deletes a folder,
     * so the tree is left empty rather than removed. A plain file passed in is deleted.
     */
    public void removeDirectory(java.io.File directory) {
        if (directory.isDirectory()) {
            java.io.File[] files = directory.listFiles();

            for(java.io.File file : files) {
                removeDirectory(file);
            }
        }else{
            directory.delete();
        }
    }

    /**
     * Local counterpart of deleteOldGDriveDb. Names in DIRECTORY_ROUTE are sorted, reversed so the
     * newest come first, and indexes 20 and up are deleted, so 25 copies lose the five oldest. A
     * missing folder is created and nothing is pruned.
     */
    public void deleteOldestFile() {

        java.io.File directory = new java.io.File(PathUtils.DIRECTORY_ROUTE);
        if (!directory.exists()) {
            directory.mkdirs();
        }else {

            ArrayList<String> file_list = new ArrayList<String>(Arrays.asList(directory.list()));

            Collections.sort(file_list);

            Collections.reverse(file_list);

            if(file_list.size() > 20) {
                for (int i = file_list.size()-1; i >= 20; i--) {
                    String fileFlag = file_list.get(i);
                    // The path is built by string concatenation, so DIRECTORY_ROUTE must end with
                    // a separator.
                    java.io.File detectedFlag = new java.io.File(PathUtils.DIRECTORY_ROUTE + fileFlag);
                    detectedFlag.delete();
                }
            }
        }

    }

    /**
     * Empties the savedState preferences file with apply, which writes in the background; saveTime
     * calls it after each local change.
     */
    public void clearSaved(){
        SharedPreferences prefs = getSharedPreferences("savedState", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Forwards to the screen held in POPdiary.POPActivity when it exists and is not finishing;
     * otherwise the restore is not followed by a reload here.
     */
    public void updateRestoreSync(){
        if(POPdiary.POPActivity != null && !POPdiary.POPActivity.isFinishing() ){
            ((POPdiary)POPdiary.POPActivity).updateRestoreSync();
        }
    }

    ///////////////////////
    /// Database update
    ///////////////////////

    public boolean isDowngrade(){
        // Reopens the database helper through reInstance, then reports true when it holds no
        // categories.
        Utils.db = DiaryDBHelper.reInstance(this);
        if(Utils.db.getAllCategoryCount() == 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Only when no category exists, inserts one with id 1 and position "0", named from
     * category_13. With categories present it does nothing.
     */
    public void createUnclassifiedCategory(){
        // Re-create Unclassified category data again
        if (Utils.db.getAllCategoryCount() == 0) {
            Category category = new Category();
            category.setId(1);
            category.setCategoryName(getString(R.string.category_13));
            category.setCategoryAccount("");
            category.setCategoryImage("category_16");
            category.setCategoryColor("#FFA227");
            category.setCategoryPosition(String.valueOf(0));
            Utils.db.createCategory(category);
        }
    }

    /////////////////////////////
    //// Dialog Message
    /////////////////////////////

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 9 are treated as sync response codes. When the first permission is
        // granted, the run restarts through goSyncDiaryGDrive with the same code. A denial, or an
        // empty result array from a cancelled request, starts nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode > 0 && requestCode < 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goSyncDiaryGDrive(requestCode);
            }
        }
    }

    /**
     * Detects Play services by asking the package manager for its application info, where
     * NameNotFoundException means absent. Only presence is checked, not the version or whether it
     * is enabled.
     */
    public boolean isInstalledGooglePlayService() {
        boolean bGooglePlayExist = false;
        try {
            this.getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            bGooglePlayExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            bGooglePlayExist = false;
        }
        return bGooglePlayExist;
    }

    /**
     * Shows the two-button dialog kept in mCustomDialog; dismissClickListener and
     * installClickListener both close it.
     */
    public void installPlayService(Context context) {
        mCustomDialog  = new CustomDialog(SyncActivity.this, getString(R.string.sync_30), getString(R.string.sync_31), getString(R.string.dialog_01), getString(R.string.dialog_08), dismissClickListener, installClickListener);
        mCustomDialog.show();
    }

    public void showToastOnUiThread(final String text) {

        // Posting to the main looper with zero delay lets callers on any thread show the toast.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable(){
            public void run(){

                Utils.showToast(SyncActivity.this, text);

            }
        }, 0);
    }

    public void showSnackBarOnUiThread(final String text) {
        // runOnUiThread runs the snack bar at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            public void run() {
                Utils.ShowSnackBar(SyncActivity.this,text);
            }
        });
    }

    public void ShowSnackbarPlayService(String message, String button) {
        // A long snack bar on the content view. Its action opens the Play services page in the
        // Play Store app, or shows sync_32 when no app can take it. It goes through
        // Utils.SnackBarStyle before it is shown.
        mSnackBar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content),
                message, Snackbar.LENGTH_LONG).setAction(button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    intent.setPackage("com.android.vending");
                    startActivity(intent);
                    Utils.callActivity = true;
                } catch (ActivityNotFoundException e) {
                    Utils.showToast(SyncActivity.this, getString(R.string.sync_32));
                }
            }
        });
        Utils.SnackBarStyle(this, mSnackBar);
        mSnackBar.show();
    }
}
