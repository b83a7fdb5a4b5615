/*
 * Restores a backup into app storage, either by copying a POPdiary Data folder tree into the app's
 * external files directory or by copying one picked backup file into PathUtils.DIRECTORY_ROUTE. On
 * Android Q and later the user chooses a folder or a file through the Storage Access Framework
 * pickers; below Q the buttons are hidden and the shared external storage path is scanned at once.
 * Picker results return through onActivityResult, which checks the tree's layout and starts
 * ScopedStorageAsync. That task copies files off the UI thread with DirCopy and, on success, opens
 * RestoreDatabaseDialog, whose outcome decides whether the activity finishes with RESULT_OK.
 */
package com.bridavik.sync;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.lib.CircularLoadingView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.settings.SyncInfoSafDialog;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class RestoreStorage extends BaseActivity {

    private TextView title, folder_button, file_button, more;
    private CircularLoadingView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_restore_stroage);
        initUI();
        backPressedCallback();
    }

    private void initUI() {

        title = findViewById(R.id.restore_title);
        loading = findViewById(R.id.restore_loading);
        folder_button = findViewById(R.id.restore_folder_button);
        file_button = findViewById(R.id.restore_file_button);
        more = findViewById(R.id.restore_more);

        // From Q on, the user must pick the backup through the pickers; older versions need no
        // picker, so the legacy scan starts with no user action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            more.setOnClickListener(v -> new SyncInfoSafDialog(this).show());
            folder_button.setOnClickListener(v -> startSafForDirPermission());
            file_button.setOnClickListener(v -> startSafForFilePermission());
        } else {
            title.setText(titleSpannableText());
            folder_button.setVisibility(View.GONE);
            file_button.setVisibility(View.GONE);
            more.setVisibility(View.GONE);

            startLegacyStorage();
        }
    }

    private void startSafForDirPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
            Intent intent = sm.getPrimaryStorageVolume().createOpenDocumentTreeIntent();

            // Point the picker's initial location at the POPdiary folder
            Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
            // The volume's root tree URI becomes a document URI by swapping "/root/" for
            // "/document/", and appending the percent-encoded ":POPdiary" points the picker at a
            // POPdiary folder on that volume.
            String scheme = uri.toString();

            scheme = scheme.replace("/root/", "/document/");
            scheme += "%3APOPdiary";

            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(scheme));
            // onActivityResult matches request code 9212 and passes the picked tree to
            // startScopedStorage.
            startActivityForResult(intent, 9212);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            Utils.callActivityForResult(this, intent, 9212, R.anim.n_fade_in);
        }
    }

    private void startSafForFilePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Any MIME type is allowed; setFileView filters backups by file name instead.
            intent.setType("*/*");

            Utils.callActivityForResult(this, intent, 9211, R.anim.n_fade_in);
        }
    }

    /**
     * Only logs the picked tree's URI and name and each child's name and size; it copies and
     * changes nothing.
     */
    private void getDirInfo(Uri uri) {

        DocumentFile pickedDir = DocumentFile.fromTreeUri(this, uri);
        Log.e("Dir Info", "Uri: " + pickedDir.getUri() + "\nName: " + pickedDir.getName());

        // List all existing files inside picked directory
        for (DocumentFile file : pickedDir.listFiles()) {
            Log.e("result", "Found file " + file.getName() + " with size " + file.length());
        }
    }

    /**
     * For content URIs the provider's DISPLAY_NAME is read from the first row; if the scheme is
     * not content, the cursor is empty or the column is null, the URI's last path segment is used
     * instead.
     */
    public String getFileName(Uri uri){
        String result = null;
        if (uri.getScheme().equals("content")){
            Cursor cursor = getContentResolver().query(uri,null,null,null,null);
            try {
                if (cursor != null && cursor.moveToFirst())
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            } finally{
                if (cursor != null){
                    cursor.close();
                }
            }
        }
        if (result == null){
            result = uri.getLastPathSegment();
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Cancelled pickers or results without data skip the restore but still reach the
        // lockState2 reset below.
        if (resultCode == Activity.RESULT_OK && result != null) {
            if (requestCode == 9212) {
                Uri treeUri = result.getData();
                if (treeUri != null) {
                    startScopedStorage(treeUri);
                }
            } else if (requestCode == 9211) {
                // Non-null clip data means several files were picked; that case is ignored and
                // only a single picked file is restored.
                if (result.getClipData() == null) {
                    setFileView(result.getData());
                }
            }
        }
        // Reset after every result, whether or not anything was restored.
        Utils.lockState2 = false;
    }

    public void setFileView(Uri uri) {

        try {
            String fileName = getFileName(uri);

            // Only names with the "popdiary.20" prefix count as backups; any other name gets the
            // settings_069 toast and nothing is copied.
            if (fileName.startsWith("popdiary.20")) {
                File targetFile = new File(PathUtils.DIRECTORY_ROUTE, fileName);
                // Comparing canonical paths rejects a provider-supplied name containing separators
                // or ".." that would resolve outside DIRECTORY_ROUTE; "." makes the base
                // canonicalize to the directory itself.
                if (!isInsideDir(new File(PathUtils.DIRECTORY_ROUTE, "."), targetFile)) {
                    throw new IOException("Invalid file name: " + fileName);
                }

                ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");

                FileInputStream fileInputStream = new FileInputStream(pfd.getFileDescriptor());

                FileChannel inChannel = fileInputStream.getChannel();
                FileChannel outChannel = null;
                try {
                    targetFile.createNewFile();
                    // FileOutputStream truncates, so an existing backup with the same name is
                    // overwritten.
                    outChannel = new FileOutputStream(targetFile).getChannel();
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                } catch (IOException e) {
                    // A non-null outChannel means the target was already opened, so the partial
                    // file is removed; the return skips the success toast, but the finally block
                    // still closes everything.
                    if (outChannel != null) targetFile.delete();
                    Utils.showToast(this, getString(R.string.vivi_126));
                    return;
                } finally {
                    try {
                        if (inChannel != null)
                            inChannel.close();
                        if (outChannel != null)
                            outChannel.close();
                        fileInputStream.close();
                        pfd.close();
                    } catch (IOException e) {
                    }
                }

                Utils.showToast(this, getString(R.string.settings_070));
            } else {
                Utils.showToast(this, getString(R.string.settings_069));
            }
        } catch (Exception  e) {
            Utils.showToast(this, getString(R.string.vivi_126));
        }
    }

    private void startLegacyStorage() {

        // Below Q the backup is read straight from POPdiary/Data on shared external storage.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "POPdiary" + File.separator + "Data";
        File file = new File(path);
        boolean enable = false;

        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // A backup is only accepted when Data holds a directory named route with at
                    // least one entry.
                    if ("route".equals(f.getName()) && f.isDirectory()) {
                        File[] routes = f.listFiles();
                        if (routes != null && routes.length > 0) {
                            enable = true;
                            break;
                        }
                    }
                }
            }
        }

        // The task gets the Data folder itself, so its children, including route, land directly in
        // the app's external files directory.
        if (enable) new ScopedStorageAsync(file).execute();
        else Utils.showToast(this, getString(R.string.settings_055));

    }

    private void startScopedStorage(Uri treeUri) {

        // Three rejections give distinct toasts: no tree (settings_054), a folder not named
        // exactly POPdiary (settings_052), or no non-empty Data/route (settings_055).
        boolean enable = false;
        DocumentFile df = DocumentFile.fromTreeUri(this, treeUri);

        if (df != null) {
            if ("POPdiary".equals(df.getName())) {
                for (DocumentFile file : df.listFiles()) {
                    if ("Data".equals(file.getName())) {
                        for (DocumentFile f : file.listFiles()) {
                            if ("route".equals(f.getName()) && f.listFiles().length > 0) {
                                enable = true;
                                // The break leaves only the inner loop; the outer loop continues,
                                // but enable stays true once set.
                                break;
                            }
                        }
                    }
                }
                // As in the legacy path, the copy starts at Data, so its route folder lands where
                // the restore list looks.
                if (enable) new ScopedStorageAsync(treeUri).execute();
                else Utils.showToast(this, getString(R.string.settings_055));
            } else {
                Utils.showToast(this, getString(R.string.settings_052));
            }
        } else {
            Utils.showToast(this, getString(R.string.settings_054));
        }
    }

    /* File directory copy */
    public static boolean DirCopy(File dir, File target) {
        String file;
        for (File f : dir.listFiles()) {
            file = f.getName();
            File newFile = new File(target.getAbsolutePath() + File.separator + file);

            if (!f.isDirectory()) {
                FileChannel inChannel = null, outChannel = null;
                FileInputStream fileInputStream = null;
                FileOutputStream fileOutputStream = null;

                try {
                    fileInputStream = new FileInputStream(f);
                    fileOutputStream = new FileOutputStream(newFile);
                    inChannel = fileInputStream.getChannel();
                    outChannel = fileOutputStream.getChannel();
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                } catch (Exception e) {
                    return false;
                } finally {
                    try {
                        if (inChannel != null) inChannel.close();
                        if (outChannel != null) outChannel.close();
                        if (fileInputStream != null) fileInputStream.close();
                        if (fileOutputStream != null) fileOutputStream.close();
                    } catch (IOException ignored) {}
                }
            } else {
                // The mkdir result is ignored, so an existing subdirectory is reused and its files
                // are overwritten.
                newFile.mkdir();
                if (!DirCopy(f, newFile)) return false;
            }
        }
        return true;
    }

    /**
     * Same recursion as the File version, but children are read through the content resolver, and
     * each name from the provider is checked to stay inside target before anything is written.
     */
    public boolean DirCopy(DocumentFile dir, File target) {
        String file;
        for (DocumentFile df : dir.listFiles()) {
            file = df.getName();
            File newFile = new File(target.getAbsolutePath() + File.separator + file);
            if (!isInsideDir(target, newFile)) {
                // A child name that would resolve outside target aborts the whole copy with false.
                return false;
            }

            if (!df.isDirectory()) {
                FileChannel inChannel = null, outChannel = null;
                FileInputStream fileInputStream;
                FileOutputStream fileOutputStream;
                ParcelFileDescriptor pfd = null;

                try {
                    pfd = getContentResolver().openFileDescriptor(df.getUri(), "r");

                    fileInputStream = new FileInputStream(pfd.getFileDescriptor());
                    fileOutputStream = new FileOutputStream(newFile);

                    inChannel = fileInputStream.getChannel();
                    outChannel = fileOutputStream.getChannel();
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                } catch (Exception e) {
                    return false;
                } finally {
                    try {
                        if (inChannel != null) inChannel.close();
                        if (outChannel != null) outChannel.close();
                        if (pfd != null) pfd.close();
                    } catch (IOException e) {
                    }
                }
            } else {
                newFile.mkdir();
                if (!DirCopy(df, newFile)) return false;
            }
        }
        return true;
    }

    /**
     * The separator is appended so that a sibling like /a/bc is not counted inside /a/b; the base
     * path itself is also not inside, and any canonicalization error counts as outside.
     */
    private static boolean isInsideDir(File base, File f) {
        try {
            String b = base.getCanonicalPath();
            String p = f.getCanonicalPath();
            return p.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private SpannableString titleSpannableText() {
        String s = getString(R.string.settings_053);
        String s2 = getString(R.string.scoped_018);
        String s3 = s + "\n\n" + s2;

        SpannableString ss = new SpannableString(s3);
        int p = s3.indexOf(s2);
        // The second message is drawn at 0.8 times the size, starting where indexOf finds it and
        // ending at the end of the text.
        ss.setSpan(new RelativeSizeSpan(0.8f), p, ss.length(), 0);

        return ss;
    }

    private void backPressedCallback() {
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    private void backAction() {

        // Back only finishes the activity; no result is set, so the caller sees a cancelled
        // result.
        finish();

    }

    /**
     * Exactly one of uri or root is set by the constructor used, and doInBackground checks uri for
     * null to choose the scoped or legacy copy.
     */
    public class ScopedStorageAsync extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        Uri uri;
        File root;

        protected ScopedStorageAsync(Uri uri) {
            this.uri = uri;
        }

        protected ScopedStorageAsync(File root) {
            this.root = root;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the copy: it hides the picker controls so no second
            // restore starts, and shows the spinner.
            title.setText(titleSpannableText());
            more.setVisibility(View.GONE);
            folder_button.setVisibility(View.GONE);
            file_button.setVisibility(View.GONE);

            loading.setVisibility(View.VISIBLE);
            loading.startAnim();
        }

        @Override
        protected Boolean doInBackground(Void p) {

            // getExternalFilesDir can return null when storage is unavailable; the task then
            // reports failure.
            File targetDir = getExternalFilesDir(null);
            if (targetDir != null) {
                if (uri == null) {
                    return DirCopy(root, targetDir);
                } else {
                    DocumentFile docFile = DocumentFile.fromTreeUri(RestoreStorage.this, uri);
                    if (docFile != null) {
                        // Copying starts at the tree's Data child, so route ends up at the top of
                        // the app's external files directory, as in the legacy path.
                        return DirCopy(docFile.findFile("Data"), targetDir);
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loading.stopAnim();
            loading.setVisibility(View.GONE);

            // After a successful copy the database dialog decides the final state: a restore sets
            // RESULT_OK with the launching intent and finishes, otherwise the title shows the
            // failure in red.
            if (result) {
                RestoreDatabaseDialog database = new RestoreDatabaseDialog(RestoreStorage.this);
                database.setOnDismissListener(dialog -> {
                    if (database.isRestore()) {
                        title.setText(getString(R.string.backup_51));

                        Intent intent = getIntent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        title.setText(getString(R.string.drive_036));

                        int color = ContextCompat.getColor(RestoreStorage.this, R.color.date_red);
                        title.setTextColor(color);
                    }
                });
                database.show();
            } else {
                // On a failed picker-based copy the buttons return so the user can pick again; the
                // legacy path has no buttons, so only the red failure title is shown.
                if (uri != null) {
                    title.setText(getString(R.string.settings_050));
                    more.setVisibility(View.VISIBLE);
                    folder_button.setVisibility(View.VISIBLE);
                    file_button.setVisibility(View.VISIBLE);

                    Utils.showToast(RestoreStorage.this, getString(R.string.drive_036));
                } else {
                    title.setText(getString(R.string.drive_036));

                    int color = ContextCompat.getColor(RestoreStorage.this, R.color.date_red);
                    title.setTextColor(color);
                }
            }
        }
    }
}
