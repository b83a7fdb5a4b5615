/*
 * Downloads diary media from a Google Drive folder tree into local app directories and reports
 * progress to whichever screen started it. launchSyncDiaryGDrive checks that Google Play services
 * is installed, builds a Drive client from the account name saved in preferences, checks the
 * allowed network type and then runs the inner background task. The task finds a fixed top-level
 * folder, its "Data" child and a per-type subfolder. Photo mode fetches every database image
 * missing locally, while audio, video and file modes fetch one named file into the download
 * directory. The shared errorCode field and the static NetworkUtils.syncStatus flag link the
 * helpers, the task and the error display.
 */
package com.bridavik.sync;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bridavik.audio.AudioListActivity;
import com.bridavik.dialog.CustomDialog;
import com.bridavik.diary.TagNAddActivity;
import com.bridavik.file.FileListActivity;
import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.lib.audiorecorder.AudioPlayback;
import com.bridavik.photo.PhotoFullScreenActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DownloadGDrive {

    /**
     * Set by the folder lookups and the task as a failure marker and reset to 0 in onPreExecute.
     * ShowErrorMessage reads it, and only 11 adds a toast; 11 is set when a folder title matches
     * more than one folder.
     */
    private int errorCode;
    /**
     * Handler for the install dialog built in installPlayService. It opens the store listing for
     * Google Play services, restricted to the store app's package. If no activity can take the
     * intent it shows a toast, and it always dismisses the dialog afterwards.
     */
    private final View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                in.setPackage("com.android.vending");
                activity.startActivity(in);
            } catch (ActivityNotFoundException e) {
                showToast(activity.getString(R.string.sync_32));
            }
            mCustomDialog.dismiss();
        }
    };
    /**
     * Closes the install dialog without opening the store.
     */
    private final View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
        }
    };
    /**
     * Asks a task that exists and is not cancelled to shut down, then closes the dialog and shows
     * a toast.
     */
    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (downloadGDriveNetwork != null && !downloadGDriveNetwork.isCancelled())
                downloadGDriveNetwork.shutDown();
            mCustomDialog.dismiss();
            Utils.showToast(activity, activity.getString(R.string.backup_71));
        }
    };
    /**
     * The host screen; its concrete type decides which progress callback onProgressUpdate uses.
     */
    Activity activity;
    /**
     * Set only by the audio constructor; onProgressUpdate uses it when the host is an
     * AudioListActivity.
     */
    AudioPlayback audioPlayback;
    /**
     * One of the type codes listed in doInBackground, or -1 until a constructor sets it. Any other
     * value makes doInBackground return false.
     */
    private int fileType = -1;
    /**
     * mService and mAccountName stay null until initService finds a saved account.
     * launchSyncDiaryGDrive uses their null state to decide whether setup must run first.
     */
    private Drive mService = null;
    private String mAccountName = null;
    private TextView fileSize, download;
    /**
     * Used only in photo mode. totalDrive is the number of images known to the database, and
     * downloadedCount is how many exist locally or have been fetched. Together they give the
     * progress percentage and the success test.
     */
    private int downloadedCount;
    private int totalDrive;
    private DownloadGDriveNetwork downloadGDriveNetwork;
    private String fileName = "";
    /**
     * Set when a user-recoverable auth error launches the consent screen.
     */
    private boolean authoException = false;
    private CustomDialog mCustomDialog;
    private Snackbar snackbar;

    /**
     * Constructor for screens with both a size label and a download label; fileSize is passed on
     * to FileListActivity's progress callback.
     */
    public DownloadGDrive(Activity activity, TextView fileSize, TextView download, String fileName, int pType) {
        this.activity = activity;
        this.fileSize = fileSize;
        this.download = download;
        this.fileName = fileName;
        this.fileType = pType;
    }

    /**
     * Constructor without a size label; when the host is PhotoFullScreenActivity the download
     * label gets a dark background.
     */
    public DownloadGDrive(Activity activity, TextView download, String fileName, int pType) {
        this.activity = activity;
        this.download = download;
        this.fileName = fileName;
        this.fileType = pType;
        if (activity instanceof PhotoFullScreenActivity) {
            download.setBackgroundResource(R.drawable.rounded_download_dark);
        }
    }

    /**
     * Audio constructor: the download label is taken from the playback object, which also receives
     * progress updates.
     */
    public DownloadGDrive(Activity activity, AudioPlayback audioPlayback, String fileName, int pType) {
        this.activity = activity;
        this.audioPlayback = audioPlayback;
        this.download = audioPlayback.getDownloadText();
        this.fileName = fileName;
        this.fileType = pType;
    }

    /**
     * Entry point. While no client exists, it either offers to install Google Play services or
     * builds the client, and building continues straight into syncDiaryGDrive. Once a client
     * exists, calls go directly to the network check.
     */
    public void launchSyncDiaryGDrive() {

        if (mService == null || mAccountName == null) {
            if (!isInstalledGooglePlayService())
                installPlayService(activity);
            else
                initService();
        } else syncDiaryGDrive();

    }

    /**
     * Starts the background task only on an allowed connection; otherwise it shows a snackbar
     * whose message depends on whether mobile data is allowed. Each call creates a new task
     * object, replacing the reference that isRunning and the cancel handler use.
     */
    private void syncDiaryGDrive() {
        boolean isNetworkConnected;
        String noticeMsg;
        // The preference defaults to false, so Wi-Fi only unless the user enabled data use.
        boolean isUseData = Utils.pref.getBoolean("SYNCUSEDATA", false);
        int conn = NetworkUtils.getConnectivityStatus(activity);
        if (isUseData) {
            noticeMsg = activity.getString(R.string.sync_15);
            // Mobile data counts as connected only when the SYNCUSEDATA preference is on. By
            // default only Wi-Fi is allowed.
            isNetworkConnected = conn == NetworkUtils.TYPE_WIFI || conn == NetworkUtils.TYPE_MOBILE;
        } else {
            noticeMsg = activity.getString(R.string.sync_10);
            isNetworkConnected = conn == NetworkUtils.TYPE_WIFI;
        }
        if (isNetworkConnected) {
            downloadGDriveNetwork = new DownloadGDriveNetwork();
            downloadGDriveNetwork.execute();
        } else {
            Utils.ShowSnackBar(activity, noticeMsg);
        }
    }

    /**
     * Reads the saved account name. Without one it shows a dialog and stops, leaving mService null
     * so the next launch tries again. With one it binds the credential to that account, then
     * builds the client and proceeds to syncDiaryGDrive.
     */
    private void initService() {
        // Only the Drive file scope is requested, which limits access to files the app created or
        // opened.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(activity, Collections.singletonList(DriveScopes.DRIVE_FILE));
        mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);
        if (mAccountName == null) {
            CustomDialog cd = new CustomDialog(activity, activity.getString(R.string.deco_064), activity.getString(R.string.deco_065), activity.getString(R.string.dialog_03));
            cd.show();
        } else {
            credential.setSelectedAccountName(mAccountName);
            mService = getDriveService(credential);
            syncDiaryGDrive();
        }
    }

    /**
     * Builds the Drive client with the Android-compatible HTTP transport, Gson for JSON and the
     * OAuth credential. The root URL is the library default passed through ApiRoot.of.
     */
    private Drive getDriveService(GoogleAccountCredential credential) {
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setRootUrl(com.bridavik.server.ApiRoot.of(Drive.DEFAULT_ROOT_URL)).build();
    }

    /**
     * Replaces the download label text with a failure message; of all error codes, only 11 also
     * shows a toast.
     */
    private void ShowErrorMessage() {
        if (errorCode == 11) showToast(activity.getString(R.string.intro_21));
        download.setText(activity.getString(R.string.ss_029));
    }

    /**
     * The exception carries an intent that lets the user grant access. It is started for a result
     * under request code 9228, so the answer arrives in the host activity's result handling.
     */
    private void catchUserRecoverableAuthIOException(UserRecoverableAuthIOException e) {
        authoException = true;
        Intent i = e.getIntent();
        Utils.callActivityForResult(activity, i, 9228, 0);
    }

    /**
     * Both catch helpers are called from doInBackground on the worker thread, which is why they go
     * through showToast rather than a direct toast.
     */
    public void catchSecurityIOException(IOException e) {
        showToast(activity.getString(R.string.backup_53));
    }

    public void catchSecurityException(Exception e) {
        showToast(activity.getString(R.string.sync_52));
    }

    /**
     * Lists every non-trashed folder with the fixed top-level title, following page tokens until
     * none or an empty one comes back. Exactly one match is returned. More than one sets errorCode
     * 11 and zero sets 10, and both cases return null, so callers treat ambiguity and absence
     * alike. On a listing error the page token is cleared and the exception rethrown.
     */
    public File _isParentExists() throws IOException, IllegalArgumentException, SecurityException {
        List<File> result = new ArrayList<>();
        Drive.Files.List listParent = mService.files().list().setQ("mimeType = 'application/vnd.google-apps.folder' and title = 'POPdiary' and trashed = false");
        do {
            try {
                FileList files = listParent.execute();
                result.addAll(files.getItems());
                listParent.setPageToken(files.getNextPageToken());
            } catch (UserRecoverableAuthIOException e) {
                listParent.setPageToken(null);
                throw e;
            } catch (IOException e) {
                listParent.setPageToken(null);
                throw e;
            }
        } while (listParent.getPageToken() != null && listParent.getPageToken().length() > 0);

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
     * Same match rules and error codes as _isParentExists, limited to direct children of parent. A
     * null parent returns null without touching errorCode, so the code set by the failed parent
     * lookup stays for ShowErrorMessage.
     */
    public File _isFolderExists(String name, File parent) throws IOException, IllegalArgumentException, SecurityException {
        if (parent != null) {
            List<File> result = new ArrayList<>();
            Drive.Files.List listFolder = mService.files().list().setQ("mimeType = 'application/vnd.google-apps.folder' and title = '" + name + "' and '" + parent.getId() + "' in parents and trashed = false");
            do {
                try {
                    FileList files = listFolder.execute();
                    result.addAll(files.getItems());
                    listFolder.setPageToken(files.getNextPageToken());
                } catch (UserRecoverableAuthIOException e) {
                    listFolder.setPageToken(null);
                    throw e;
                } catch (IOException e) {
                    listFolder.setPageToken(null);
                    throw e;
                }
            } while (listFolder.getPageToken() != null && listFolder.getPageToken().length() > 0);

            if (result.size() == 1) {
                return result.get(0);
            } else if (result.size() > 1) {
                errorCode = 11;
                return null;
            } else {
                errorCode = 10;
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Walks the tree depth-first and deletes each regular file. Directories are recursed into but
     * not deleted themselves, so the folder structure remains.
     */
    public void removeDirectory(java.io.File aPath) {
        if (aPath.isDirectory()) {
            for (java.io.File file : aPath.listFiles())
                removeDirectory(file);
        } else {
            aPath.delete();
        }
    }

    /**
     * Tries a rename first; File.renameTo can fail, for example across storage volumes. In that
     * case it copies the tree and then deletes the source files. It returns false when the source
     * does not exist or the copy fails. onPostExecute uses it to move the whole download directory
     * into the type's directory.
     */
    private boolean MoveFile(java.io.File l_aPath, java.io.File l_aNewPath) {
        if (l_aPath.exists()) {
            if (l_aPath.renameTo(l_aNewPath)) {
                removeDirectory(l_aPath);
                return true;
            } else {
                if (DirCopy(l_aPath, l_aNewPath)) {
                    removeDirectory(l_aPath);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies each entry into the target, creating subdirectories and recursing, and copies file
     * bytes in 4096-byte blocks. Any read, write or close error returns false at once, and files
     * already copied are left in place.
     */
    public boolean DirCopy(java.io.File l_aSource, java.io.File l_aNewPath) {
        for (java.io.File aFile : l_aSource.listFiles()) {
            java.io.File aTarget = new java.io.File(l_aNewPath.getAbsolutePath() + java.io.File.separator + aFile.getName());
            if (aFile.isDirectory()) {
                aTarget.mkdir();
                if (!DirCopy(aFile, aTarget)) return false;
            } else {
                FileInputStream fi = null;
                FileOutputStream fo = null;
                try {
                    int l_nReadCnt;
                    fi = new FileInputStream(aFile);
                    fo = new FileOutputStream(aTarget);
                    byte[] l_aBuf = new byte[1024 * 4];
                    while ((l_nReadCnt = fi.read(l_aBuf)) != -1) {
                        fo.write(l_aBuf, 0, l_nReadCnt);
                    }
                } catch (Exception e) {
                    return false;
                } finally {
                    try {
                        if (fi != null) fi.close();
                        if (fo != null) fo.close();
                    } catch (IOException ex) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Detects Google Play services by asking the package manager for its package;
     * NameNotFoundException leaves the result false.
     */
    private boolean isInstalledGooglePlayService() {
        boolean isInstalled = false;
        PackageManager packageManager = activity.getPackageManager();
        try {
            packageManager.getApplicationInfo("com.google.android.gms", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return isInstalled;
    }

    /**
     * Shows a two-button dialog whose listeners either dismiss it or open the store. It is kept in
     * mCustomDialog because those listeners dismiss it through that field.
     */
    private void installPlayService(Context context) {
        mCustomDialog = new CustomDialog(activity, activity.getString(R.string.sync_30), activity.getString(R.string.sync_31), activity.getString(R.string.dialog_01)
                , activity.getString(R.string.dialog_08), dismissClickListener, installClickListener);
        mCustomDialog.show();
    }

    /**
     * Posts to the UI thread, so it can be called from doInBackground.
     */
    public void showToast(final String message) {
        activity.runOnUiThread(() -> Utils.showToast(activity, message));
    }

    /**
     * Shows a long snackbar on the window content view. Its action opens the same store listing as
     * installClickListener, and Utils.SnackBarStyle styles it before it is shown.
     */
    private void ShowSnackbar03(String msg, String btnCaption) {
        snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                .setAction(btnCaption, v -> {
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        in.setPackage("com.android.vending");
                        activity.startActivity(in);
                    } catch (ActivityNotFoundException e) {
                        showToast(activity.getString(R.string.sync_32));
                    }
                });
        Utils.SnackBarStyle(activity, snackbar);
        snackbar.show();
    }

    /**
     * True once a task has been created, until it is cancelled. The reference is not cleared here,
     * so a task that finished without being cancelled still counts.
     */
    public boolean isRunning() {
        return downloadGDriveNetwork != null && !downloadGDriveNetwork.isCancelled();
    }

    /**
     * Closes the stream and disconnects the response in separate try blocks, so a failed close
     * still lets the disconnect run. resp must be non-null.
     */
    private void closeResponse(InputStream in, HttpResponse resp) {
        try {
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
        try {
            resp.disconnect();
        } catch (IOException ignored) {
        }
    }

    /**
     * Runs the download: onPreExecute and onPostExecute update the UI and shared state, and
     * doInBackground makes all the Drive calls. The result is true only when the requested content
     * fully arrived.
     */
    private class DownloadGDriveNetwork extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        /**
         * Marks the download as active. It adds fileName to Utils.downloadList (removed again in
         * onPostExecute) and sets the shared flag to "sync" so the loop checks in doInBackground
         * pass. It also resets errorCode so a code from an earlier run is not shown.
         */
        @Override
        protected void onPreExecute() {
            // Create the download directory
            PathUtils.createDirectory(PathUtils.DIRECTORY_DOWNLOAD);
            download.setText(activity.getString(R.string.ss_020));
            download.setVisibility(View.VISIBLE);
            Utils.downloadList.add(fileName);
            NetworkUtils.syncStatus = "sync";
            errorCode = 0;
        }

        @Override
        protected Boolean doInBackground(Void params) {
            HttpResponse resp = null;
            boolean result = false;
            if (mService != null) {
                try {
                    File aParent = _isParentExists();

                    final File aFolder = _isFolderExists("Data", aParent);
                    if (aFolder == null) return result;
                    // file types: 9991 photo, 9992 audio, 9993 video, 9994 file
                    if (fileType == 9991) {
                        File aSubFolder;
                        String _fileType = "photo";
                        aSubFolder = _isFolderExists(_fileType, aFolder);
                        if (aSubFolder == null) return result;

                        // Photo mode works from the database list of image names. Names already in
                        // the photo directory are dropped and counted as done. Example: 10
                        // database images with 7 local files leaves 3 to fetch and starts
                        // downloadedCount at 7. If nothing is left to fetch, it returns false.
                        ArrayList<String> allImageList = Utils.db.getAllImageList();
                        if (allImageList.isEmpty()) return result;
                        java.io.File fileDir = new java.io.File(PathUtils.DIRECTORY_PHOTO);
                        // Matching is by exact file name only, so any local file with the same
                        // name counts as already downloaded.
                        List<String> localList = new ArrayList<>(Arrays.asList(fileDir.list()));
                        totalDrive = allImageList.size();
                        downloadedCount = 0;
                        if (!localList.isEmpty()) {
                            allImageList.removeAll(localList);
                            downloadedCount = totalDrive - allImageList.size();
                        }
                        if (allImageList.isEmpty()) return result;
                        // Before each image, cancellation sets errorCode 1 and a changed shared
                        // flag sets errorCode 15. Both reset the flag to "ready" and stop with
                        // false, so other code can halt the batch by changing
                        // NetworkUtils.syncStatus.
                        for (int i = 0; i < allImageList.size(); i++) {
                            if (isCancelled()) {
                                NetworkUtils.syncStatus = "ready";
                                errorCode = 1;
                                return result;
                            }
                            if (!NetworkUtils.syncStatus.equals("sync")) {
                                NetworkUtils.syncStatus = "ready";
                                errorCode = 15;
                                return result;
                            }
                            // Escapes single quotes so the title stays inside the quoted query
                            // literal; for example Tom's.jpg becomes Tom\'s.jpg.
                            String fname = allImageList.get(i).replace("'", "\\'");
                            Drive.Files.List retrieve = mService.files().list().setQ("title = '" + fname + "' and '" + aSubFolder.getId() + "' in parents and trashed = false");
                            do {
                                try {
                                    FileList files = retrieve.execute();
                                    if (!files.getItems().isEmpty()) {
                                        // Only the first match is used. A metadata fetch supplies
                                        // its download URL, which is then read with a plain
                                        // authorized GET through the client's request factory.
                                        File aFile = files.getItems().get(0);
                                        // 다운로드 링크 구하기
                                        com.google.api.services.drive.model.File file = mService.files().get(aFile.getId()).execute();
                                        // Written straight into the photo directory under the
                                        // Drive title, so onPostExecute has nothing to move for
                                        // photos.
                                        java.io.File _dir = new java.io.File(PathUtils.DIRECTORY_PHOTO + aFile.getTitle());
                                        resp = mService.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute();
                                        InputStream in = resp.getContent(); // content stream of the http response
                                        try {
                                            FileOutputStream out = new FileOutputStream(_dir) {
                                                public void write(byte[] buff, int offset, int len) throws IOException {
                                                    super.write(buff, offset, len);
                                                }
                                            };
                                            // Copies in 1024-byte blocks. After a full copy the
                                            // count rises and progress is published. For example,
                                            // with 10 in total and the count at 8, the next
                                            // success publishes 9 * 100 / 10 = 90. The break
                                            // leaves the paging loop after the finally blocks
                                            // close the stream and the response.
                                            byte[] buff = new byte[1024];
                                            int size;
                                            try {
                                                // Copy the response into the local file
                                                while ((size = in.read(buff)) > 0) {
                                                    out.write(buff, 0, size);
                                                }
                                                out.close();
                                                downloadedCount++;
                                                publishProgress(downloadedCount * 100 / totalDrive);
                                                break;
                                            } catch (Exception ignored) {
                                            } finally {
                                                out.close();
                                            }
                                        } catch (Exception ignored) {
                                        } finally {
                                            closeResponse(in, resp);
                                        }
                                        // Reached only when the copy did not complete, since
                                        // success breaks out first. The partial file is deleted
                                        // and paging moves on.
                                        if (_dir.exists()) _dir.delete();
                                    }
                                    // When this page had no match the next page is tried. A
                                    // listing error returns false for the whole batch.
                                    retrieve.setPageToken(files.getNextPageToken());
                                } catch (IOException e) {
                                    retrieve.setPageToken(null);
                                    return result;
                                }
                            } while (retrieve.getPageToken() != null && retrieve.getPageToken().length() > 0);
                        }
                        // True only when every database image ended up counted, so one image
                        // missing on Drive or failing to copy makes the result false. resp holds
                        // only the last response made.
                        result = downloadedCount == totalDrive;
                        if (resp != null) {
                            try {
                                resp.disconnect();
                            } catch (IOException ignored) {
                            }
                        }
                    } else {
                        File aSubFolder;
                        // Non-photo modes pick the subfolder named after the type; an unknown type
                        // code returns false.
                        if (fileType == 9992) {
                            aSubFolder = _isFolderExists("audio", aFolder);
                            if (aSubFolder == null) return result;
                        } else if (fileType == 9993) {
                            aSubFolder = _isFolderExists("video", aFolder);
                            if (aSubFolder == null) return result;
                        } else if (fileType == 9994) {
                            aSubFolder = _isFolderExists("file", aFolder);
                            if (aSubFolder == null) return result;
                        } else {
                            return result;
                        }

                        // Checked once here, because these modes fetch a single file.
                        if (isCancelled()) {
                            NetworkUtils.syncStatus = "ready";
                            errorCode = 1;
                            return result;
                        }
                        if (!NetworkUtils.syncStatus.equals("sync")) {
                            NetworkUtils.syncStatus = "ready";
                            errorCode = 15;
                            return result;
                        }
                        // Publishes 0 so the host shows the download as started before the first
                        // chunk arrives.
                        publishProgress(0);

                        // Queries by the escaped fileName and writes the first match into the
                        // download directory through MediaHttpDownloader. With direct download
                        // off, the file arrives in chunks of 1024 * 512 = 524,288 bytes, and
                        // CustomProgressListener is called after each chunk. Success returns true.
                        // Any failure deletes the partial file and returns false without looking
                        // at further pages.
                        if (fileType == 9992) {
                            String s = fileName.replace("'", "\\'");
                            Drive.Files.List retrieve = mService.files().list().setQ("title = '" + s + "' and '" + aSubFolder.getId() + "' in parents and trashed = false");
                            do {
                                try {
                                    FileList files = retrieve.execute();
                                    if (!files.getItems().isEmpty()) {
                                        File aFile = files.getItems().get(0);
                                        java.io.File _dir = new java.io.File(PathUtils.DIRECTORY_DOWNLOAD + aFile.getTitle());
                                        try (FileOutputStream out = new FileOutputStream(_dir)) {
                                            Drive.Files.Get dget = mService.files().get(aFile.getId());
                                            MediaHttpDownloader dwn = dget.getMediaHttpDownloader();
                                            dwn.setDirectDownloadEnabled(false);
                                            dwn.setChunkSize(1024 * 512);
                                            dwn.setProgressListener(new CustomProgressListener());
                                            dget.executeMediaAndDownloadTo(out);
                                            out.close();
                                            return true;
                                        } catch (Exception ignored) {
                                        }
                                        if (_dir.exists()) _dir.delete();
                                        return result;
                                    }
                                    retrieve.setPageToken(files.getNextPageToken());
                                } catch (IOException e) {
                                    retrieve.setPageToken(null);
                                    return result;
                                }
                            } while (retrieve.getPageToken() != null && retrieve.getPageToken().length() > 0);
                        }
                        // Same steps as the audio block, against the video subfolder chosen above.
                        if (fileType == 9993) {
                            String s = fileName.replace("'", "\\'");
                            Drive.Files.List retrieve = mService.files().list().setQ("title = '" + s + "' and '" + aSubFolder.getId() + "' in parents and trashed = false");
                            do {
                                try {
                                    FileList files = retrieve.execute();
                                    if (!files.getItems().isEmpty()) {
                                        File aFile = files.getItems().get(0);
                                        java.io.File _dir = new java.io.File(PathUtils.DIRECTORY_DOWNLOAD + aFile.getTitle());
                                        try (FileOutputStream out = new FileOutputStream(_dir)) {
                                            Drive.Files.Get dget = mService.files().get(aFile.getId());
                                            MediaHttpDownloader dwn = dget.getMediaHttpDownloader();
                                            dwn.setDirectDownloadEnabled(false);
                                            dwn.setChunkSize(1024 * 512);
                                            dwn.setProgressListener(new CustomProgressListener());
                                            dget.executeMediaAndDownloadTo(out);
                                            out.close();
                                            return true;
                                        } catch (Exception ignored) {
                                        }
                                        if (_dir.exists()) _dir.delete();
                                        return result;
                                    }
                                    retrieve.setPageToken(files.getNextPageToken());
                                } catch (IOException e) {
                                    retrieve.setPageToken(null);
                                    return result;
                                }
                            } while (retrieve.getPageToken() != null && retrieve.getPageToken().length() > 0);
                        }
                        // Same steps again, against the file subfolder.
                        if (fileType == 9994) {
                            String s = fileName.replace("'", "\\'");
                            Drive.Files.List retrieve = mService.files().list().setQ("title = '" + s + "' and '" + aSubFolder.getId() + "' in parents and trashed = false");
                            do {
                                try {
                                    FileList files = retrieve.execute();
                                    if (!files.getItems().isEmpty()) {
                                        File aFile = files.getItems().get(0);
                                        java.io.File _dir = new java.io.File(PathUtils.DIRECTORY_DOWNLOAD + aFile.getTitle());
                                        try (FileOutputStream out = new FileOutputStream(_dir)) {
                                            Drive.Files.Get dget = mService.files().get(aFile.getId());
                                            MediaHttpDownloader dwn = dget.getMediaHttpDownloader();
                                            dwn.setDirectDownloadEnabled(false);
                                            dwn.setChunkSize(1024 * 512);
                                            dwn.setProgressListener(new CustomProgressListener());
                                            dget.executeMediaAndDownloadTo(out);
                                            out.close();
                                            return true;
                                        } catch (Exception ignored) {
                                        }
                                        if (_dir.exists()) _dir.delete();
                                        return result;
                                    }
                                    retrieve.setPageToken(files.getNextPageToken());
                                } catch (IOException e) {
                                    retrieve.setPageToken(null);
                                    return result;
                                }
                            } while (retrieve.getPageToken() != null && retrieve.getPageToken().length() > 0);
                        }
                    }
                } catch (UserRecoverableAuthIOException e) {
                    // The consent screen is launched and the task ends with false.
                    catchUserRecoverableAuthIOException(e);
                } catch (IOException e) {
                    catchSecurityIOException(e);
                } catch (Exception e) {
                    catchSecurityException(e);
                }
            } else {
                initService();
            }
            return result;
        }

        /**
         * Routes progress to the host screen by its concrete type, skipping a finishing activity;
         * hosts of other types get no update. The value is a 0–100 percentage during download, or
         * 1000 from onPostExecute on success.
         */
        @Override
        protected void onProgressUpdate(Integer progress) {
            if (activity instanceof TagNAddActivity && !activity.isFinishing())
                ((TagNAddActivity) activity).onDownloadUpdate(fileName, progress, fileType);
            else if (activity instanceof PhotoFullScreenActivity && !activity.isFinishing())
                ((PhotoFullScreenActivity) activity).onDownloadUpdate(fileName, progress);
            else if (activity instanceof AudioListActivity && !activity.isFinishing())
                audioPlayback.onUpdateDownload(progress);
            else if (activity instanceof FileListActivity && !activity.isFinishing())
                ((FileListActivity) activity).onDownloadUpdate(fileSize, download, fileName, progress);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Resets the shared flag and removes fileName from the in-progress list whatever the
            // outcome. On success, non-photo downloads are moved from the download directory into
            // the type's directory, and a failed move shows the error message.
            NetworkUtils.syncStatus = "ready";
            Utils.downloadList.remove(fileName);
            if (result) {
                String path = PathUtils.DIRECTORY_DOWNLOAD;
                // Photos were written straight into the photo directory, so for 9991 nothing is
                // moved.
                if (fileType == 9993) path = PathUtils.DIRECTORY_VIDEO;
                else if (fileType == 9992) path = PathUtils.DIRECTORY_AUDIO;
                else if (fileType == 9994) path = PathUtils.DIRECTORY_FILE;
                // 1000 lies above the 0–100 range published during download, so the host can tell
                // completion apart from progress.
                if (fileType == 9991 || MoveFile(new java.io.File(PathUtils.DIRECTORY_DOWNLOAD), new java.io.File(path)))
                    onProgressUpdate(1000);
                else
                    ShowErrorMessage();
            } else {
                // A false result with no client means setup never finished, so initService runs
                // again and may show the account dialog. Otherwise the error label appears, plus a
                // toast when errorCode is 11.
                if (mService != null)
                    ShowErrorMessage();
                else
                    initService();
            }
        }

        /**
         * Turns the downloader's 0.0–1.0 fraction into a rounded percentage, for example 0.374
         * becomes 37. MEDIA_COMPLETE publishes 100, and other states publish nothing.
         */
        class CustomProgressListener implements MediaHttpDownloaderProgressListener {
            @Override
            public void progressChanged(MediaHttpDownloader downloader) {
                switch (downloader.getDownloadState()) {
                    case MEDIA_IN_PROGRESS:
                        int _uploaded = (int) Math.round(downloader.getProgress() * 100);
                        publishProgress(_uploaded);
                        break;
                    case MEDIA_COMPLETE:
                        publishProgress(100);
                        break;
                }
            }
        }
    }
}
