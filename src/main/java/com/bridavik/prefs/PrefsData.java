/*
 * Settings screen for stored media data: it shows total and free internal storage, saves two
 * delete-with-entry checkbox choices, and cleans up media files. For on-device photo, audio and
 * video cleanup, a click first checks storage permission, then lists the media directory into the
 * shared field arrayFiles and keeps only files the database does not list. A confirmation dialog
 * then deletes them through the matching click listener. Drive cleanup checks permissions and the
 * allowed network type, then starts PrefsSyncBackupGDrive in mode 2, 4 or 6. When a permission is
 * missing, a PermissionDialog is shown, and closing it either requests the permission again or
 * opens the system settings.
 */
package com.bridavik.prefs;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.dialog.HelpDataDialog;
import com.bridavik.permission.PermissionClass;
import com.bridavik.permission.PermissionListener;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sync.NetworkUtils;
import com.bridavik.utils.DividerItemDecoration;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class PrefsData extends BaseActivity {

    /**
     * Request code passed when opening the system app settings screen from requestSetting.
     */
    private static final int REQ_CODE_REQUEST_SETTING = 20;
    /**
     * The next four codes never reach the system; checkRationaleDialog uses them to choose what
     * runs once the explanation dialog closes.
     */
    private static final int REQ_CODE_REQUEST_DENIED_PERMISSION = 21;
    private static final int REQ_CODE_REQUEST_DENIED_WRITESTORAGE = 22;
    private static final int REQ_CODE_REQUEST_DENIED_GETACCONTS = 23;
    private static final int REQ_CODE_REQUEST_RATIONALE = 24;

    /**
     * Hosts the preference list and all click handling; the outer activity only places this
     * fragment in R.id.prefs_content.
     */
    public static class PrefsRecycleFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceClickListener {

        /**
         * Clickable entries bound by key in findViews; each key is matched again in
         * onPreferenceClick.
         */
        private Preference storage_photo_recycle,
                                storage_audio_recycle,
                                storage_video_recycle,
                                gdrive_photo_recycle,
                                gdrive_audio_recycle,
                                gdrive_video_recycle,
                                help_device,
                                help_clean_gdrive;

        private CheckBoxPreference diary_audio_delete,
                                    diary_video_delete;

        /**
         * Holds the currently open confirmation dialog so the dismiss and delete listeners can
         * close it.
         */
        private CustomDialog mCustomDialog;

        /**
         * Orphan file names from the most recent scan; written by the three prefStorage methods
         * and read by the delete listeners, so the last scan decides what gets deleted.
         */
        private ArrayList<String> arrayFiles;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            // Must come before findViews, since findPreference only finds keys once this XML
            // hierarchy is inflated.
            setPreferencesFromResource(R.xml.preference_data, rootKey);

            findViews();

            diary_video_delete.setChecked(Utils.pref.getBoolean("diary_video_delete", false));

            // The format string takes the total size first and the free size second, both already
            // made readable by readableFileSize.
            findPreference("storage_space").setSummary(String.format(
                    getString(R.string.setting_94),
                    readableFileSize(GetTotalInternalMemorySize()),
                    readableFileSize(GetAvailableInternalMemorySize())));
        }

        /**
         * Caches each preference and routes every click to onPreferenceClick; the casts require
         * these two keys to be declared as checkboxes in preference_data.
         */
        private void findViews() {
            storage_photo_recycle = findPreference("storage_photo_recycle");
            storage_audio_recycle = findPreference("storage_audio_recycle");
            storage_video_recycle = findPreference("storage_video_recycle");
            gdrive_photo_recycle = findPreference("gdrive_photo_recycle");
            gdrive_audio_recycle = findPreference("gdrive_audio_recycle");
            gdrive_video_recycle = findPreference("gdrive_video_recycle");
            help_device = findPreference("pref_device_help");
            help_clean_gdrive = findPreference("pref_clean_gdrive_help");

            diary_audio_delete = (CheckBoxPreference) findPreference("diary_audio_delete");
            diary_video_delete = (CheckBoxPreference) findPreference("diary_video_delete");

            storage_photo_recycle.setOnPreferenceClickListener(this);
            storage_audio_recycle.setOnPreferenceClickListener(this);
            storage_video_recycle.setOnPreferenceClickListener(this);
            gdrive_photo_recycle.setOnPreferenceClickListener(this);
            gdrive_audio_recycle.setOnPreferenceClickListener(this);
            gdrive_video_recycle.setOnPreferenceClickListener(this);
            help_device.setOnPreferenceClickListener(this);
            help_clean_gdrive.setOnPreferenceClickListener(this);

            diary_audio_delete.setOnPreferenceClickListener(this);
            diary_video_delete.setOnPreferenceClickListener(this);
        }

        /**
         * Swaps the built-in divider for a custom item decoration; the null check guards
         * getListView, which needs the fragment view to exist.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            setDivider(null);
            setDividerHeight(0);

            if(getView() == null)
                return;

            RecyclerView recyclerView = getListView();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
        }

        /**
         * Returning false leaves the click unconsumed by this listener. Storage actions run only
         * when permission is already granted; otherwise the check shows a dialog and the user must
         * tap again.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
                case "diary_audio_delete":
                    // Stores the checkbox's current checked state under its own preference key.
                    Utils.savePrefs("AUDIO_DELETE", diary_audio_delete.isChecked());
                    break;

                case "diary_video_delete":
                    Utils.savePrefs("VIDEO_DELETE", diary_video_delete.isChecked());
                    break;

                case "storage_photo_recycle":
                    if(CheckWriteExStorage())
                        prefStorageDataRecycle();
                    break;

                case "storage_audio_recycle":
                    if(CheckWriteExStorage())
                        prefStorageAudioDataRecycle();
                    break;

                case "storage_video_recycle":
                    if(CheckWriteExStorage())
                        prefStorageVideoDataRecycle();
                    break;

                case "gdrive_photo_recycle":
                    // The numbers 2, 6 and 4 are passed straight through as the mode extra in
                    // goNetwork.
                    if(CheckPermission())
                        gDriveNetwork(2);
                    break;

                case "gdrive_video_recycle":
                    if(CheckPermission())
                        gDriveNetwork(4);
                    break;

                case "gdrive_audio_recycle":
                    if(CheckPermission())
                        gDriveNetwork(6);
                    break;

                case "pref_device_help":
                    // 301 and 303 select which help text the dialog shows.
                    new HelpDataDialog(getActivity(), 301).show();
                    break;

                case "pref_clean_gdrive_help":
                    new HelpDataDialog(getActivity(), 303).show();
                    break;
            }

            return false;
        }

        /**
         * The SYNCUSEDATA preference decides whether mobile data is allowed. When it is false,
         * only Wi-Fi proceeds; when it is true, Wi-Fi or mobile proceeds. Any other connectivity
         * status only shows a toast, with a different message for each setting.
         */
        private void gDriveNetwork(int code) {

            boolean isData = Utils.pref.getBoolean("SYNCUSEDATA", false);
            int connStatus = NetworkUtils.getConnectivityStatus(getActivity());

            if(!isData) {
                if(connStatus == NetworkUtils.TYPE_WIFI)
                    goNetwork(code);
                else
                    Utils.ShowToast(getActivity(), getString(R.string.sync_10));

            } else {
                if (connStatus == NetworkUtils.TYPE_WIFI || connStatus == NetworkUtils.TYPE_MOBILE)
                    goNetwork(code);
                else
                    Utils.ShowToast(getActivity(), getString(R.string.sync_15));
            }

        }

        /**
         * Only codes 2, 4 and 6 start the activity, always with request code 9000; any other code
         * does nothing.
         */
        private void goNetwork(int code) {
            Intent intent;

            switch (code) {
                case 2:
                    intent = new Intent(getActivity(), PrefsSyncBackupGDrive.class);
                    intent.putExtra("mode", 2);
                    Utils.callActivityForResult(getActivity(), intent, 9000, 0);
                    break;

                case 4:
                    intent = new Intent(getActivity(), PrefsSyncBackupGDrive.class);
                    intent.putExtra("mode", 4);
                    Utils.callActivityForResult(getActivity(), intent, 9000, 0);
                    break;

                case 6:
                    intent = new Intent(getActivity(), PrefsSyncBackupGDrive.class);
                    intent.putExtra("mode", 6);
                    Utils.callActivityForResult(getActivity(), intent, 9000, 0);
                    break;
            }
        }

        private void prefStorageDataRecycle() {

            ArrayList<String> arrayPhotos;
            Iterator<String> iter;

            arrayPhotos = Utils.db.getAllPhotoList();
            File file = new File(PathUtils.DIRECTORY_PHOTO);

            // Takes a fresh copy of the directory listing into the shared field, replacing any
            // previous scan.
            arrayFiles = new ArrayList<>(Arrays.asList(file.list()));
            iter = arrayFiles.iterator();
            while(iter.hasNext()) {
                // Drops the .nomedia marker so it is neither counted nor offered for deletion.
                if(iter.next().equals(".nomedia"))
                    iter.remove();
            }
            // The total is taken before subtraction, so the dialog can show all files and orphans
            // side by side.
            final int photoTotal = arrayFiles.size();

            // keep only files no diary entry refers to
            if(!arrayFiles.isEmpty() && !arrayPhotos.isEmpty()) {
                // Matching is exact string equality, so the database names must be the bare names
                // the directory listing returns. Example: a.jpg, b.jpg and c.jpg on disk with only
                // a.jpg in the database give a total of 3 and 2 orphans. If the database is empty,
                // every file counts as an orphan.
                arrayFiles.removeAll(arrayPhotos);
            }

            if(!arrayFiles.isEmpty()) {
                // Arguments are title, message, two button labels, then the dismiss and delete
                // listeners for those buttons.
                mCustomDialog = new CustomDialog(
                        getActivity(),
                        getString(R.string.setting_101),
                        String.format(getString(R.string.setting_105), photoTotal, arrayFiles.size()),
                        getString(R.string.dialog_01),
                        getString(R.string.dialog_12),
                        dismissClickListener,
                        dataRecycleClickListener);
                mCustomDialog.show();
            } else
                Utils.ShowToast(getActivity(), getString(R.string.setting_108));
        }

        /**
         * Same scan as the photo version but over the audio directory; it uses its own strings and
         * delete listener, and there is no thumbnail counterpart.
         */
        private void prefStorageAudioDataRecycle() {

            ArrayList<String> arrayAudios;
            Iterator<String> iter;

            arrayAudios = Utils.db.getAllAudioList();
            File file = new File(PathUtils.DIRECTORY_AUDIO);

            arrayFiles = new ArrayList<>(Arrays.asList(file.list()));
            iter = arrayFiles.iterator();
            while(iter.hasNext()) {
                if(iter.next().equals(".nomedia"))
                    iter.remove();
            }
            final int audioTotal = arrayFiles.size();

            // keep only files no diary entry refers to
            if(!arrayFiles.isEmpty() && !arrayAudios.isEmpty()) {
                arrayFiles.removeAll(arrayAudios);
            }

            if(!arrayFiles.isEmpty()) {
                mCustomDialog = new CustomDialog(
                        getActivity(),
                        getString(R.string.setting_212),
                        String.format(getString(R.string.setting_214), audioTotal, arrayFiles.size()),
                        getString(R.string.dialog_01),
                        getString(R.string.dialog_12),
                        dismissClickListener,
                        dataAudioRecycleClickListener);
                mCustomDialog.show();
            } else
                Utils.ShowToast(getActivity(), getString(R.string.setting_216));
        }

        /**
         * Video counterpart of the audio scan, using the video directory, its own strings and
         * dataVideoRecycleClickListener.
         */
        private void prefStorageVideoDataRecycle() {

            ArrayList<String> arrayVideos;
            Iterator<String> iter;

            arrayVideos = Utils.db.getAllVideoList();
            File file = new File(PathUtils.DIRECTORY_VIDEO);

            arrayFiles = new ArrayList<>(Arrays.asList(file.list()));
            iter = arrayFiles.iterator();
            while(iter.hasNext()) {
                if(iter.next().equals(".nomedia"))
                    iter.remove();
            }
            final int videoTotal = arrayFiles.size();

            // keep only files no diary entry refers to
            if(!arrayFiles.isEmpty() && !arrayVideos.isEmpty()) {
                arrayFiles.removeAll(arrayVideos);
            }

            if(!arrayFiles.isEmpty()) {
                mCustomDialog = new CustomDialog(
                        getActivity(),
                        getString(R.string.setting_135),
                        String.format(getString(R.string.setting_137), videoTotal, arrayFiles.size()),
                        getString(R.string.dialog_01),
                        getString(R.string.dialog_12),
                        dismissClickListener,
                        dataVideoRecycleClickListener);
                mCustomDialog.show();
            } else
                Utils.ShowToast(getActivity(), getString(R.string.setting_139));
        }

        /**
         * Shared by all three confirmation dialogs to cancel without deleting.
         */
        private View.OnClickListener dismissClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomDialog.dismiss();
            }
        };

        /**
         * Removes each orphan photo and the file with the same name in the thumbnail directory.
         * The toast reports how many names were processed, not how many deletions succeeded.
         */
        private View.OnClickListener dataRecycleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String filename;

                for(int i = 0; i < arrayFiles.size(); i++) {
                    filename = arrayFiles.get(i);
                    DeleteFile(PathUtils.DIRECTORY_PHOTO + filename);
                    DeleteFile(PathUtils.DIRECTORY_THUMB_2 + filename);
                }

                Utils.ShowToast(getActivity(), String.format(getString(R.string.setting_106), arrayFiles.size()));

                mCustomDialog.dismiss();
            }
        };

        /**
         * Removes each orphan audio file; the count in the toast is the list size.
         */
        private View.OnClickListener dataAudioRecycleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String filename;

                for(int i = 0; i < arrayFiles.size(); i++) {
                    filename = arrayFiles.get(i);
                    DeleteFile(PathUtils.DIRECTORY_AUDIO + filename);
                }

                Utils.ShowToast(getActivity(), String.format(getString(R.string.setting_215), arrayFiles.size()));

                mCustomDialog.dismiss();
            }
        };

        /**
         * Removes each orphan video file and reports the list size, the same way as the audio
         * listener.
         */
        private View.OnClickListener dataVideoRecycleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String filename;

                for(int i = 0; i < arrayFiles.size(); i++) {
                    filename = arrayFiles.get(i);
                    DeleteFile(PathUtils.DIRECTORY_VIDEO + filename);
                }

                Utils.ShowToast(getActivity(), String.format(getString(R.string.setting_138), arrayFiles.size()));

                mCustomDialog.dismiss();
            }
        };

        /**
         * A missing file is skipped, and the result of delete is ignored, so failures are silent.
         */
        private static void DeleteFile(String file) {
            File f = new File(file);
            if(f.exists()) {
                f.delete();
            }
        }

        /**
         * Returns true only when the permission is already granted. If Android says a rationale
         * should be shown, dialog 0 leads to a new request. Otherwise, meaning never asked or
         * permanently denied, dialog 1 leads to the settings screen.
         */
        private boolean CheckWriteExStorage() {
            boolean result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if(result) {
                return true;
            } else if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                checkRationaleDialog(0, REQ_CODE_REQUEST_DENIED_WRITESTORAGE);
                return false;
            } else {
                checkRationaleDialog(1, REQ_CODE_REQUEST_RATIONALE);
                return false;
            }
        }

        /**
         * Both storage and accounts permissions are needed for Drive cleanup. When either has a
         * rationale pending, the dialog code names what is missing: 2 for both, 3 for storage
         * only, 4 for accounts only. Code 5 sends the user to the settings screen instead.
         */
        private boolean CheckPermission() {

            boolean permissionresult_storage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean permissionresult_account = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;

            if (permissionresult_storage && permissionresult_account) {
                return true;
            } else if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.GET_ACCOUNTS)) {
                if(!permissionresult_storage && !permissionresult_account) {
                    checkRationaleDialog(2, REQ_CODE_REQUEST_DENIED_PERMISSION);
                } else if(!permissionresult_storage) {
                    checkRationaleDialog(3, REQ_CODE_REQUEST_DENIED_WRITESTORAGE);
                } else {
                    checkRationaleDialog(4, REQ_CODE_REQUEST_DENIED_GETACCONTS);
                }
                return false;
            } else {
                checkRationaleDialog(5, REQ_CODE_REQUEST_RATIONALE);
                return false;
            }
        }

        /**
         * The follow-up action runs in the dismiss listener, so the permission request or settings
         * screen appears only after the user closes the explanation.
         */
        private void checkRationaleDialog(int dialogCode, final int requestCode) {

            PermissionDialog permissionDialog = new PermissionDialog(getActivity(), dialogCode);
            permissionDialog.setOnDismissListener(dialog -> {
                switch (requestCode) {
                    case REQ_CODE_REQUEST_RATIONALE:
                        requestSetting();
                        break;
                    case REQ_CODE_REQUEST_DENIED_PERMISSION:
                        setPermissionListener();
                        break;
                    case REQ_CODE_REQUEST_DENIED_WRITESTORAGE:
                        setWriteStorageListener();
                        break;
                    case REQ_CODE_REQUEST_DENIED_GETACCONTS:
                        setGetAccountsListener();
                        break;
                }
            });
            permissionDialog.show();
        }

        /**
         * Asks again for storage only. Both callbacks are empty, so a grant triggers no cleanup;
         * the user has to tap the preference again.
         */
        private void setWriteStorageListener() {

            PermissionListener permissionListener = new PermissionListener() {

                @Override
                public void onPermissionGranted() { }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) { }
            };

            new PermissionClass(getActivity())
                    .setPermissionListener(permissionListener)
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .check();
        }

        /**
         * Asks again for the accounts permission only; like the storage request, neither outcome
         * triggers any follow-up here.
         */
        private void setGetAccountsListener() {

            PermissionListener permissionListener = new PermissionListener() {

                @Override
                public void onPermissionGranted() { }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) { }
            };

            new PermissionClass(getActivity())
                    .setPermissionListener(permissionListener)
                    .setPermissions(Manifest.permission.GET_ACCOUNTS)
                    .check();
        }

        /**
         * Requests storage and accounts together, for the case where both are missing.
         */
        private void setPermissionListener() {

            PermissionListener permissionListener = new PermissionListener() {

                @Override
                public void onPermissionGranted() { }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) { }
            };

            new PermissionClass(getActivity())
                    .setPermissionListener(permissionListener)
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.GET_ACCOUNTS)
                    .check();
        }

        private void requestSetting() {
            try {
                // Opens this app's own details page, built from a package: URI of the app's
                // package name.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.parse("package:" + getActivity().getPackageName()));
                Utils.callActivityForResult(getActivity(), intent, REQ_CODE_REQUEST_SETTING, 0);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // If opening the details page throws ActivityNotFoundException, the general
                // application list is opened instead, with the same request code.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                Utils.callActivityForResult(getActivity(), intent, REQ_CODE_REQUEST_SETTING, 0);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Clears this shared flag whenever any launched activity returns to the fragment,
            // whatever the request or result code.
            Utils.lockState2 = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prefs_layout);

        initToolbar();

        // Replaces rather than adds, so the content container holds a single preference fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.prefs_content, new PrefsRecycleFragment()).commit();
    }
    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.setting_100);
    }

    /**
     * Size in bytes of the data partition. blockSize is a long, so the product is computed in long
     * arithmetic.
     */
    private static long GetTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        return stat.getBlockCount() * blockSize;
    }

    /**
     * Free bytes on the same partition, computed as available blocks times block size.
     */
    private static long GetAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        return stat.getAvailableBlocks() * blockSize;
    }

    /**
     * Zero or negative input gives "0". Otherwise the number of 1024 steps is the floor of log
     * base 1024. Example: 1536 gives 1.058, so group 1, and 1536/1024 formats as "1.5kB".
     */
    public static String readableFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + units[digitGroups];
    }

    /**
     * Closes the screen through nfinish, so it uses the same exit animation as the back key.
     */
    public void PrefsOnClick(View view) {
        nfinish();
    }
    /**
     * Finishes with no enter animation and fade_zoom_out as the exit animation.
     */
    public void nfinish() {
        finish();
        overridePendingTransition(0, R.anim.fade_zoom_out);
    }
    /**
     * Routes back presses through nfinish for the custom exit animation.
     */
    @Override
    public void onBackPressed() {
        nfinish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs the shared lock-state check each time this screen returns to the foreground.
        Utils.onResumeLockState(this);
    }
}
