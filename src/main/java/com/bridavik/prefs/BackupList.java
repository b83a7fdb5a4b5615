/*
 * Lists the backup archives found on external storage and lets the user restore one or delete
 * several. ProgressTask scans the whole storage tree off the UI thread and collects matching zip
 * files into backupArray, then sorts them. Back on the UI thread it sizes the shared checked
 * array, builds the list and attaches the click handlers. A tap restores through
 * RestoreUnzipDialog, and a long press enters selection mode, where taps toggle entries in checked
 * and the delete button removes the chosen files. Leaving selection mode or deleting reallocates
 * checked to the current list size, since BackupAdapter indexes it by row.
 */
package com.bridavik.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.lib.CircularLoadingView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.DateTimeUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BackupList extends BaseActivity {

    private CustomDialog mCustomDialog;
    private RestoreUnzipDialog unzipDialog;

    private BackupAdapter backupAdapter;
    private ArrayList<Backup> backupArray = new ArrayList<>();
    private ArrayList<Integer> selectedPos = new ArrayList<>();

    private ListView backupList;
    private ImageView btnDelete, backupExit;
    private LinearLayout backup_empty;

    private Animation animZoomIn, animZoomOut;

    /**
     * Shared with BackupAdapter: one flag per backup, by list position without the header. It is
     * null until the scan finishes and is replaced with a fresh all-false array whenever selection
     * ends or rows are deleted.
     */
    public static boolean[] checked;
    /**
     * sPos is the last row index touched in selection mode; count mirrors the list size used to
     * allocate checked.
     */
    private int sPos = -1, count;

    /**
     * Restore mode taken from the launching intent, 1 when absent, and handed unchanged to
     * RestoreUnzipDialog.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_list);

        // Without mounted external storage there is nothing to scan, so the activity is closed.
        if (!isSdCard()) finish();

        initToolbar();
        animZoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        animZoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        // The zoom-out listener hides the delete button only when the animation ends, so the
        // button stays visible while it shrinks.
        animZoomOut.setAnimationListener(zoomOut);

        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 1);

        new ProgressTask().execute();
    }

    private void initToolbar() {
        RelativeLayout toolbar = findViewById(R.id.backup_toolbar);
        TextView toolbar_text = findViewById(R.id.backup_title);
        btnDelete = findViewById(R.id.backup_delete);
        backupExit = findViewById(R.id.backup_close);

        if (ThemeUtils.isDarkTheme(this)) {
            ThemeUtils.customStatusBarColor(this, R.color.color_settings, false);
        } else {
            // When not in the dark theme, an sTheme value above 100 gets the cyan toolbar with a
            // tinted title and icons; other values keep the layout colours and pass true as the
            // last flag.
            if (Utils.pref.getInt("sTheme", 1) > 100) {
                ThemeUtils.customStatusBarColor(this, R.color.color_settings, false);

                toolbar.setBackgroundResource(R.color.s_cyan_light);

                toolbar_text.setTextColor(ContextCompat.getColor(this, R.color.tintColor));
                btnDelete.setColorFilter(ContextCompat.getColor(this, R.color.tintColor), PorterDuff.Mode.SRC_IN);
                backupExit.setColorFilter(ContextCompat.getColor(this, R.color.tintColor), PorterDuff.Mode.SRC_IN);
            } else {
                ThemeUtils.customStatusBarColor(this, R.color.color_settings, true);
            }
        }
    }

    public boolean isSdCard() {
        String ext = Environment.getExternalStorageState();
        return ext.equals(Environment.MEDIA_MOUNTED);
    }

    private class ProgressTask extends AsyncTask<Void, Void, ArrayList<Backup>> {

        private LinearLayout layout;
        private CircularLoadingView loading;
        private File mRoot;

        /**
         * Runs where the task is created, on the UI thread in onCreate, so the view lookups and
         * the root path are resolved before the background scan starts.
         */
        private ProgressTask() {
            loading = findViewById(R.id.backup_loading);
            layout = findViewById(R.id.backup_loading_layout);

            String backupDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            mRoot = new File(backupDir);
        }

        @Override
        protected void onPreExecute() {
            layout.setVisibility(View.VISIBLE);
            loading.startAnim();
        }

        @Override
        protected ArrayList<Backup> doInBackground(Void... voids) {
            // Fills the activity's own backupArray and returns that same list, so the adapter and
            // the delete handler later share one instance.
            getFileList(mRoot);
            return backupArray;
        }

        @Override
        protected void onPostExecute(ArrayList<Backup> backup_array) {
            layout.setVisibility(View.GONE);
            loading.stopAnim();

            count = backup_array.size();
            // Allocated before initListView because BackupAdapter reads checked[position] for each
            // row it binds.
            checked = new boolean[count];

            // backupList is only assigned inside initListView, so the list listeners below must be
            // set after this call.
            initListView(backup_array);

            backupExit.setOnClickListener((view) -> OnBackupBackAction());

            btnDelete.setOnClickListener((view) -> {
                // Collects the checked indexes in ascending order; deleteYesListener relies on
                // this order to remove rows from the end backwards.
                selectedPos.clear();

                boolean isChecked = false;
                for (int i = 0; i < checked.length; i++) {
                    if (checked[i]) {
                        selectedPos.add(i);
                        isChecked = true;
                    }
                }

                if (!isChecked) {
                    ShowMessageBox(BackupList.this, getString(R.string.backup_07));
                } else {
                    mCustomDialog = new CustomDialog(BackupList.this, getString(R.string.backup_08), String.format(getString(R.string.backup_09), selectedPos.size()),
                            getString(R.string.dialog_05), getString(R.string.dialog_01), deleteYesListener, deleteNoListener);
                    mCustomDialog.show();
                }
            });

            backupList.setOnItemClickListener((adapterView, view, position, l) -> {
                if (backupAdapter.getCheckMode()) {
                    // the list has one header row
                    sPos = position - 1;

                    // Tapping an unchecked row checks it and rebinds without the zoom animation;
                    // tapping a checked row clears it.
                    if (!checked[sPos]) {
                        backupAdapter.setCheckMode(true, false);
                        checked[sPos] = true;
                    } else {
                        checked[sPos] = false;
                    }

                    backupAdapter.notifyDataSetChanged();

                } else {
                    // No header subtraction here, because with a header added the ListView's own
                    // adapter wraps BackupAdapter and maps the position past the header.
                    Backup backup = (Backup) adapterView.getAdapter().getItem(position);
                    String backup_name = backup.getBackupName();
                    String backup_path = backup.getBackupPath();

                    unzipDialog = new RestoreUnzipDialog(BackupList.this, backup_name, backup_path, mode);
                    // Only a finished restore closes the list, returning RESULT_OK with
                    // isUnzipDone set on the original intent; otherwise the list stays open.
                    unzipDialog.setOnDismissListener((dialog) -> {
                        if (unzipDialog.isDone()) {
                            Intent intent = getIntent();
                            intent.putExtra("isUnzipDone", true);
                            setResult(RESULT_OK, intent);
                            nfinish();

                            showToast(getString(R.string.backup_51));
                        }
                    });
                    unzipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back is handed to the dialog's backAction and consumed, so the
                            // dialog decides whether to close.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                unzipDialog.backAction();
                                return true;
                            }
                            return false;
                        }
                    });
                    unzipDialog.show();
                }
            });

            backupList.setOnItemLongClickListener((parent, v, position, id) -> {
                // A long press toggles selection mode. Entering marks the pressed row and zooms
                // the delete button in. Leaving clears every mark, reallocates checked and zooms
                // the button out, after which the zoomOut listener hides it.
                if (!backupAdapter.getCheckMode()) {
                    backupAdapter.setCheckMode(true, true);

                    sPos = position - 1;
                    checked[sPos] = true;

                    backupAdapter.notifyDataSetChanged();
                    btnDelete.setVisibility(View.VISIBLE);
                    btnDelete.startAnimation(animZoomIn);

                } else {
                    backupAdapter.setCheckMode(false, false);

                    for (int i = backupArray.size() - 1; i >= 0; i--) {
                        if (checked[i]) checked[i] = false;
                    }

                    backupAdapter.notifyDataSetChanged();
                    count = backupArray.size();
                    checked = new boolean[count];
                    btnDelete.startAnimation(animZoomOut);
                }

                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            });
        }
    }

    public ArrayList<Backup> getFileList(File mRoot) {

        populateFileList(mRoot);
        if (!backupArray.isEmpty()) sortArray();

        return backupArray;
    }

    /**
     * Walks every directory below root depth-first; listFiles returns null for an unreadable
     * directory, which is then skipped.
     */
    public void populateFileList(File root) {

        File[] files = root.listFiles();
        if (files != null) {

            if (files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) populateFileList(file);
                    else fileList2Array(file);
                }
            }
        }
    }

    public void fileList2Array(File file) {
        if (file == null) return;

        String fName = file.getName();

        // Only files named with the popdiary_20 prefix and a .zip ending are listed; every other
        // file is ignored without notice.
        if (!fName.startsWith("popdiary_20") || !fName.endsWith(".zip")) return;

        String title = null, backup_date;
        Backup backup = new Backup();
        String[] fileName = fName.split("\\.");
        // The date is built from the second and third underscore-separated parts of the name
        // before the first dot. A name with fewer than two underscores is skipped.
        String[] name = fileName[0].split("\\_");
        if (name.length < 3) return;

        // Size text for 1,600,000 bytes: 16,000,000 / 1,048,576 = 15 by long division, shown as
        // 1.5MB. For 500,000 bytes: 500,000 / 1024 = 488, shown as 488kB. Division truncates
        // before Math.round, so the values round down.
        long fileSize = file.length(), modSize = Math.round(fileSize * 10 / (1024 * 1024));
        if (fileSize >= 1048576)
            title = (double) modSize / 10 + "MB";
        else
            title = String.valueOf(Math.round(fileSize / 1024)) + "kB";

        // The row's second line becomes the formatted date, a bar and the size; the first line is
        // the full file name.
        title = DateTimeUtils.format3(this, name[1] + name[2]) + " | " + title;
        backup_date = fName;

        backup.setBackupName(backup_date);
        backup.setBackupAccount(title);
        backup.setBackupPath(file.getAbsolutePath());
        backupArray.add(backup);
    }

    private void sortArray() {
        // 내림차순 (최신파일이 위에 있도록)
        Comparator<Backup> backup_comparator = (obj1, obj2) -> obj1.getBackupName().compareToIgnoreCase(obj2.getBackupName());

        // Ascending case-insensitive name order, then reversed. Since every name shares the same
        // prefix, archives with later names come first.
        Collections.sort(backupArray, backup_comparator);
        Collections.reverse(backupArray);
    }

    public void initListView(final ArrayList<Backup> backup_array) {
        backupAdapter = new BackupAdapter(this, R.layout.backup_row, backup_array);
        backupList = findViewById(R.id.backupList);
        backup_empty = findViewById(R.id.backup_empty);

        View header = getLayoutInflater().inflate(R.layout.backup_list_header, null, false);
        TextView info_text = header.findViewById(R.id.info_list_text);
        // Spaces become no-break spaces, so the header text wraps only at other break points.
        info_text.setText(getString(R.string.backup_02).replace(" ", "\u00A0"));
        // The header is added as not selectable, which is why list positions start at 1 for the
        // first backup.
        backupList.addHeaderView(header, null, false);

        backupList.setAdapter(backupAdapter);
        backupList.setEmptyView(backup_empty);
    }

    private static void DeleteFile(String file) {
        File f = new File(file);
        if (f.exists()) f.delete();
    }

    private View.OnClickListener deleteYesListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int len = selectedPos.size() - 1;
            int position;
            int deleted = 0;

            // Going from the highest selected index down keeps the lower indexes valid. For
            // selections 1 and 3, row 3 is removed first and then row 1; forward order would
            // remove row 1 and shift the old row 4 into index 3.
            for (int i = len; i >= 0; i--) {

                position = selectedPos.get(i);
                String filePath = backupArray.get(position).getBackupPath();

                // A file that still exists after deleting keeps its row.
                DeleteFile(filePath);
                if (new File(filePath).exists()) continue;
                backupArray.remove(position);
                deleted++;
            }

            for (int k = backupArray.size() - 1; k >= 0; k--) {
                if (checked[k]) checked[k] = false;
            }

            backupAdapter.notifyDataSetChanged();
            count = backupArray.size();
            // A fresh array matching the shortened list that the adapter indexes.
            checked = new boolean[count];

            // With no rows left there is nothing to select, so the delete button is hidden and
            // selection mode ends.
            if (backupArray.isEmpty()) {
                btnDelete.setVisibility(View.GONE);
                btnDelete.startAnimation(animZoomOut);
                backupAdapter.setCheckMode(false, false);
            }

            mCustomDialog.dismiss();
            // The count shown is the number of files actually deleted.
            ShowMessageBox(BackupList.this, String.format(getString(R.string.backup_11), deleted));
        }
    };

    private View.OnClickListener deleteNoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
        }
    };

    private static void ShowMessageBox(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    Animation.AnimationListener zoomOut = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            btnDelete.setVisibility(View.GONE);
        }
    };

    /**
     * Back first leaves selection mode, the same way a second long press does, and only closes the
     * screen outside that mode.
     */
    private void OnBackupBackAction() {
        try {
            if (backupAdapter.getCheckMode()) {
                backupAdapter.setCheckMode(false, false);

                for (int i = backupArray.size() - 1; i >= 0; i--) {
                    if (checked[i]) checked[i] = false;
                }

                backupAdapter.notifyDataSetChanged();
                count = backupArray.size();
                checked = new boolean[count];
                btnDelete.startAnimation(animZoomOut);

            } else nfinish();

        } catch (NullPointerException e) {
            // If back is pressed before the scan finishes, backupAdapter is still null; the
            // NullPointerException is treated as nothing to undo, and the screen closes.
            nfinish();
        }
    }

    public void showToast(final String str) {
        runOnUiThread(() -> Utils.ShowToast(this, str));
    }

    private void nfinish() {
        finish();
        // The exit plays fade_zoom_out with no enter animation for the screen below.
        overridePendingTransition(0, R.anim.fade_zoom_out);
    }

    @Override
    public void onBackPressed() {
        OnBackupBackAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }
}
