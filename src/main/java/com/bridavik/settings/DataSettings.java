/*
 * Settings screen for stored data: the activity sets its layout and toolbar, places
 * PrefsRecycleFragment in the prefs_content container and finishes on back. The fragment reads its
 * checkbox states from Utils.pref, shows the total and free space of the internal data directory,
 * and sends each click through onPreferenceClick. Ticking a media limit box opens
 * DataLimitedStorageDialog, and the box's final state is saved when that dialog is dismissed. The
 * clean action compares each attachment directory's listing with the names the database still
 * refers to and, after a confirm dialog, deletes the rest.
 */
package com.bridavik.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.helper.DividerItemDecoration;
import com.bridavik.lib.textspan.TextTagSpan;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sync.RestoreCleanGDrive;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class DataSettings extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.prefs_layout);
        initToolbar();
        
        getSupportFragmentManager().beginTransaction().replace(R.id.prefs_content, new PrefsRecycleFragment()).commit();
        backPressedCallback();
    }
    
    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.setting_100);
    }
    
    /**
     * Total bytes of the volume holding the data directory, computed as block count times block
     * size.
     */
    private static long GetTotalInternalMemorySize() {
        StatFs internalStatFs = new StatFs(Environment.getDataDirectory().getPath());
        long internalBlockSize = internalStatFs.getBlockSize();
        long internalTotalBlocks = internalStatFs.getBlockCount();
        return internalTotalBlocks * internalBlockSize;
    }
    
    /**
     * Same calculation, using the count of blocks available to the app instead of the total.
     */
    private static long GetAvailableInternalMemorySize() {
        StatFs internalStatFs = new StatFs(Environment.getDataDirectory().getPath());
        long internalBlockSize = internalStatFs.getBlockSize();
        long internalAvailableBlocks = internalStatFs.getAvailableBlocks();
        return internalAvailableBlocks * internalBlockSize;
    }
    
    /**
     * Formats bytes in steps of 1024, where digitGroups is the integer part of log base 1024; for
     * example, 1536 gives log 1.06, group 1, and 1536 / 1024 = 1.5, printed as "1.5kB".
     */
    public static String readableFileSize(long size) {
        // Zero or negative input returns "0" with no unit, which also keeps log10 away from
        // non-positive values.
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + units[digitGroups];
    }
    
    /**
     * Ignores the clicked view and closes the activity.
     */
    public void PrefsOnClick(View view) {
        finish();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }
    
    private void backPressedCallback() {
        // An enabled callback takes every back press, so back always closes the activity.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }
    
    public static class PrefsRecycleFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
        /**
         * Filled by cleanStorageImage with the unreferenced file names of each directory and read
         * later by cleanFilesClickListener, so deletion acts on the listing taken when the confirm
         * dialog opened.
         */
        private ArrayList<String> imageFiles = new ArrayList<>();
        private ArrayList<String> audioFiles = new ArrayList<>();
        private ArrayList<String> videoFiles = new ArrayList<>();
        private ArrayList<String> attachFiles = new ArrayList<>();
        private CustomDialog mCustomDialog;
        private CheckBoxPreference diary_file_delete, storage_video, storage_audio, storage_file;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_data, rootKey);
            
            // Needs the hierarchy inflated just above, because findViews looks up the preferences
            // by key and the lines below use the fields it sets.
            findViews();
            
            diary_file_delete.setChecked(Utils.pref.getBoolean("FILE_DELETE", false));
            
            boolean videoChecked = Utils.pref.getBoolean("STORAGE_VIDEO", false);
            storage_video.setChecked(videoChecked);
            // The title holds the label and, when the box is ticked, a tag with the current limit.
            storage_video.setTitle(getStorageSummary(1, videoChecked));

            boolean audioChecked = Utils.pref.getBoolean("STORAGE_AUDIO", false);
            storage_audio.setChecked(audioChecked);
            storage_audio.setTitle(getStorageSummary(2, audioChecked));

            boolean fileChecked = Utils.pref.getBoolean("STORAGE_FILE", false);
            storage_file.setChecked(fileChecked);
            storage_file.setTitle(getStorageSummary(3, fileChecked));
            
            Preference storage_space = findPreference("storage_space");
            long totalSize = GetTotalInternalMemorySize();
            long availableSize = GetAvailableInternalMemorySize();

            // Both sizes come through readableFileSize, so the setting_94 format receives two
            // strings.
            storage_space.setSummary(String.format(getString(R.string.setting_94), readableFileSize(totalSize), readableFileSize(availableSize)));
        }
        
        private void findViews() {
            Preference clean_storage = findPreference("clean_storage");
            Preference clean_gdrive = findPreference("clean_gdrive");
            diary_file_delete = findPreference("diary_file_delete");
            storage_audio = findPreference("storage_audio");
            storage_video = findPreference("storage_video");
            storage_file = findPreference("storage_file");

            clean_storage.setOnPreferenceClickListener(this);
            clean_gdrive.setOnPreferenceClickListener(this);
            diary_file_delete.setOnPreferenceClickListener(this);
            storage_audio.setOnPreferenceClickListener(this);
            storage_video.setOnPreferenceClickListener(this);
            storage_file.setOnPreferenceClickListener(this);
        }
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            
            // The built-in divider is turned off and replaced by the drawable-based
            // DividerItemDecoration added below.
            setDivider(null);
            setDividerHeight(0);
            
            // getListView is used only when the fragment has a view, and the list's layout manager
            // is replaced with a plain vertical LinearLayoutManager.
            if (getView() != null) {
                RecyclerView listView = getListView();
                final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                listView.setLayoutManager(layoutManager);
                listView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
            }
        }
        
        /**
         * Checkbox preferences have already toggled when this runs, so isChecked gives the new
         * state.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
                case "clean_storage":
                    cleanStorageImage();
                    break;
                case "clean_gdrive":
                    // Google Drive cleanup starts only if the account permission check with
                    // request code 9208 returns true; otherwise nothing happens here.
                    boolean pass = PermissionUtils.checkAccountPermission(getActivity(), 9208);
                    if (pass) {
                        gDriveNetwork();
                    }
                    break;
                case "diary_file_delete":
                    Utils.savePrefs("FILE_DELETE", diary_file_delete.isChecked());
                    break;
                case "storage_video":
                    if (storage_video.isChecked()) {
                        DataLimitedStorageDialog sLimitedDialog = new DataLimitedStorageDialog(getActivity(), 1);
                        // On dismissal the box is set to the dialog's isOK, so closing without
                        // confirming unticks it again, while confirming keeps it ticked with the
                        // new size in the title.
                        sLimitedDialog.setOnDismissListener(dialogInterface -> storageChecked(storage_video, 1, sLimitedDialog.isOK()));
                        sLimitedDialog.show();
                    } else {
                        // Unticking saves false at once; the stored size under the LIMITED_ key is
                        // kept and reappears if the box is ticked again.
                        storageChecked(storage_video, 1, false);
                    }
                    break;
                case "storage_audio":
                    if (storage_audio.isChecked()) {
                        DataLimitedStorageDialog sLimitedDialog = new DataLimitedStorageDialog(getActivity(), 2);
                        sLimitedDialog.setOnDismissListener(dialogInterface -> storageChecked(storage_audio, 2, sLimitedDialog.isOK()));
                        sLimitedDialog.show();
                    } else {
                        storageChecked(storage_audio, 2, false);
                    }
                    break;
                case "storage_file":
                    if (storage_file.isChecked()) {
                        DataLimitedStorageDialog sLimitedDialog = new DataLimitedStorageDialog(getActivity(), 3);
                        sLimitedDialog.setOnDismissListener(dialogInterface -> storageChecked(storage_file, 3, sLimitedDialog.isOK()));
                        sLimitedDialog.show();
                    } else {
                        storageChecked(storage_file, 3, false);
                    }
                    break;
            }
            // Returning false reports the click as not consumed by this listener.
            return false;
        }
        
        private void gDriveNetwork() {
            Intent intent = new Intent(getActivity(), RestoreCleanGDrive.class);
            // Opens RestoreCleanGDrive for a result with request code 9000 and a fade-in
            // animation.
            Utils.callActivityForResult(getActivity(), intent, 9000, R.anim.n_fade_in);
        }
        
        /**
         * Shared by all three limit boxes: mode picks the key (1 video, 2 audio, anything else
         * file) the same way as DataLimitedStorageDialog and getStorageSummary, and limited
         * becomes both the tick state and the saved STORAGE_ flag.
         */
        private void storageChecked(CheckBoxPreference checkbox, int mode, boolean limited) {
            checkbox.setChecked(limited);
            checkbox.setTitle(getStorageSummary(mode, limited));

            if (mode == 1) {
                Utils.savePrefs("STORAGE_VIDEO", limited);
            } else if (mode == 2) {
                Utils.savePrefs("STORAGE_AUDIO", limited);
            } else {
                Utils.savePrefs("STORAGE_FILE", limited);
            }
        }
        
        /**
         * For photos, videos and audio, the directory listing drops its first ".nomedia" entry,
         * its size is kept as the total, and every name the database still lists is removed,
         * leaving the unreferenced files. For example, 10 photos with 7 in the database leaves 3,
         * and the message is built from 10 and 3.
         */
        private void cleanStorageImage() {
            ArrayList<String> imageLists = Utils.db.getAllImageList();
            File imageDir = new File(PathUtils.DIRECTORY_PHOTO);
            // imageFiles is replaced rather than cleared, so results of an earlier scan never mix
            // in.
            imageFiles = new ArrayList<>(Arrays.asList(imageDir.list()));
            Iterator<String> iter = imageFiles.iterator();
            while(iter.hasNext()) {
                if(iter.next().equals(".nomedia")) {
                    iter.remove();
                    break;
                }
            }
            
            // Counted after removing .nomedia but before removeAll, so it is the total shown
            // beside the leftover count.
            int itemCount = imageFiles.size();
            // Skipping removeAll when either list is empty gives the same result, since nothing
            // could be removed.
            if (!imageFiles.isEmpty() && !imageLists.isEmpty()) {
                imageFiles.removeAll(imageLists);
            }
            
            ArrayList<String> videoLists = Utils.db.getAllVideoList();
            File videoDir = new File(PathUtils.DIRECTORY_VIDEO);
            videoFiles = new ArrayList<>(Arrays.asList(videoDir.list()));
            Iterator<String> iter1 = videoFiles.iterator();
            while(iter1.hasNext()) {
                if(iter1.next().equals(".nomedia")) {
                    iter1.remove();
                    break;
                }
            }
            
            int itemVideoCount = videoFiles.size();
            if (!videoFiles.isEmpty() && !videoLists.isEmpty()) {
                videoFiles.removeAll(videoLists);
            }
            
            ArrayList<String> audioLists = Utils.db.getAllAudioList();
            File audioDir = new File(PathUtils.DIRECTORY_AUDIO);
            audioFiles = new ArrayList<>(Arrays.asList(audioDir.list()));
            Iterator<String> iter2 = audioFiles.iterator();
            while(iter2.hasNext()) {
                if(iter2.next().equals(".nomedia")) {
                    iter2.remove();
                    break;
                }
            }
            
            int itemAudioCount = audioFiles.size();
            if (!audioFiles.isEmpty() && !audioLists.isEmpty()) {
                audioFiles.removeAll(audioLists);
            }
            
            // Attachment names are deduplicated first, and this directory's listing does not drop
            // a .nomedia entry, so one there counts as unreferenced unless the database lists it.
            ArrayList<String> fileLists = Utils.removeDuplicateList(Utils.db.getAllFileList());
            File fileDir = new File(PathUtils.DIRECTORY_FILE);
            attachFiles = new ArrayList<>(Arrays.asList(fileDir.list()));
            
            int itemAttachCount = attachFiles.size();
            if (!attachFiles.isEmpty() && !fileLists.isEmpty()) {
                attachFiles.removeAll(fileLists);
            }
        
            // A toast is shown instead of the confirm dialog only when all four lists end empty.
            if (imageFiles.isEmpty() && audioFiles.isEmpty() && videoFiles.isEmpty() && attachFiles.isEmpty()) {
                Utils.showToast(getActivity(), getString(R.string.setting_108));
            } else {
                String imageMessage, videoMessage, audioMessage, attachMessage;
                // Each type gets a total/leftover message or, with nothing left, its own
                // empty-case string, and all four fill setting_105.
                imageMessage = (!imageFiles.isEmpty()) ? String.format(getString(R.string.setting_215), itemCount, imageFiles.size()) : getString(R.string.setting_217);
                videoMessage = (!videoFiles.isEmpty()) ? String.format(getString(R.string.setting_219), itemVideoCount, videoFiles.size()) : getString(R.string.setting_221);
                audioMessage = (!audioFiles.isEmpty()) ? String.format(getString(R.string.setting_216), itemAudioCount, audioFiles.size()) : getString(R.string.setting_218);
                attachMessage = (!attachFiles.isEmpty()) ? String.format(getString(R.string.setting_220), itemAttachCount, attachFiles.size()) : getString(R.string.setting_222);
                // dismissClickListener and cleanFilesClickListener are passed in here, and both
                // close mCustomDialog, so it must be set before either runs.
                mCustomDialog = new CustomDialog(getActivity(), getString(R.string.setting_101), String.format(getString(R.string.setting_105), imageMessage, videoMessage, audioMessage, attachMessage), getString(R.string.dialog_01), getString(R.string.dialog_12), dismissClickListener, cleanFilesClickListener);
                mCustomDialog.show();
            }
        }
        
        private View.OnClickListener dismissClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomDialog.dismiss();
            }
        };
        
        /**
         * Deletes each leftover name by joining it to its directory path, then reports and closes
         * the dialog; the lists are not cleared, so they still hold the deleted names until the
         * next scan.
         */
        private View.OnClickListener cleanFilesClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = imageFiles.size() - 1; i >= 0; i--) {
                    String path = imageFiles.get(i);
                    PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + path);
                }
                
                for (int i = audioFiles.size() - 1; i >= 0; i--) {
                    String path = audioFiles.get(i);
                    PathUtils.DeleteFile(PathUtils.DIRECTORY_AUDIO + path);
                }
                
                for (int i = videoFiles.size() - 1; i >= 0; i--) {
                    String path = videoFiles.get(i);
                    PathUtils.DeleteFile(PathUtils.DIRECTORY_VIDEO + path);
                }
                
                for (int i = attachFiles.size() - 1; i >= 0; i--) {
                    String path = attachFiles.get(i);
                    PathUtils.DeleteFile(PathUtils.DIRECTORY_FILE + path);
                }
                
                Utils.showToast(getActivity(), getString(R.string.setting_106));
                mCustomDialog.dismiss();
            }
        };
        
        /**
         * Builds a preference title: the type label, then, when limitedSwitch is set, two spaces
         * and the stored limit drawn as a rounded tag. The size text uses the same MB/GB rule as
         * DataLimitedStorageDialog.
         */
        private SpannableStringBuilder getStorageSummary(int mode, boolean limitedSwitch) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            long size;
            if (mode == 1) {
                size = Utils.pref.getLong("LIMITED_VIDEO", 200 * 1024 * 1024);
                ssb.append(getString(R.string.title_20));
            } else if (mode == 2) {
                size = Utils.pref.getLong("LIMITED_AUDIO", 200 * 1024 * 1024);
                ssb.append(getString(R.string.memo_088));
            } else {
                size = Utils.pref.getLong("LIMITED_FILE", 200 * 1024 * 1024);
                ssb.append(getString(R.string.ss_016));
            }

            if (limitedSwitch) {
                // Unlike the dialog, zero passes here and shows as "0MB".
                if (size >= 0) {
                    String sizeString;
                    if (size < DataLimitedStorageDialog.GB) {
                        sizeString = Math.round((float) size / DataLimitedStorageDialog.MB) + "MB";
                    } else {
                        sizeString = Math.round((float) size / DataLimitedStorageDialog.GB * 100f) / 100f + "GB";
                    }
                    ssb.append("  ");
                    int spanStart = ssb.length();
                    ssb.append(sizeString);
                    int spanEnd = ssb.length();

                    // tag width grows with the number of characters in the size text
                    float textSize = 16;
                    // "200MB" has 5 characters, so (5 - 2) * 0.5 + 2 = 3.5 and the tag is 16 * 3.5
                    // = 56 sp wide, 19.5 sp high, with 12.5 sp text.
                    float count_span = ((sizeString.length() - 2) * 0.5f) + 2;

                    TextTagSpan tagSpan = new TextTagSpan(getActivity(), Utils.roundedSp2px(textSize * count_span), Utils.roundedSp2px(textSize + 3.5f))
                            .setTypeface(Typeface.SERIF)
                            .setTextColor(ContextCompat.getColor(getActivity(), R.color.white_black))
                            .setTextSize(Utils.roundedSp2px(textSize - 3.5f))
                            .setBackground(R.drawable.rounded_cgrey);

                    // The span covers only the size text, starting after the two spaces.
                    ssb.setSpan(tagSpan, spanStart, spanEnd, 0);
                }
            }
            return ssb;
        }
    }
}
