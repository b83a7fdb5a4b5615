/*
 * Restores the app from a zip backup after the user confirms. onCreate checks that backupPath is
 * an existing file with the prefix "popdiary_20" and suffix ".zip", shows its date and a
 * mode-dependent message and wires start and cancel, or else shows a not-found message. Start runs
 * UnZipTask, which extracts every entry into destDir with progress, then calls
 * DbExportRestore.restoreDb() and on success deletes the files under PathUtils.DIRECTORY_DATABASE.
 * The outcome is reported through isDone(), and backAction() refuses to close the dialog while the
 * progress group is visible.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sync.DbExportRestore;
import com.bridavik.utils.DateTimeUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RestoreUnzipDialog extends Dialog implements View.OnClickListener {
    private Context c;
    /**
     * Entries are extracted below this directory; an entry whose resolved path falls outside it is
     * skipped.
     */
    private String backupName, backupPath, destDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/POPdiary/Data/";
    private LinearLayout dia_zip_linear01, dia_zip_linear02, dia_zip_linear03;
    private TextView dia_zip_title, dia_zip_content, dia_zip_text;
    private ProgressBar dia_zip_progressbar;
    private boolean isDone;
    /**
     * 0 and 1 select the confirm text and the success action; other values leave the message unset
     * and add no extra step on success.
     */
    private int mode;

    public RestoreUnzipDialog(Context context, String backupName, String backupPath, int mode) {
        super(context, R.style.Dialog);
        c = context;
        this.backupName = backupName;
        this.backupPath = backupPath;
        this.mode = mode;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_sync_zip_dialog);

        TextView dia_zip_start, dia_zip_done, dia_zip_cancel;

        dia_zip_start = (TextView) findViewById(R.id.dia_zip_start);
        dia_zip_done = (TextView) findViewById(R.id.dia_zip_done);
        dia_zip_cancel = (TextView) findViewById(R.id.dia_zip_cancel);

        dia_zip_linear01 = (LinearLayout) findViewById(R.id.dia_zip_linear01);
        dia_zip_linear02 = (LinearLayout) findViewById(R.id.dia_zip_linear02);
        dia_zip_linear03 = (LinearLayout) findViewById(R.id.dia_zip_linear03);
        dia_zip_title = (TextView) findViewById(R.id.dia_zip_title);
        dia_zip_content = (TextView) findViewById(R.id.dia_zip_content);
        dia_zip_text = (TextView) findViewById(R.id.dia_zip_text);
        dia_zip_progressbar = (ProgressBar) findViewById(R.id.dia_zip_progressbar);

        dia_zip_title.setText(c.getString(R.string.setting_21));

        File zipFile = new File(backupPath);
        boolean isFile = false;

        // Any file that is missing, not a regular file or misnamed shows the not-found state, and
        // the start button gets no listener.
        if (zipFile.exists() && zipFile.isFile()) {
            if (zipFile.getName().startsWith("popdiary_20") && zipFile.getName().endsWith(".zip")) {
                // The date comes from backupName rather than the file: for "popdiary_X_Y.zip"
                // name[0] is "popdiary_X_Y", date becomes {"popdiary", "X", "Y"}, and "XY" is
                // passed to DateTimeUtils.format3.
                String[] name = backupName.split("\\.");
                String[] date = name[0].split("\\_");
                isFile = true;

                String content = String.format(c.getString(R.string.backup_12), DateTimeUtils.format3(c, date[1] + date[2]));
                String content1 = c.getString(R.string.backup_13);
                String content2 = c.getString(R.string.backup_37);
                // Mode 0 shows plain text; mode 1 inserts the backup_13 line between the two and
                // colors it.
                switch (mode) {
                    case 0:
                        dia_zip_content.setText(content + "\n" + content2);
                        break;

                    case 1:
                        dia_zip_content.setText(spannableText(content, content1, content2));
                        break;
                }

                dia_zip_linear01.setVisibility(View.VISIBLE);
                dia_zip_linear03.setVisibility(View.GONE);

                dia_zip_start.setOnClickListener(this);
                dia_zip_cancel.setOnClickListener(this);
            } else {
                notFoundFile();
                isFile = false;
            }
        } else {
            notFoundFile();
            isFile = false;
        }

        if (TextUtils.isEmpty(backupPath) || !isFile)
            notFoundFile();

        dia_zip_done.setOnClickListener(this);
    }

    /**
     * Joins the three strings with newlines and colors from where s2 starts up to where s3 starts,
     * so s2 and the newline after it take the neon pink color.
     */
    private SpannableString spannableText(String s1, String s2, String s3) {
        String str = s1 + "\n" + s2 + "\n" + s3;
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.neon_pink)),
                str.indexOf(s2), str.indexOf(s3), 0);
        return spannableString;
    }

    /**
     * Switches to the message-only group; in this state only the done button has a listener.
     */
    private void notFoundFile() {
        dia_zip_content.setText(c.getString(R.string.backup_15));
        dia_zip_linear01.setVisibility(View.GONE);
        dia_zip_linear03.setVisibility(View.VISIBLE);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dia_zip_start:
                new UnZipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.dia_zip_done:
                dismiss();
                break;

            case R.id.dia_zip_cancel:
                dismiss();
                break;
        }
    }

    private class UnZipTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Holds the value returned by doInBackground; it starts false so any path that skips
         * assignment reports failure.
         */
        boolean unzipResult = false;

        protected void onPreExecute() {
            super.onPreExecute();

            // From here dia_zip_linear02 is visible, which backAction treats as an extraction in
            // progress.
            dia_zip_linear01.setVisibility(View.GONE);
            dia_zip_linear02.setVisibility(View.VISIBLE);
            dia_zip_content.setText(c.getString(R.string.backup_16));
            dia_zip_progressbar.setProgressDrawable(c.getResources().getDrawable(R.drawable.progress_unzip));
            dia_zip_text.setTextColor(ContextCompat.getColor(c, R.color.accent_Black));
        }

        protected Boolean doInBackground(Void[] args0) {
            FileInputStream fis = null;
            ZipInputStream zipIS = null;
            FileOutputStream fos = null;

            File destPath = new File(destDir);
            if (!destPath.exists()) {
                destPath.mkdirs();
            }

            File file = new File(backupPath);
            long currentSize = 0;
            // Progress compares extracted bytes in currentSize with the compressed archive size,
            // so the percentage can exceed 100.
            long totalSize = file.length();

            byte[] buffer = new byte[4096];

            try {
                fis = new FileInputStream(backupPath);
                zipIS = new ZipInputStream(fis);
                ZipEntry zipEntry;

                while ((zipEntry = zipIS.getNextEntry()) != null) {
                    File newFile = new File(destDir + zipEntry.getName());
                    // skip entries that would land outside the destination directory
                    if (!newFile.getCanonicalPath().startsWith(destPath.getCanonicalPath() + File.separator)) {
                        zipIS.closeEntry();
                        continue;
                    }
                    if (zipEntry.isDirectory()) {
                        newFile.mkdirs();
                        zipIS.closeEntry();
                        continue;
                    }
                    // Parent directories are created per file because an archive may list a file
                    // before, or without, an entry for its directory.
                    new File(newFile.getParent()).mkdirs();
                    fos = new FileOutputStream(newFile);

                    int len;
                    while ((len = zipIS.read(buffer)) > 0) {
                        currentSize = currentSize + len;
                        fos.write(buffer, 0, len);
                    }

                    zipIS.closeEntry();
                    fos.close();

                    // Progress is published once per finished file, not during one: 600 bytes
                    // written against a 1,000-byte archive publishes 60.
                    int per = (int) ((currentSize * 100) / totalSize);
                    publishProgress(per);
                }

                // The archive is closed before restoreDb() runs; the finally block then closes
                // whatever an exception left open.
                zipIS.close();
                fis.close();

                // Success needs restoreDb() to return true, and only then are the files under the
                // database directory deleted.
                if (DbExportRestore.restoreDb()) {
                    File root = new File(PathUtils.DIRECTORY_DATABASE);
                    removeDirectory(root);
                    unzipResult = true;
                } else
                    unzipResult = false;

            } catch (IOException e) {
                // A failed read or write on any entry fails the whole restore; files already
                // extracted stay in destDir.
                unzipResult = false;
            } finally {
                PathUtils.closeQuietly(fos);
                PathUtils.closeQuietly(zipIS);
                PathUtils.closeQuietly(fis);
            }
            return unzipResult;
        }

        protected void onProgressUpdate(Integer... progress) {
            // Values above 100 are dropped, so the bar and label keep the last value of 100 or
            // below.
            if (progress[0] <= 100) {
                dia_zip_progressbar.setProgress(progress[0]);
                dia_zip_text.setText(progress[0] + "%");
            }
        }

        protected void onPostExecute(Boolean result) {
            if (result) {
                // On success the restore time is saved, the main activity is refreshed if it is
                // still alive, and mode decides the extra step.
                saveTime();

                POPdiary activity = (POPdiary) POPdiary.POPActivity;
                if (activity != null && !activity.isFinishing())
                    activity.updateRestoreSync();

                switch (mode) {
                    case 0:
                        Utils.savePrefs("isIntro", true);
                        break;

                    case 1:
                        Utils.ShowToast(c, c.getString(R.string.backup_51));
                        break;
                }

                // Set before dismiss() so a caller checking isDone() from a dismiss listener sees
                // the success.
                isDone = true;
                dismiss();
            } else {
                // On failure the progress group is replaced by the done group with an error
                // message, which also lets backAction close the dialog again.
                dia_zip_content.setText(c.getString(R.string.backup_18));
                dia_zip_linear02.setVisibility(View.GONE);
                dia_zip_linear03.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Deletes every file below file depth-first; directories are walked but left in place.
         */
        private void removeDirectory(File file) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File value : files)
                    removeDirectory(value);
            } else
                file.delete();
        }

        private void saveTime() {
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            String strDate = simpleDate.format(new java.util.Date());
            Utils.savePrefs("SAVE_TIME", strDate);
        }
    }

    /**
     * True only after extraction and restoreDb() both succeeded.
     */
    public boolean isDone() {
        return isDone;
    }

    /**
     * While the progress group is visible the back action only shows a toast, so the dialog stays
     * open mid-extraction.
     */
    public void backAction() {
        if (dia_zip_linear02.getVisibility() == View.VISIBLE)
            Utils.ShowToast(c, c.getString(R.string.backup_19));
        else
            dismiss();
    }
}
