/*
 * Restores the diary from a Google Drive backup: it picks a Google account, checks the permitted
 * connection type, finds the POPdiary/Data/route folder chain, then downloads a database file and
 * any missing fonts. In mode 1 SyncDiaryGDriveDbList lists the backups, and a confirmed row starts
 * restoreDiaryGDriveNetwork; in mode 0 CheckGDriveNetwork finds the folders and restores the top
 * backup without asking. The tasks share the Drive service, the folder fields, errorCode and
 * NetworkUtils.syncStatus, which is "sync" while a task runs. Account picking and consent return
 * through onActivityResult, which reruns the step recorded in syncType.
 */
package com.bridavik.sync;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.activity.OnBackPressedCallback;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.lib.CircularLoadingView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RestoreSyncGDrive extends BaseActivity {
    private ProgressBar gDriveProgress;
    private TextView gDriveProgress_txt;
    private ListView gDriveList;
    /**
     * Filled by searchGDriveDbArray, which clears it first, and returned as that method's result,
     * so the adapter shows this same list object.
     */
    private ArrayList<GDrive> gDriveArray = new ArrayList<>();
    private CircularLoadingView loading;
    private LinearLayout intro01, intro05;
    private TextView intro_05_txt, intro_15_btn;
    private ImageView intro_05_img;
    private RelativeLayout intro_05_check;
    private CheckBox intro_05_checkbox;
    private TextView intro_05_btn;
    private Animation fadeIn, fadeOut;
    private static final int REQUEST_SERVICE_ACCOUNT_PICKER = 91;
    private static final int REQUEST_AUTHORIZATION_SYNC = 92;
    /**
     * Which step to retry: 1 lists the backups, 2 restores the chosen one. It is set before the
     * account picker, on a network error and when an authorization prompt is raised, and read
     * again by the error panel's button and by onActivityResult.
     */
    private int syncType = 1;
    private GDriveAdapter gDriveAdapter;
    /**
     * errorCode is 0 at task start; 1 means cancelled in the font loop, 10 a folder or backup is
     * missing, 11 more than one matching folder, 13 no backup but photos present, and 15 a sync
     * status change during the font downloads. ShowErrorMessage turns it into UI. mode comes from
     * the launching intent: 0 is the full-screen automatic restore, 1 (the default) the list.
     */
    private int errorCode, downloadedCount, mode;
    /**
     * Set only by the restore button of the confirmation dialog, so the dialog's dismiss listener
     * can tell a confirmed restore from a plain close.
     */
    private boolean isDone = false;
    private Drive mService = null;
    private String mAccountName = null;
    private restoreDiaryGDriveNetwork restoreGDriveNetwork;
    private CustomDialog mCustomDialog;
    /**
     * Folder chain POPdiary, Data and route, found by SyncDiaryGDriveDbList or CheckGDriveNetwork.
     * restoreDiaryGDriveNetwork reads folderRoute and folderData, so one of those tasks must have
     * run first.
     */
    private File parent = null;
    private File folderData = null;
    private File folderRoute = null;
    /**
     * Restore start time in yyyyMMddHHmmss form, saved as SYNC_TIME when a restore starts and as
     * SAVE_TIME when it succeeds.
     */
    public String timeStamp;
    private Snackbar snackbar;
    /**
     * Title of the backup row the user tapped; in mode 1 the restore queries for exactly this
     * title.
     */
    private String dbName = "";
    /**
     * Number of fonts the restored database lists; it is the denominator of the font download
     * percentage.
     */
    private int totalDrive;
    /**
     * True while an authorization prompt is pending, so the post-execute handlers stay quiet
     * instead of showing an error behind the consent screen.
     */
    private boolean authException = false;
    /**
     * Kept so the list header is inflated and added only once, however often the list is reloaded.
     */
    private View headerView;
    private ErrorView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme depends on mode and has to be applied before super.onCreate builds the window,
        // so initTheme reads the intent first.
        initTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_gdrive_sync);
        findViews();
        initUI();
        // mService is always null on a fresh start, so this call goes to initService or to the
        // Play services install dialog.
        launchSyncDiaryGDrive();
        backPressedCallback();
    }

    private void findViews() {
        gDriveProgress = findViewById(R.id.gdrive_progress);
        gDriveProgress_txt = findViewById(R.id.gdrive_progress_text);
        gDriveList= findViewById(R.id.gdriveList);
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

        fadeIn = AnimationUtils.loadAnimation(this,R.anim.intro_fade_in);
        fadeOut = AnimationUtils.loadAnimation(this,R.anim.intro_fade_out);
    }

    private void initTheme() {
        // A missing extra means mode 1, the list screen.
        mode = getIntent().getIntExtra("mode", 1);
        if (mode == 0) {
            setTheme(R.style.NotchFullScreenActivity);
        }
    }

    private void initUI() {
        // Mode 0 hides the toolbar and the list, since that path never shows backups to choose
        // from.
        if (mode == 0) {
            findViewById(R.id.prefs_toolbar).setVisibility(View.GONE);
            gDriveList.setVisibility(View.GONE);
        } else {
            ThemeUtils.initPrefsToolbar(this , R.string.backup_44);
        }

        // SYNCUSEDATA allows mobile data as well as Wi-Fi. The checkbox mirrors it, and a click on
        // the row flips the box and saves the new value at once.
        boolean useData = Utils.pref.getBoolean("SYNCUSEDATA",false);
        intro_05_checkbox.setChecked(useData);

        intro_05_check.setOnClickListener(v -> {
            intro_05_checkbox.setChecked(!intro_05_checkbox.isChecked());
            Utils.savePrefs("SYNCUSEDATA",intro_05_checkbox.isChecked());
        });

        // Retries whichever step failed last, as recorded in syncType; any other value does
        // nothing.
        intro_05_btn.setOnClickListener(v -> {
            switch (syncType) {
                case 1:
                    syncDiaryGDrive(1);
                    break;
                case 2:
                    syncDiaryGDrive(2);
                    break;
            }
        });

        intro_15_btn.setOnClickListener(v -> finish());

        // The empty view, shown for errorCode 10 in mode 1, hands its retry action to
        // Utils.sendEmail instead of repeating the sync.
        emptyView.setRetryListener(() -> Utils.sendEmail(this));
    }

    /**
     * Without a Drive service or account, it first needs Google Play services installed, because
     * the account credential depends on them. With both present, it goes straight to listing
     * backups.
     */
    public void launchSyncDiaryGDrive() {
        if (mService == null || mAccountName == null) {
            if (isInstalledGooglePlayService()) {
                initService(1);
            } else {
                installPlayService(this);
            }
        } else {
            syncDiaryGDrive(1);
        }
    }

    private void initService(int type) {
        // Credential limited to a single Drive scope. It is built on every call but used only once
        // an account name is known.
        GoogleAccountCredential mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Collections.singletonList("https://www.googleapis.com/auth/drive.file"));

        // A saved ACCOUNT_NAME skips the picker; onActivityResult stores the picked name and calls
        // back in here with the same type.
        mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);

        if (mAccountName == null) {
            try {
                syncType = type;
                // From Android M the platform account chooser is used, filtered to Google
                // accounts; older versions use the credential's own chooser intent. The answer
                // arrives as REQUEST_SERVICE_ACCOUNT_PICKER.
                Utils.callActivityForResult(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? AccountManager.newChooseAccountIntent(
                        null,
                        null,
                        new String[]{"com.google"},
                        null,
                        null,
                        null,
                        null) :
                        mCredential.newChooseAccountIntent(), REQUEST_SERVICE_ACCOUNT_PICKER, 0);
            } catch (ActivityNotFoundException e) {
                // No activity can show the chooser, so a snackbar offers the Play Store page for
                // Google Play services.
                ShowSnackbar03(getString(R.string.sync_50), getString(R.string.dialog_04));
            }
        } else {
            mCredential.setSelectedAccountName(mAccountName);
            // The service is built once per account selection and reused by every task until
            // onActivityResult clears it.
            mService = getDriveService(mCredential);
            syncDiaryGDrive(type);
        }
    }

    /**
     * Builds the Drive client with the Android-compatible HTTP transport and Gson JSON parsing;
     * the root URL is whatever ApiRoot.of returns for the library's default.
     */
    private Drive getDriveService(GoogleAccountCredential credential) {
        return new com.google.api.services.drive.Drive.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setRootUrl(com.bridavik.server.ApiRoot.of(Drive.DEFAULT_ROOT_URL)).build();
    }

    /**
     * Gatekeeper for every network step: it checks the allowed connection type, then starts the
     * task that fits mode and type, or shows the no-network panel.
     */
    private void syncDiaryGDrive(int type) {
        boolean useData = Utils.pref.getBoolean("SYNCUSEDATA",false);
        int networkState = NetworkUtils.getConnectivityStatus(this);

        // Example: with SYNCUSEDATA off and only mobile data up, netStatus is 0 and the Wi-Fi
        // error is shown. With it on, either Wi-Fi or mobile gives 1.
        int netStatus = (useData) ?
                (networkState == NetworkUtils.TYPE_WIFI ||
                        networkState == NetworkUtils.TYPE_MOBILE) ? 1 : 0
                       : (networkState == NetworkUtils.TYPE_WIFI) ? 1 : 0;

        if (netStatus != 0) {
            // Mode 0 ignores type and always starts with the folder check, which itself launches
            // the restore.
            if (mode == 0) {
                new CheckGDriveNetwork().execute();
            } else {
                switch (type) {
                    case 1:
                        new SyncDiaryGDriveDbList().execute();
                        break;
                    case 2:
                        restoreGDriveNetwork = new restoreDiaryGDriveNetwork();
                        restoreGDriveNetwork.execute();
                        break;
                }
            }
        } else {
            // The type is stored so the panel's button can rerun the same step once a connection
            // is available.
            showErrorMessage(type, getString(R.string.intro_09));
        }
    }

    private void showErrorMessage(int type, String text) {
        gDriveList.setVisibility(View.GONE);
        intro_05_img.setImageResource(R.drawable.iv_intro_wifi);
        intro_05_txt.setText(text);
        intro05.setVisibility(View.VISIBLE);
        intro05.startAnimation(fadeIn);
        syncType = type;
    }

    /**
     * Lists the backups in list mode: it resolves the folder chain on a background thread, then
     * binds the sorted rows to the ListView and wires each row to a restore confirmation.
     */
    private class SyncDiaryGDriveDbList extends AsyncTaskExecutorService<Void, Integer, ArrayList<GDrive>> {
        @Override
        protected void onPreExecute() {
            gDriveList.setVisibility(View.GONE);
            intro05.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            loading.startAnim();
            NetworkUtils.syncStatus = "sync";
            errorCode = 0;
        }

        @Override
        protected ArrayList<GDrive> doInBackground(Void params) {
            if (mService != null) {
                try {
                    // Each lookup returns null on a missing or duplicated folder, and a null
                    // parent makes the next lookup return null too. So one failure leaves
                    // folderRoute null with errorCode set.
                    parent = _isParentExists();
                    folderData = _isFolderExists("Data", parent);
                    folderRoute = _isFolderExists("route", folderData);

                    // A missing route folder falls through to return null, carrying the error code
                    // from the lookups.
                    if (folderRoute != null) return searchGDriveDbArray(folderRoute);

                } catch (UserRecoverableAuthIOException userRecoverableException) {
                    // Lets onActivityResult rerun the listing once the user grants access.
                    syncType = 1;
                    catchUserRecoverableAuthIOException(userRecoverableException);
                } catch (IOException ie) {
                    catchSecurityIOException(ie);
                } catch (Exception e) {
                    catchSecurityException(e);
                }
            }
            return null;
        }

        /**
         * Stops the spinner and resets the status whether or not the listing worked.
         */
        @Override
        protected void onPostExecute(ArrayList<GDrive> result) {
            loading.setVisibility(View.GONE);
            loading.stopAnim();
            NetworkUtils.syncStatus = "ready";

            if (result != null) {
                // The header goes in once; calling addHeaderView on every reload would stack
                // duplicate headers.
                if (headerView == null) {
                    View header = getLayoutInflater().inflate(R.layout.backup_list_header, null, false);
                    TextView info_txt = header.findViewById(R.id.info_list_text);
                    // Non-breaking spaces keep the header text from wrapping at its spaces.
                    info_txt.setText(getString(R.string.backup_39).replace(" ", "\u00A0"));
                    gDriveList.addHeaderView(header, null, false);
                    headerView = header;
                }

                gDriveAdapter = new GDriveAdapter(RestoreSyncGDrive.this, R.layout.restore_gdrive_row, result);
                gDriveList.setVisibility(View.VISIBLE);
                gDriveList.setAdapter(gDriveAdapter);
                gDriveList.setOnItemClickListener((parent, view, position, id) -> {
                    // parent.getAdapter() is the header-wrapping adapter, so position counts the
                    // header row and getItem still maps it to the right backup.
                    // gDriveAdapter.getItem(position) would be off by one.
                    GDrive data = (GDrive) parent.getAdapter().getItem(position);
                    String new_date = data.getGDriveDate();
                    dbName = data.getGDriveName();
                    isDone = false;

                    mCustomDialog = new CustomDialog(RestoreSyncGDrive.this,
                            getString(R.string.backup_40),
                            String.format(getString(R.string.backup_41), new_date),
                            getString(R.string.dialog_01),
                            getString(R.string.dialog_11),
                            dismissClickListener,
                            resroreGdriveClickListener);
                    // The restore starts only after the dialog closes, and only if its restore
                    // button set isDone. The other button dismisses with isDone false, so nothing
                    // runs.
                    mCustomDialog.setOnDismissListener(dialogInterface -> {
                        if (isDone) {
                            isDone = false;
                            syncDiaryGDrive(2);
                        }
                    });
                    mCustomDialog.show();
                });
            } else {
                // With a service, the error panel explains the failure unless an authorization
                // prompt is pending. Without a service, account setup runs again.
                if (mService != null) {
                    if (!authException) ShowErrorMessage();
                } else {
                    initService(1);
                }
            }
        }
    }

    /**
     * Pages through the non-trashed files in the route folder whose title contains popdiary.20,
     * then builds the sorted row list. An I/O error on any page returns null with errorCode still
     * 0, which ShowErrorMessage shows as the generic failure.
     */
    private ArrayList<GDrive> searchGDriveDbArray(File file_data) throws IOException, IllegalArgumentException, SecurityException {
        List<File> result = new ArrayList<>();
        // The query matches on title text only, so a file of any type whose title contains
        // popdiary.20 counts as a backup.
        Drive.Files.List request = mService.files().list().setQ("title contains 'popdiary.20' and '" + file_data.getId() + "' in parents and trashed = false");

        do {
            try {
                FileList files = request.execute();
                result.addAll(files.getItems());
                request.setPageToken(files.getNextPageToken());
            } catch (IOException ie) {
                // A failed page abandons the whole listing rather than showing partial results.
                request.setPageToken(null);
                return null;
            }
        } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

        if (!result.isEmpty()) {
            gDriveArray.clear();
            // Each file becomes one row: its title as the name, and its description, or a fallback
            // taken from the title, as the source of the date text.
            for (File file : result) {
                String date = file.getTitle();
                String description = getDescription(file);
                gDriveDbArray(date, description);
            }
            gdriveSortArray();
            return gDriveArray;
        } else {
            // No matching backup: syncError decides between a plain missing backup (10) and one
            // where photos exist (13).
            errorCode = syncError();
            return null;
        }
    }

    /**
     * Returns the file's Drive description or, when that is null or empty, the title minus its
     * first nine characters.
     */
    private String getDescription(File file) {
        String description = file.getDescription();

        if (TextUtils.isEmpty(description)) {
            String title = file.getTitle();
            // Titles reaching here contain popdiary.20, so they have at least 11 characters and
            // the cut cannot go out of range. For a title starting with popdiary. it leaves
            // everything after that dot.
            description = title.substring(9);
        }

        return description;
    }

    /**
     * The first argument becomes the row name, and the second is passed through DateUtils.format3
     * for the row's date text. Callers pass the file title and its description, in that order.
     */
    private void gDriveDbArray(String name, String date) {
        GDrive gDriveData = new GDrive(name, DateUtils.format3(this, date));
        gDriveArray.add(gDriveData);
    }

    /**
     * Sorts rows by name ignoring case, then reverses the list, giving descending order:
     * popdiary.209 comes before popdiary.201.
     */
    private void gdriveSortArray() {
        Comparator<GDrive> comparator = (first, second) -> (first).getGDriveName().compareToIgnoreCase((second).getGDriveName());
        Collections.sort(gDriveArray, comparator);
        Collections.reverse(gDriveArray);
    }

    /**
     * Same descending, case-insensitive title order for raw Drive files, so index 0 holds the
     * lexically largest title.
     */
    private void GDriveFileSortArray(List<File> fileArray) {
        Collections.sort(fileArray, (o1, o2) -> o1.getTitle().compareToIgnoreCase(o2.getTitle()));
        Collections.reverse(fileArray);
    }

    // 13 when the photo folder still holds images, otherwise 10
    private int syncError() throws IOException, IllegalArgumentException, SecurityException {
        // The lookups below may set errorCode themselves, but the caller overwrites errorCode with
        // the value returned here.
        int code = 10;

        File mFolder = _isParentExists();
        File mFolderData = _isFolderExists("Data", mFolder);
        File mFolderImage = _isFolderExists("photo",mFolderData);

        if (mFolderImage != null) {

            List<com.google.api.services.drive.model.File> result = new ArrayList<com.google.api.services.drive.model.File>();
            Drive.Files.List request = mService.files().list().setQ("mimeType contains 'image/' and '" + mFolderImage.getId() + "' in parents and trashed = false");
            do {
                try {
                    FileList files = request.execute();
                    result.addAll(files.getItems());

                    // Stops at the first page that yields any image instead of counting them all;
                    // an I/O error is rethrown to the task's handlers.
                    if (!result.isEmpty()) {
                        return code = 13;
                    } else {
                        request.setPageToken(files.getNextPageToken());
                    }
                } catch (IOException e) {
                    request.setPageToken(null);
                    throw e;
                }
            } while (request.getPageToken() != null && !request.getPageToken().isEmpty());
        }

        return code;
    }

    /**
     * Maps errorCode to UI. Code 10 shows the empty view in mode 1, or ends mode 0 with RESULT_OK
     * and no extra. Every other code reuses the intro_05 panel with its own text and image.
     */
    private void ShowErrorMessage() {
        switch (errorCode) {
            case 10:
                if (mode == 1 ) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    setResult(null);
                    finish();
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
                break;
        }

        // Only code 15, a changed sync status, shows the Wi-Fi picture; other failures show the
        // failure picture.
        if (errorCode != 10) {
            if (errorCode == 15) {
                intro_05_img.setImageResource(R.drawable.iv_intro_wifi);
            } else {
                intro_05_img.setImageResource(R.drawable.iv_intro_fail);
            }
            intro05.setVisibility(View.VISIBLE);
            intro05.startAnimation(fadeIn);
        }
    }

    /**
     * Launches the consent screen carried by the exception, answered as
     * REQUEST_AUTHORIZATION_SYNC, and sets authException so the task's post-execute skips its
     * error handling.
     */
    private void catchUserRecoverableAuthIOException(UserRecoverableAuthIOException ue) {
        Utils.callActivityForResult(this, ue.getIntent(), REQUEST_AUTHORIZATION_SYNC, 0);
        authException = true;
    }

    /**
     * Both exception handlers only show a toast, posted through showToast so they work from the
     * background thread that caught the exception.
     */
    public void catchSecurityIOException(IOException i) {
        showToast(getString(R.string.backup_53));
    }

    public void catchSecurityException(Exception e) {
        showToast(getString(R.string.sync_52));
    }

    /**
     * Searches the whole Drive for non-trashed folders titled POPdiary, paging until no token
     * remains. Exactly one match is returned; more than one sets errorCode 11 and none sets 10,
     * both returning null. An I/O error clears the page token and is rethrown.
     */
    public File _isParentExists() throws IOException, IllegalArgumentException, SecurityException {

        List<File> result = new ArrayList<File>();
        Drive.Files.List request = mService.files().list().setQ("mimeType = 'application/vnd.google-apps.folder' and title = 'POPdiary' and trashed = false");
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

        } else if (result.size() > 1) {
            errorCode = 11;
            return null;

        } else {
            errorCode = 10;
            return null;
        }
    }

    /**
     * Same single-match rule as _isParentExists, but among the direct children of parent with the
     * given title. A null parent skips the query and counts as not found, errorCode 10.
     */
    public File _isFolderExists(String name, File parent) throws IOException, IllegalArgumentException, SecurityException {

        if (parent != null) {

            List<File> result = new ArrayList<File>();
            Drive.Files.List request = mService.files().list().setQ("mimeType = 'application/vnd.google-apps.folder' and title = '" + name + "' and '" + parent.getId() + "' in parents and trashed = false");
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

            } else if (result.size() > 1) {
                errorCode = 11;
                return null;
            }
        }

        errorCode = 10;
        return null;
    }

    /**
     * Recurses into subdirectories and deletes every non-directory file it reaches; the
     * directories themselves stay. Used after a restore to empty the database download folder.
     */
    public void removeDirectory(java.io.File directory) {
        if (directory.isDirectory()) {
            java.io.File[] files = directory.listFiles();
            for (java.io.File file : files) {
                removeDirectory(file);
            }
        } else {
            directory.delete();
        }
    }

    /**
     * Only checks whether the Google Play services package is installed, not its version or
     * whether it is enabled.
     */
    private boolean isInstalledGooglePlayService() {
        boolean installed;

        try {
            getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * Offers to install Google Play services: one button opens its Play Store page through
     * installClickListener, the other only closes the dialog.
     */
    private void installPlayService(Context ctx) {
        mCustomDialog = new CustomDialog(this,
                getString(R.string.sync_30),
                getString(R.string.sync_31),
                getString(R.string.dialog_01),
                getString(R.string.dialog_08),
                dismissClickListener,
                installClickListener);
        mCustomDialog.show();
    }

    /**
     * Receives the account picker and consent results; a cancelled result in either case clears
     * the service and closes the screen.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SERVICE_ACCOUNT_PICKER:
                if (resultCode == RESULT_OK) {
                    mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                    if (mAccountName != null) {
                        // Switching accounts clears SYNC_NAME and the static service in
                        // GoogleDriveUtils, then builds a fresh service here with the type saved
                        // before the picker.
                        Utils.savePrefs("ACCOUNT_NAME", mAccountName);
                        Utils.savePrefs("SYNC_NAME", "");
                        GoogleDriveUtils.mService = null;
                        initService(syncType);
                    }
                } else {
                    mService = null;
                    finish();
                }
                break;
            case REQUEST_AUTHORIZATION_SYNC:
                if (resultCode == RESULT_OK) {
                    authException = false;
                    // syncType was set where the authorization exception was caught: 1 for the
                    // listing, 2 for the restore. CheckGDriveNetwork does not set it, but in mode
                    // 0 syncDiaryGDrive ignores the type and reruns the folder check anyway.
                    syncDiaryGDrive(syncType);
                } else {
                    mService = null;
                    finish();
                }
                break;
        }

        Utils.lockState2 = false;
    }

    /**
     * Posts to the UI thread because the exception handlers call it from background work.
     */
    public void showToast(final String text) {
        runOnUiThread(() -> Utils.showToast(this, text));
    }

    /**
     * Opens the Play services listing, restricted to the Play Store app package; without that app,
     * a toast reports the failure. The dialog closes in both cases.
     */
    private View.OnClickListener installClickListener = v -> {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.sync_32));
        }

        mCustomDialog.dismiss();
    };

    private View.OnClickListener dismissClickListener = v -> mCustomDialog.dismiss();

    /**
     * Only flags the choice and closes; the dismiss listener set in the list task starts the
     * restore.
     */
    private View.OnClickListener resroreGdriveClickListener = v -> {
        isDone = true;
        mCustomDialog.dismiss();
    };

    /**
     * Long snackbar over the content view whose action opens the same Play Store page as
     * installClickListener; backAction dismisses it before doing anything else.
     */
    private void ShowSnackbar03(final String text, final String action) {
        snackbar = Snackbar
                .make(getWindow().getDecorView().findViewById(android.R.id.content),
                        text, Snackbar.LENGTH_LONG)
                .setAction(action, v -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        intent.setPackage("com.android.vending");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        showToast(getString(R.string.sync_32));
                    }
                });
        Utils.SnackBarStyle(this, snackbar);
        snackbar.show();
    }

    /**
     * Downloads and restores one database backup, then fetches any fonts the restored database
     * lists but the device lacks. Progress goes to the bar and the percentage text; success writes
     * the sync preferences and finishes with the restoreOK extra.
     */
    private class restoreDiaryGDriveNetwork extends AsyncTaskExecutorService<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            if (mode == 1) {
                gDriveList.setVisibility(View.GONE);
                gDriveList.startAnimation(fadeOut);
            }
            // Locale.US keeps the timestamp in ASCII digits whatever the device language.
            timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            Utils.savePrefs("SYNC_TIME", timeStamp);
            NetworkUtils.syncStatus = "sync";
            errorCode = 0;

            // Hides a visible error panel from an earlier attempt before showing the progress
            // panel intro01.
            if (intro05.getVisibility() == View.VISIBLE) {
                intro05.setVisibility(View.GONE);
                intro05.startAnimation(fadeOut);
            }

            intro01.setVisibility(View.VISIBLE);
            intro01.startAnimation(fadeIn);
        }

        /**
         * Needs folderRoute and folderData from an earlier folder lookup. Returns false, with
         * errorCode left at 0 unless set below, for a missing service, no matching file, a failed
         * page or a failed database restore.
         */
        @Override
        protected Boolean doInBackground(Void params) {
            if (mService != null) {
                try {
                    List<File> result = new ArrayList<>();
                    Drive.Files.List request;

                    // Mode 0 has no list, so it queries every backup and relies on the sort to
                    // pick the top title; mode 1 asks for the exact title tapped.
                    if (mode == 0) {
                        request = mService.files().list().setQ("title contains 'popdiary.20' and '" + folderRoute.getId() + "' in parents and trashed = false");
                    } else {
                        request = mService.files().list().setQ("title = '" + dbName + "' and '" + folderRoute.getId() + "' in parents and trashed = false");
                    }
                    do {
                        try {
                            FileList files = request.execute();
                            result.addAll(files.getItems());
                            request.setPageToken(files.getNextPageToken());
                        } catch (UserRecoverableAuthIOException ue) {
                            throw ue;
                        } catch (IOException ie) {
                            request.setPageToken(null);
                            return false;
                        }
                    } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

                    if (!result.isEmpty()) {
                        GDriveFileSortArray(result);
                        File f = result.get(0);
                        String fileId = f.getId();

                        // Fetches full metadata for the chosen file before handing it to
                        // DownloadManager, which writes it as popdiarydb in the database
                        // directory.
                        f = mService.files().get(fileId).execute();
                        java.io.File mFile = new java.io.File(PathUtils.DIRECTORY_DATABASE + "popdiarydb");
                        DownloadManager down = new DownloadManager(f, mFile);
                        down.download(mService);

                        // Only a successful DbExportRestore.restoreDb() empties the download
                        // folder and goes on to the fonts; a failure returns false.
                        if (DbExportRestore.restoreDb()) {
                            java.io.File mDir = new java.io.File(PathUtils.DIRECTORY_DATABASE);
                            removeDirectory(mDir);
                        } else {
                            return false;
                        }

                        // Fonts are optional: without a font folder on Drive, or with an empty
                        // font list in the restored database, the restore still succeeds.
                        File fontFolder = _isFolderExists("font", folderData);

                        if (fontFolder != null) {
                            ArrayList<String> fontArray = Utils.db.getAllFontList();

                            if (!fontArray.isEmpty()) {
                                java.io.File mFontDir = PathUtils.createDirectory(PathUtils.DIRECTORY_FONT);
                                // mFontDir.list() gives bare file names, which are compared
                                // against the database's font names.
                                ArrayList<String> mFontArray = new ArrayList<>(Arrays.asList(mFontDir.list()));
                                totalDrive = fontArray.size();
                                downloadedCount = 0;

                                // Names already in the local font directory are removed from the
                                // list and counted as done. Example: 5 fonts listed and 2 present,
                                // so 3 are fetched and the count starts at 2.
                                if (!mFontArray.isEmpty()) {
                                    fontArray.removeAll(mFontArray);
                                    downloadedCount = totalDrive - fontArray.size();
                                }

                                if (!fontArray.isEmpty()) {
                                    for (String fontName : fontArray) {
                                        // Checked before each font: a cancelled task ends with
                                        // errorCode 1, which suppresses the error panel.
                                        if (isCancelled()) {
                                            NetworkUtils.syncStatus = "ready";
                                            errorCode = 1;
                                            return false;
                                        }

                                        // If NetworkUtils.syncStatus has moved off "sync" while
                                        // fonts were downloading, the restore stops with errorCode
                                        // 15.
                                        if (!NetworkUtils.syncStatus.equals("sync")) {
                                            NetworkUtils.syncStatus = "ready";
                                            errorCode = 15;
                                            return false;
                                        }

                                        request = mService.files().list().setQ("title = '" + fontName + "' and '" + fontFolder.getId() + "' in parents and trashed = false");

                                        do {
                                            try {
                                                FileList files = request.execute();

                                                // Only the first match for each name is downloaded,
                                                // saved under its Drive title in the font directory.
                                                // Any I/O error here, authorization errors included,
                                                // ends the whole task with false.
                                                if (!files.getItems().isEmpty()) {
                                                    File fontFile = files.getItems().get(0);
                                                    File fontMeta = mService.files().get(fontFile.getId()).execute();
                                                    java.io.File mFontFile = new java.io.File(PathUtils.DIRECTORY_FONT + fontFile.getTitle());
                                                    down = new DownloadManager(fontMeta, mFontFile);
                                                    down.download(mService);
                                                    downloadedCount++;
                                                    // Integer percentage: continuing the example of 5
                                                    // listed fonts, the third download makes 3 * 100 / 5
                                                    // = 60.
                                                    publishProgress((downloadedCount * 100) / totalDrive);
                                                }

                                                request.setPageToken(files.getNextPageToken());
                                            } catch (IOException ie) {
                                                request.setPageToken(null);
                                                return false;
                                            }
                                        } while (request.getPageToken() != null && !request.getPageToken().isEmpty());
                                    }
                                }
                            }
                        }
                        return true;
                    }
                } catch (UserRecoverableAuthIOException userRecoverableException) {
                    syncType = 2;
                    catchUserRecoverableAuthIOException(userRecoverableException);
                } catch (IOException ie) {
                    catchSecurityIOException(ie);
                } catch (Exception e) {
                    catchSecurityException(e);
                }
            } else {
                initService(2);
            }

            return false;
        }

        /**
         * Runs on the UI thread. The bar takes the integer value, while the label recomputes from
         * the fields with two decimals: 1 of 3 gives 33 on the bar and 33.33% as text.
         */
        @Override
        protected void onProgressUpdate(Integer progress) {
            if (progress <= 100) {
                gDriveProgress.setProgress(progress);
                Double pt = ((downloadedCount * 100.0) / (double) totalDrive);
                gDriveProgress_txt.setText(String.format("%.2f", pt) + "%");
            }
        }

        /**
         * Marks the sync ready first, so back presses no longer ask to cancel.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            NetworkUtils.syncStatus = "ready";

            if (result) {
                // Refreshes the main activity through its static reference when it is still alive.
                POPdiary mPOPActivity = (POPdiary) POPdiary.POPActivity;
                if (mPOPActivity != null && !mPOPActivity.isFinishing()) {
                    mPOPActivity.updateRestoreSync();
                }

                // Writes all sync preferences in one commit, with SAVE_TIME taken from the
                // timestamp made when this restore started.
                Utils.edit.putBoolean("SYNC_STATUS", true);
                Utils.edit.putString("SYNC_NAME", mAccountName);
                Utils.edit.putString("SAVE_TIME", timeStamp);
                Utils.edit.putBoolean("isIntro", true);
                Utils.edit.commit();
                setResult("restoreOK");
                finish();
            } else {
                // On failure, the error panel replaces the progress panel unless an authorization
                // prompt is pending or the user cancelled (errorCode 1); a lost service restarts
                // account setup with type 2.
                Utils.savePrefs("SYNC_STATUS", false);

                if (mService != null) {
                    if (!authException) {
                        if (errorCode != 1) {
                            if (intro01.getVisibility() == View.VISIBLE) {
                                intro01.setVisibility(View.GONE);
                                intro01.startAnimation(fadeOut);
                            }
                            ShowErrorMessage();
                        }
                    }
                } else {
                    initService(2);
                }
            }
        }
    }

    /**
     * Mode 0 folder check: it resolves the same folder chain and, if the route folder exists,
     * starts the restore; otherwise it finishes the screen.
     */
    private class CheckGDriveNetwork extends AsyncTaskExecutorService<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
            loading.startAnim();
            NetworkUtils.syncStatus = "sync";
            errorCode = 0;
        }

        @Override
        protected Boolean doInBackground(Void params) {
            if (mService != null) {
                try {
                    parent = _isParentExists();
                    folderData = _isFolderExists("Data", parent);
                    folderRoute = _isFolderExists("route", folderData);

                    return folderRoute != null;
                } catch (UserRecoverableAuthIOException userRecoverableException) {
                    catchUserRecoverableAuthIOException(userRecoverableException);
                    return false;
                } catch (Exception e) {
                    return false;
                }
            }

            // Reached only with no service. The result is true, so onPostExecute restores only if
            // an earlier run already found folderRoute, and otherwise finishes with RESULT_OK and
            // no extra.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loading.setVisibility(View.GONE);
            loading.stopAnim();
            NetworkUtils.syncStatus = "ready";

            if (result) {
                if (folderRoute != null) {
                    restoreGDriveNetwork = new restoreDiaryGDriveNetwork();
                    restoreGDriveNetwork.execute();
                } else {
                    setResult(null);
                    finish();
                }
            } else {
                // A pending consent screen keeps the activity open; its result reruns the check
                // through onActivityResult.
                if (authException) return;
                setResult(null);
                finish();
            }
        }
    }

    /**
     * One backup row: the name is the Drive file title, and the date is the formatted display
     * text.
     */
    private class GDrive {
        private String gDrive_name, gDrive_date;

        private GDrive() {
        }

        private GDrive(String name, String date) {
            gDrive_name = name;
            gDrive_date = date;
        }

        private String getGDriveName() {
            return gDrive_name;
        }

        private void setGDriveName(String text) {
            gDrive_name = text;
        }

        private String getGDriveDate() {
            return gDrive_date;
        }

        private void setGDriveDate(String text) {
            gDrive_date = text;
        }
    }

    /**
     * List adapter using the view-holder pattern: each row view is inflated once, and its two text
     * views are cached in its tag.
     */
    private class GDriveAdapter extends ArrayAdapter<GDrive> {
        private int layoutResourceId;
        /**
         * The same list object the adapter was created with, the activity's gDriveArray.
         */
        private ArrayList<GDrive> gDriveArray;
        private LayoutInflater inflater;

        private GDriveAdapter(Context context, int layoutResourceId, ArrayList<GDrive> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            gDriveArray = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            GdriveHolder holder;

            GDrive item = gDriveArray.get(position);

            if (row == null) {
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new GdriveHolder();
                holder.name = row.findViewById(R.id.gdrive_name);
                holder.date = row.findViewById(R.id.gdrive_date);

                row.setTag(holder);

            } else {
                holder = (GdriveHolder) row.getTag();
            }

            holder.name.setText(item.getGDriveName());
            holder.date.setText(item.getGDriveDate());

            return row;
        }

        private class GdriveHolder {
            TextView name;
            TextView date;
        }
    }

    /**
     * Click handler taking a View that routes to the same back logic as the system back action.
     */
    public void PrefsOnClick(View view) {
        backAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    /**
     * Registers an always-enabled callback so every back press goes through backAction.
     */
    private void backPressedCallback() {
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    /**
     * Order matters: an open snackbar is closed first; during a sync the user must confirm
     * cancelling; otherwise the screen just closes.
     */
    private void backAction() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            return;
        }

        if (NetworkUtils.syncStatus.equals("sync")) {
            mCustomDialog = new CustomDialog(RestoreSyncGDrive.this,
                    getString(R.string.backup_67),
                    getString(R.string.backup_68),
                    getString(R.string.backup_69),
                    getString(R.string.backup_70),
                    cancelClickListener,
                    dismissClickListener);
            mCustomDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Shuts down a running restore task, if there is one, then shows a toast and finishes the
     * activity after 600 ms.
     */
    private View.OnClickListener cancelClickListener = v -> {
        if (restoreGDriveNetwork != null && !restoreGDriveNetwork.isCancelled()) {
            restoreGDriveNetwork.shutDown();
        }

        mCustomDialog.dismiss();
        Utils.showToast(this, getString(R.string.backup_71));
        new Handler().postDelayed(this::finish, 600);
    };

    /**
     * Returns the launching intent with RESULT_OK in every case. Only a non-null key adds a true
     * boolean extra, so callers tell a success from a plain exit by restoreOK.
     */
    private void setResult(String key) {
        Intent intent = getIntent();
        if (key != null) intent.putExtra(key, true);
        setResult(RESULT_OK, intent);
    }
}
