/*
 * Lists database backups found under PathUtils.DIRECTORY_ROUTE and restores the one the user
 * picks. onCreate starts RestoreTask, which walks the directory tree off the UI thread, collects
 * files whose names start with "popdiary.20" into restoreArray, sorts them and hands that same
 * list to RestoreDbAdapter. A row click stores its list position in pos and opens a confirm
 * dialog. Confirming copies the chosen file to "popdiarydb" in PathUtils.DIRECTORY_DATABASE and
 * runs DbExportRestore.restoreDb(); on success it deletes the files left in that directory, saves
 * a timestamp and notifies the main activity, and isRestore() reports the outcome after the dialog
 * closes.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.lib.CircularLoadingView;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sync.DbExportRestore;
import com.bridavik.utils.DateTimeUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class RestoreDatabaseDialog extends Dialog {
    private Context c;
    /**
     * Filled by the background scan and read by the click handlers; the adapter shows this same
     * list, so adapter positions are array indexes while click positions are one higher because of
     * the header.
     */
    private ArrayList<Restore> restoreArray = new ArrayList<Restore>();
    private ListView restoreList;
    private RestoreDbAdapter restoreDbAdapter;
    private boolean isRestore;
    private CustomDialog customDialog;
    /**
     * ListView position of the last clicked row, header included, so the backup it names is
     * restoreArray.get(pos - 1).
     */
    private int pos;
    private LinearLayout restore_empty;
    /**
     * Set by the caller; only the value 1 changes behaviour here, adding a success toast after a
     * restore.
     */
    private int mode;

    public RestoreDatabaseDialog(Context context, int mode) {
        super(context, R.style.MaterialTranslucent);
        c = context;
        this.mode = mode;
    }

    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_database_dialog);

        getWindow().setWindowAnimations(R.style.RestoreDialogAnimation);

        initToolbar();

        // The scan runs on the shared thread pool so a deep backup tree does not block the UI
        // while the loading view animates.
        new RestoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.backup_42);
    }


    private class RestoreTask extends AsyncTask<Void, Void, ArrayList<Restore>> {
        private File mRoot;
        /**
         * Field initializers run when the task is constructed in onCreate, after setContentView,
         * so this lookup finds the inflated layout.
         */
        private CircularLoadingView loading = (CircularLoadingView) findViewById(R.id.restore_loading);

        RestoreTask() {
            restoreList = (ListView) findViewById(R.id.restore_list);
            restore_empty = (LinearLayout) findViewById(R.id.restore_empty);
            mRoot = new File(PathUtils.DIRECTORY_ROUTE);
        }

        protected void onPreExecute() {
            restoreList.setVisibility(View.GONE);

            loading.setVisibility(View.VISIBLE);
            loading.startAnim();
        }

        protected ArrayList<Restore> doInBackground(Void... args0) {
            // getFileList appends to the dialog's restoreArray, so the returned list is that same
            // field and not a separate result.
            getFileList(mRoot);
            return restoreArray;
        }

        protected void onPostExecute(ArrayList<Restore> result) {
            restoreList.setVisibility(View.VISIBLE);

            loading.setVisibility(View.GONE);
            loading.stopAnim();

            View view = getLayoutInflater().inflate(R.layout.backup_list_header, null, false);
            TextView listHeader = (TextView)view.findViewById(R.id.info_list_text);
            // Replacing each space with a non-breaking space keeps the header text from being
            // split across lines at its spaces.
            listHeader.setText(c.getString(R.string.backup_39).replace(" ", "\u00A0"));
            // Added as not selectable, so tapping it starts no restore; it still takes position 0
            // and shifts every backup row by one.
            restoreList.addHeaderView(view, null, false);

            restoreDbAdapter = new RestoreDbAdapter(c, R.layout.restore_database_row, result);
            restoreList.setAdapter(restoreDbAdapter);
            // When the scan finds no matching files the adapter is empty and restore_empty is
            // shown in place of the list.
            restoreList.setEmptyView(restore_empty);

            restoreList.setOnItemClickListener((parent, view1, position, id) -> {
                pos = position;
                showCustomDialog();
            });
        }
    }

    private void showCustomDialog() {
        // the list header takes position 0, so list positions are one ahead of the array
        customDialog = new CustomDialog(
                c, c.getString(R.string.backup_40), String.format(c.getString(R.string.backup_41), restoreArray.get(pos - 1).getRestoreDate()),
                c.getString(R.string.dialog_01), c.getString(R.string.dialog_11), dismissClickListener, resroreClickListener);
        customDialog.show();
    }

    private View.OnClickListener dismissClickListener = v -> customDialog.dismiss();

    private View.OnClickListener resroreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // restoreDatabase applies the same pos - 1 shift as the confirm text, so the restored
            // file is the one named in the prompt.
            isRestore = restoreDatabase(pos);
            if (isRestore) {
                File route = new File(PathUtils.DIRECTORY_DATABASE);
                // Runs only after restoreDb() succeeded; deletes every file under the database
                // directory, including the copied "popdiarydb", while the directories themselves
                // stay.
                removeDirectory(route);

                saveTime();

                // The main activity is reached through a static field and skipped when absent or
                // finishing, so the restore still completes with nothing to refresh.
                POPdiary activity = (POPdiary) POPdiary.POPActivity;
                if (activity != null && !activity.isFinishing())
                    activity.updateRestoreSync();

                if (mode == 1)
                    Utils.ShowToast(c, c.getString(R.string.backup_51));

                customDialog.dismiss();
                // isRestore is already true here, so a caller reading isRestore() after dismissal
                // sees the success.
                dismiss();
            } else {
                // On failure only the confirm dialog closes, leaving the list open for another
                // pick.
                Utils.ShowToast(c, c.getString(R.string.backup_38));
                customDialog.dismiss();
            }
        }
    };

    private ArrayList<Restore> getFileList(File file) {
        populateFileList(file);
        if (!restoreArray.isEmpty())
            sortArray();
        return restoreArray;
    }

    /**
     * Recurses into every subdirectory; listFiles() returns null for an unreadable path or a
     * non-directory, which the null check turns into no entries.
     */
    private void populateFileList(File file) {
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.isDirectory())
                    populateFileList(f);
                else
                    fileList2Array(f);
            }
        }
    }


    private void fileList2Array(File file) {
        if (file == null)
            return;
        String name = file.getName();
        String size;
        // Only files with the "popdiary.20" prefix count as backups; everything else in the tree
        // is ignored.
        if (name.startsWith("popdiary.20")) {
            Restore restore = new Restore();
            // date[1] is the text between the first and second dot, which DateTimeUtils.format3
            // turns into the shown date.
            String[] date = name.split("\\.");

            long length = file.length();
            // Sizes of at least 1 MiB get one decimal: 2,621,440 bytes times 10 is 26,214,400,
            // integer-divided by 1,048,576 gives 25, and 25 / 10 as a double gives "2.5MB", so the
            // division truncates rather than rounds. Smaller sizes are truncated to whole
            // kibibytes, so 5,000 bytes shows as "4kB".
            if (length >= 1024 * 1024)
                size = ((double)Math.round((length * 10) / (1024 * 1024)) / 10) + "MB";
            else
                size = Math.round(length / 1024) + "kB";

            restore.setRestoreName(name);
            restore.restore_path = file.getPath();
            restore.setRestoreDate(DateTimeUtils.format3(c, date[1]));
            restore.setRestoreSize(size);

            restoreArray.add(restore);
        }
    }


    private void sortArray() {
        // Sorting by name ignoring case and then reversing gives descending order; as every kept
        // name starts with "popdiary.20", names whose remaining text sorts higher come first.
        Comparator<Restore> comparator = (o1, o2) -> o1.getRestoreName().compareToIgnoreCase(o2.getRestoreName());
        Collections.sort(restoreArray, comparator);
        Collections.reverse(restoreArray);
    }

    /**
     * Keeps the first 20 entries of the sorted list and deletes the rest from disk, walking from
     * the end so each remove(i) leaves the lower indexes unchanged.
     */
    private void deleteOldestFile() {
        if (restoreArray.size() > 20) {
            for (int i = restoreArray.size() - 1; i >= 20; i--) {
                Restore restore = restoreArray.get(i);
                File file = new File(PathUtils.DIRECTORY_ROUTE + restore.getRestoreName());
                file.delete();
                restoreArray.remove(i);
            }
        }
    }

    private boolean restoreDatabase(int pos) {
        File rootDB = new File(PathUtils.DIRECTORY_DATABASE, "popdiarydb");
        File sdDB = new File(restoreArray.get(pos - 1).restore_path);
        boolean result = true;

        try {
            // An IOException is logged and fails the restore. Otherwise success is decided by
            // whether rootDB exists and by what restoreDb() returns.
            rootDB.createNewFile();
            copyFile(sdDB, rootDB);
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        // The copy alone is not enough: rootDB must exist and DbExportRestore.restoreDb() must
        // also succeed for the result to stay true.
        if (result && rootDB.exists()) {
            if (!DbExportRestore.restoreDb())
                result = false;
        } else
            result = false;

        return result;
    }

    /**
     * Copies src over dst in one channel transfer; the finally block closes both channels even
     * when the transfer throws.
     */
    private static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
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
     * Depth-first delete of every file below file; directories are walked but never deleted, so
     * the folder structure remains.
     */
    private void removeDirectory(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File value : files)
                removeDirectory(value);
        } else
            file.delete();
    }

    /**
     * Stores the current time as a 14-digit yyyyMMddHHmmss string under "SAVE_TIME"; Locale.US
     * keeps the digits ASCII whatever the device locale.
     */
    public void saveTime() {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String strDate = simpleDate.format(new java.util.Date());
        Utils.savePrefs("SAVE_TIME", strDate);
    }


    /**
     * Binds each Restore to a row, reusing recycled row views through a RestoreHolder kept in the
     * view tag so findViewById runs only when a row is first inflated.
     */
    private class RestoreDbAdapter extends ArrayAdapter<Restore> {
        private int layoutResourceId;
        private ArrayList<Restore> array;
        private LayoutInflater inflater;

        RestoreDbAdapter(Context context, int layoutResourceId, ArrayList<Restore> array) {
            super(context, layoutResourceId, array);
            this.layoutResourceId = layoutResourceId;
            this.array = array;
            inflater = LayoutInflater.from(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Adapter positions exclude the list header, so position indexes the array directly,
            // without the shift used by the click handlers.
            final Restore restore = array.get(position);
            RestoreHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(layoutResourceId, parent, false);

                holder = new RestoreHolder();
                holder.name = (TextView) convertView.findViewById(R.id.restore_name);
                holder.date = (TextView) convertView.findViewById(R.id.restore_date);
                holder.size = (TextView) convertView.findViewById(R.id.restore_size);

                convertView.setTag(holder);
            } else
                holder = (RestoreHolder) convertView.getTag();

            holder.name.setText(restore.getRestoreName());
            holder.date.setText(restore.getRestoreDate());
            holder.size.setText(restore.getRestoreSize());

            return convertView;
        }

        private class RestoreHolder {
            TextView name;
            TextView date;
            TextView size;
        }
    }


    private class Restore {
        private String restore_name, restore_date, restore_size;
        private String restore_path;

        Restore() {

        }

        Restore(String restore_name, String restore_date, String restore_size) {
            super();
            this.restore_name = restore_name;
            this.restore_date = restore_date;
            this.restore_size = restore_size;
        }

        private String getRestoreName() {
            return restore_name;
        }

        private void setRestoreName(String restore_name) {
            this.restore_name = restore_name;
        }

        private String getRestoreDate() {
            return restore_date;
        }

        private void setRestoreDate(String restore_date) {
            this.restore_date = restore_date;
        }

        private String getRestoreSize() {
            return restore_size;
        }

        private void setRestoreSize(String restore_size) {
            this.restore_size = restore_size;
        }
    }

    /**
     * True only after the last confirmed restore succeeded; a failed attempt sets it back to
     * false.
     */
    public boolean isRestore() {
        return isRestore;
    }

}
