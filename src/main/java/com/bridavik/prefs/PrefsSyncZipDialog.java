/*
 * Backs up the app's data folder into a timestamped zip file and shows the time of the last
 * successful backup. Pressing start runs ZipTask in the background. It first exports the database,
 * then collects every file under the "database" and "photo" subfolders of inputPath and writes
 * them into the backup directory with percentage progress. After that it deletes the files under
 * the database folder. Three layouts mark the phases: linear01 at the start, linear02 while
 * working (which also blocks the back key) and linear03 for the result. On success the run time is
 * saved to the "backupstate" preferences and isDone() turns true.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.popdiary.R;
import com.bridavik.sync.DbExportRestore;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PrefsSyncZipDialog extends Dialog implements View.OnClickListener{

    private TextView dia_zip_text, dia_zip_title, dia_zip_content;
    private ProgressBar dia_zip_progressbar;
    private LinearLayout dia_zip_linear01, dia_zip_linear02, dia_zip_linear03;
    private Context c;
    private SharedPreferences.Editor editor;
    private SharedPreferences backupstate;
    /**
     * getTime holds the run's "yyyy/MM/dd/HH/mm/ss" stamp, used both for the zip name and for the
     * stored backupdate; zipFileName stays null until the task builds it.
     */
    private String getTime, zipFileName;
    private static final int  BUFFER_SIZE = 2048;
    /**
     * Root folder whose "database" and "photo" subfolders are zipped; zip entry names are made
     * relative to it.
     */
    private String inputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/POPdiary/Data/";
    /**
     * Absolute paths of the files to zip, collected by populateFilesList before the zip is
     * written.
     */
    private List<String> filesListInDir = new ArrayList<>();
    private boolean isDone;


    public PrefsSyncZipDialog(Context context) {

        super(context, R.style.Dialog);

        c = context;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.prefs_sync_zip_dialog);


        if (!isSdCard()) {

            Utils.ShowToast(c, c.getString(R.string.backup_32));

            dismiss();
        }


        TextView start = (TextView) findViewById(R.id.dia_zip_start);
        TextView done = (TextView) findViewById(R.id.dia_zip_done);
        TextView cancel = (TextView) findViewById(R.id.dia_zip_cancel);

        dia_zip_linear01 = (LinearLayout) findViewById(R.id.dia_zip_linear01);
        dia_zip_linear02 = (LinearLayout) findViewById(R.id.dia_zip_linear02);
        dia_zip_linear03 = (LinearLayout) findViewById(R.id.dia_zip_linear03);

        dia_zip_title = (TextView) findViewById(R.id.dia_zip_title);
        dia_zip_content = (TextView) findViewById(R.id.dia_zip_content);
        dia_zip_text = (TextView) findViewById(R.id.dia_zip_text);

        dia_zip_progressbar = (ProgressBar) findViewById(R.id.dia_zip_progressbar);


        String lang = c.getResources().getConfiguration().locale.getLanguage();

        backupstate = c.getSharedPreferences("backupstate", Context.MODE_PRIVATE);
        editor = backupstate.edit();

        // The stored value has six parts, but only the first five are shown: ko/ja receive yyyy,
        // MM, dd, HH, mm, while other languages receive MM, dd, yyyy, " HH", mm.
        if (backupstate.contains("backupdate")) {

            // Stored as yyyy/MM/dd/HH/mm; Korean and Japanese show year first, others month first
            String[] getbackupstate = backupstate.getString("backupdate", "0000/00/00/00/00").split("\\/");

            if (lang.equals("ko") || lang.equals("ja"))
                dia_zip_content.setText(String.format(c.getString(R.string.backup_24), getbackupstate[0], getbackupstate[1], getbackupstate[2], getbackupstate[3], getbackupstate[4]));
            else
                dia_zip_content.setText(String.format(c.getString(R.string.backup_24), getbackupstate[1], getbackupstate[2], getbackupstate[0], " " + getbackupstate[3], getbackupstate[4]));
        }

        else
            dia_zip_content.setText(c.getString(R.string.backup_26));


        dia_zip_title.setText(c.getString(R.string.setting_19));


        start.setOnClickListener(this);
        done.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }




    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.dia_zip_start:

                // The thread-pool executor runs the task in parallel rather than queuing it behind
                // other AsyncTasks on the default serial executor.
                new ZipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                break;


            case R.id.dia_zip_done:

                dismiss();

                break;


            case R.id.dia_zip_cancel:

                dismiss();

                break;
        }
    }






    private boolean isSdCard() {

        // True only for MEDIA_MOUNTED, so read-only or absent storage counts as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }



    @Override
    public void onBackPressed() {

        // Block closing while the backup is in progress
        if (dia_zip_linear02.getVisibility() == View.VISIBLE)
            Utils.ShowToast(c, c.getString(R.string.backup_33));

        else
            dismiss();
    }






    /**
     * Publishes integer percentages and returns whether both the database export and the zip
     * succeeded.
     */
    private class ZipTask extends AsyncTask<Void, Integer, Boolean> {

        boolean zipresult = false;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            dia_zip_linear01.setVisibility(View.GONE);
            // Making linear02 visible is also what onBackPressed checks to refuse closing during
            // the backup.
            dia_zip_linear02.setVisibility(View.VISIBLE);
            dia_zip_content.setText(c.getString(R.string.backup_29));

            dia_zip_progressbar.setProgressDrawable(ContextCompat.getDrawable(c, R.drawable.progress_zip));

            dia_zip_text.setTextColor(ContextCompat.getColor(c, R.color.black_01));
        }



        @Override
        protected Boolean doInBackground(Void... voids) {

            // If the export fails, nothing is zipped and the task reports failure.
            boolean database = DbExportRestore.exportDb();

            if (database) {

                File dir = new File(PathUtils.DIRECTORY_BACKUP);

                if (!dir.exists()) dir.mkdirs();


                // Calls the outer getTime() method and stores the result in the field of the same
                // name; for example "yyyy/MM/dd/HH/mm/ss" becomes "popdiary_yyyyMMdd_HHmmss.zip".
                getTime = getTime();

                String[] strTime = getTime.split("/");

                zipFileName = "popdiary_" + strTime[0] + strTime[1] + strTime[2] + "_" + strTime[3] + strTime[4] + strTime[5] + ".zip";

                String strZipName = PathUtils.DIRECTORY_BACKUP + zipFileName;

                File inputFolder = new File(inputPath);
                File photo = new File(PathUtils.DIRECTORY_PHOTO);
                File database2 = new File(PathUtils.DIRECTORY_DATABASE);

                // The denominator for progress is measured from the photo and database folders,
                // including each subdirectory's own length().
                long photoSize = folderSize(photo);
                long databaseSize = folderSize(database2);


                long bytesTotal = photoSize + databaseSize;
                long bytesCopied = 0;

                byte[] buffer = new byte[BUFFER_SIZE];

                FileOutputStream fos = null;
                FileInputStream in = null;


                try {

                    populateFilesList(inputFolder);

                    fos = new FileOutputStream(strZipName);
                    ZipOutputStream zos = new ZipOutputStream(fos);
                    ZipEntry ze;

                    for (String i : filesListInDir) {

                        // Entry name is the path relative to the data folder
                        ze = new ZipEntry(i.substring(inputFolder.getAbsolutePath().length() + 1, i.length()));

                        zos.putNextEntry(ze);

                        in = new FileInputStream(i);

                        int len;

                        while ((len = in.read(buffer)) > 0) {

                            bytesCopied += len;

                            zos.write(buffer, 0, len);
                        }

                        zos.closeEntry();
                        in.close();

                        // Progress is published once per file, not per buffer; for example, 512
                        // bytes copied out of 2048 gives 25.
                        publishProgress((int) ((bytesCopied * 100) / bytesTotal));
                    }

                    zos.close();
                    fos.close();

                    // Runs only after the zip and its stream are closed, removing the files under
                    // the database folder; on an IOException they stay.
                    removeDirectory(database2);

                    zipresult = true;

                } catch (IOException e) {

                    PathUtils.closeQuietly(in);
                    PathUtils.closeQuietly(fos);

                    zipresult = false;
                }
            }

            else
                zipresult = false;


            return zipresult;
        }




        @Override
        protected void onProgressUpdate(Integer... progress) {

            // Values above 100 are ignored, leaving the bar and label at their last value.
            if(progress[0] <= 100) {

                dia_zip_progressbar.setProgress(progress[0]);
                dia_zip_text.setText(progress[0] + "%");

            }
        }



        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {

                String message = String.format(c.getString(R.string.backup_30), zipFileName);

                dia_zip_content.setText(message);
                dia_zip_linear02.setVisibility(View.GONE);
                dia_zip_linear03.setVisibility(View.VISIBLE);


                // Clearing removes every key in "backupstate", so only backupdate remains, holding
                // this run's stamp.
                editor.clear();
                editor.putString("backupdate", getTime);
                editor.commit();

                isDone = true;
            }

            else {

                dia_zip_content.setText(c.getString(R.string.backup_31));
                dia_zip_linear02.setVisibility(View.GONE);
                dia_zip_linear03.setVisibility(View.VISIBLE);


                // On failure, the exported database file and any partly written zip are removed.
                PathUtils.DeleteFile(PathUtils.DIRECTORY_DATABASE + "popdiarydb");
                PathUtils.DeleteFile(PathUtils.DIRECTORY_BACKUP + zipFileName);
            }
        }




        /**
         * Recursively sums file sizes plus each subdirectory's own length(), and returns 0 for
         * null or for a path that is not a directory.
         */
        private long folderSize(File directory) {

            if (directory == null) return 0;

            if (!directory.isDirectory()) return 0;


            long length = 0;

            for (File file : directory.listFiles()) {

                if (file.isFile())
                    length += file.length();

                else if (file.isDirectory()) {

                    length += file.length();
                    length += folderSize(file);
                }
            }

            return length;
        }




        /**
         * Only top-level subfolders named "database" or "photo" (any case) are descended into;
         * files lying directly in the root are skipped.
         */
        private void populateFilesList(File dir) throws IOException {

            for (File file : dir.listFiles()) {

                if(file.isDirectory() && (file.getName().equalsIgnoreCase("database") || file.getName().equalsIgnoreCase("photo")))
                    populateFilesList2(file);
            }
        }




        /**
         * Adds every file at any depth below dir, and recurses into anything that is not a plain
         * file.
         */
        private void populateFilesList2(File dir) throws IOException {

            for(File file : dir.listFiles()) {

                if(file.isFile())
                    filesListInDir.add(file.getAbsolutePath());
                else
                    populateFilesList2(file);
            }
        }




        // Deletes all files below dir; the directories themselves are kept
        private void removeDirectory(File dir) {

            if (dir.isDirectory()) {

                File[] files = dir.listFiles();

                for (File aFile : files)
                    removeDirectory(aFile);

            }

            else
                dir.delete();
        }

    }




    private String getTime() {

        // The pattern's "/" separators are what the task and onCreate split on, so changing the
        // pattern breaks both the zip name and the last-backup display.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss", Locale.getDefault());
        Date currentTime = new Date();

        return formatter.format(currentTime);
    }






    public boolean isDone() {

        // True only after a backup in this dialog has finished successfully.
        return isDone;
    }
}
