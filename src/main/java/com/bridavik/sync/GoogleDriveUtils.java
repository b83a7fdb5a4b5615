/*
 * Connects to Google Drive with the account name stored in preferences and downloads a named photo
 * from the folder chain POPdiary, Data, photo into the local photo directory. initGDrive builds
 * the shared static service once, and the lookup helpers query Drive one folder level at a time.
 * Each helper returns null unless exactly one match is found, and a null parent makes the next
 * lookup return null without a query. GDriveDownload initialises the service before its background
 * step, resolves and caches the photo folder, finds the file by title, checks the local target
 * path and hands it to DownloadManager.
 */
package com.bridavik.sync;

import android.Manifest;
import android.content.Context;

import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.Utils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleDriveUtils {

    /**
     * Stays null until initGDrive succeeds; the lookup helpers dereference it without a check, so
     * callers must confirm it is set first, as doInBackground does.
     */
    public static com.google.api.services.drive.Drive mService;
    /**
     * Cached across tasks: once resolved, the folder chain is not queried again.
     */
    public static File folderPhoto;

    public static void initGDrive(Context context) {
        if (mService == null) {
            // Without GET_ACCOUNTS the service stays null and doInBackground returns false; a
            // later call retries because the null check runs again.
            if (!PermissionUtils.hasPermission(context, Manifest.permission.GET_ACCOUNTS)) {
                // Do nothing
                return;
            }

            final String email = Utils.pref.getString("ACCOUNT_NAME", null);
            if (email != null) {
                GoogleAccountCredential credential =
                        GoogleAccountCredential.usingOAuth2(context, Collections.singletonList(DriveScopes.DRIVE_FILE));
                credential.setSelectedAccountName(email);
                mService = getDriveService(credential);
            }
        }
    }

    private static Drive getDriveService(GoogleAccountCredential credential) {
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = new GsonFactory();

        return new com.google.api.services.drive.Drive.Builder(
                transport, jsonFactory, credential)
                .setRootUrl(com.bridavik.server.ApiRoot.of(com.google.api.services.drive.Drive.DEFAULT_ROOT_URL))
                .build();
    }

    // Returns whether the target path lies within the given base directory
    private static boolean isInsideDirectory(java.io.File base, java.io.File target) throws IOException {
        // Canonical paths resolve ".." segments, so a title such as "../x" lands outside the base
        // and fails the prefix test.
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator keeps a sibling such as /a/photo2 from matching base /a/photo.
        String prefix = basePath.endsWith(java.io.File.separator) ? basePath : basePath + java.io.File.separator;
        return targetPath.startsWith(prefix);
    }

    // Escapes a value for use inside a single-quoted Drive query string
    private static String escapeQuery(String value) {
        // Backslashes are doubled first; otherwise the backslash added before each quote would
        // itself be doubled. Example: it's becomes it\'s.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    public static File _isParentExists() throws IOException, IllegalArgumentException, SecurityException {
        List<File> result = new ArrayList<>();

        Drive.Files.List request = mService.files().list()
                .setQ("mimeType = 'application/vnd.google-apps.folder' and title = 'POPdiary' and trashed = false");

        // Pages are fetched until Drive returns no next-page token, collecting matches from every
        // page.
        do {
            try {
                FileList files = request.execute();

                result.addAll(files.getItems());
                request.setPageToken(files.getNextPageToken());
            } catch (IOException e) {
                // A failed request yields null, the same as "not found", so callers can't tell the
                // two apart.
                request.setPageToken(null);
                return null;
            }
        } while (request.getPageToken() != null &&
                request.getPageToken().length() > 0);

        // Zero matches and several same-titled folders both give null, so duplicates leave the
        // folder unresolvable.
        if (result.size() == 1){
            return result.get(0);
        } else {
            return null;
        }
    }

    public static File _isFolderExists(String name, File parent) throws IOException, IllegalArgumentException, SecurityException {
        // A null parent comes from a failed lookup one level up and is passed straight through.
        if(parent != null) {
            List<File> result = new ArrayList<File>();

            Drive.Files.List request = mService.files().list()
                    .setQ("mimeType = 'application/vnd.google-apps.folder' and title = '" + escapeQuery(name) + "' and '" + parent.getId() + "' in parents and trashed = "+ false);

            do {
                try {
                    FileList files = request.execute();

                    result.addAll(files.getItems());
                    request.setPageToken(files.getNextPageToken());
                } catch (IOException e) {
                    request.setPageToken(null);
                    return null;
                }
            } while (request.getPageToken() != null &&
                    request.getPageToken().length() > 0);

            if (result.size() == 1){
                return result.get(0);
            } else {
                return null;
            }

        } else {
            return null;
        }
    }

    public static class GDriveDownload extends AsyncTaskExecutorService<Void, Integer, Boolean> {
        public String fileName;
        public Context con;

        public GDriveDownload(Context con, String name) {
            this.con = con;
            this.fileName = name;
        }

        @Override
        protected void onPreExecute() {
            initGDrive(con);
        }

        @Override
        protected Boolean doInBackground(Void v) {
            // Both the Drive service and a network connection are needed; either missing gives
            // false at once.
            if(mService == null || !NetworkUtils.isConnectionStatus(con)) {
                return false;
            }

            try {
                Drive.Files.List request;
                File file = null;
                if(folderPhoto == null) {
                    // Resolved innermost call first: if POPdiary is missing, the Data lookup gets
                    // a null parent and returns null, the photo lookup does the same, and the task
                    // returns false.
                    folderPhoto = _isFolderExists("photo", _isFolderExists("Data", _isParentExists()));
                    if(folderPhoto == null) {
                        return false;
                    }
                }

                request = mService.files().list()
                        .setQ("title = '"+ escapeQuery(fileName) +"' and '"+ folderPhoto.getId() +"' in parents and trashed = "+ false);
                do {
                    try {
                        FileList files = request.execute();
                        // The first match on the first non-empty page is used; any other file with
                        // the same title is ignored.
                        if(!files.getItems().isEmpty()) {
                            file = files.getItems().get(0);

                            // Metadata is fetched again by id, and both the local title and the
                            // download URL come from this response.
                            file = mService.files().get(file.getId()).execute();

                            // Paths are joined by concatenation, so DIRECTORY_PHOTO must end with
                            // a separator for the containment check below to pass.
                            java.io.File target = new java.io.File(PathUtils.DIRECTORY_PHOTO+file.getTitle());
                            if (!isInsideDirectory(new java.io.File(PathUtils.DIRECTORY_PHOTO), target)) {
                                return false;
                            }

                            // true is returned once download has run; DownloadManager swallows its
                            // own errors, so this value does not show whether the file was
                            // written.
                            new DownloadManager(file, target).download(mService);
                            return true;
                        }
                        request.setPageToken(files.getNextPageToken());
                    } catch (IOException e) {
                        request.setPageToken(null);
                        return false;
                    }
                } while (request.getPageToken() != null &&
                        request.getPageToken().length() > 0);
            } catch (Exception e) {
                return false;
            }
            // Reached when no page contained a file with the requested title.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }
}
