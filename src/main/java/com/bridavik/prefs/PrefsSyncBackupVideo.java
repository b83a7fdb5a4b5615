/*
 * Lets the user pick diary videos that exist locally but are not yet in the Drive video folder,
 * then hands the chosen names to PrefsSyncBackupGDrive for upload. Startup checks for Google Play
 * services, gets or reuses a saved account name, builds a Drive client, and runs
 * SyncBackupVideoList on a worker thread. That task finds or creates the POPdiary/Data/video
 * folder chain, lists the Drive videos by title, and returns the local files whose names are
 * absent there. Its onPostExecute fills the list or shows a message chosen by errorCode. Selection
 * is kept both as the flag on each Video and as names in seletedVideoArray, and every selection
 * handler updates both.
 */
package com.bridavik.prefs;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.dialog.CustomDialog;
import com.bridavik.lib.CircularLoadingView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

public class PrefsSyncBackupVideo extends BaseActivity {
    /**
     * Request codes that let onActivityResult tell the account picker, the Drive consent screen
     * and the upload screen apart.
     */
    private static final int REQUEST_SERVICE_ACCOUNT_PICKER = 91;
    private static final int REQUEST_AUTHORIZATION_SYNC = 92;
    private static final int REQUEST_BACKUP_VIDEO = 93;

    private ImageView checked_all;
    private ListView videoList;
    private VideoAdapter videoAdapter;
    private LinearLayout loading_layout, empty;
    private TextView empty_text, done;
    private CircularLoadingView loading;

    /**
     * Names of the checked videos, in the order they were checked; this is the list passed to the
     * upload screen, so it must stay in step with each Video's isSelected flag.
     */
    private ArrayList<String> seletedVideoArray = new ArrayList<>();

    /**
     * Set by initService once an account name is known; while it is null, a failed listing in
     * onPostExecute leads back to initService instead of showing an error text.
     */
    private Drive mService = null;
    private String mAccountName = null;
    private CustomDialog mCustomDialog;
    // 11: duplicate folders on Drive, 20: no videos in the diary, 21: every video is already on Drive
    private int errorCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_sync_video);

        initToolbar();

        findViews();

        // A new instance starts with mService and mAccountName null, so this first call goes
        // through the Play services check and initService.
        launchBackupVideoGDrive();

    }

    private void initToolbar() {
        RelativeLayout toolbar = findViewById(R.id.prefs_toolbar);
        TextView title = findViewById(R.id.prefs_title);
        ImageView prev = findViewById(R.id.prefs_prev);
        checked_all = findViewById(R.id.video_checked_all);


        title.setText(getString(R.string.setting_146));

        // The dark theme only recolours the status bar; otherwise an sTheme value above 100 also
        // tints the toolbar, title, back arrow and check-all icon.
        if(ThemeUtils.isDarkTheme(this)) {
            ThemeUtils.customStatusBarColor(this, R.color.color_settings, false);

        }else {
            if (Utils.pref.getInt("sTheme", 1) > 100) {
                ThemeUtils.customStatusBarColor(this, R.color.s_cyan, false);
                toolbar.setBackgroundResource(R.color.s_cyan_light);
                title.setTextColor(ContextCompat.getColor(this, R.color.tintColor));
                prev.setColorFilter(ContextCompat.getColor(this, R.color.tintColor), PorterDuff.Mode.SRC_IN);
                checked_all.setColorFilter(ContextCompat.getColor(this, R.color.tintColor), PorterDuff.Mode.SRC_IN);
            } else {
                ThemeUtils.customStatusBarColor(this, R.color.s_cyan, true);
            }

        }

    }

    private void findViews() {
        videoList = findViewById(R.id.video_list);
        done = findViewById(R.id.video_done);
        loading_layout = findViewById(R.id.video_loading_layout);
        loading = findViewById(R.id.video_loading);
        empty = findViewById(R.id.video_emptyView);
        empty_text = findViewById(R.id.video_empty_text);
    }

    /**
     * Reuses the existing Drive client when one is ready; otherwise it needs Play services to
     * build one, or offers to install them.
     */
    private void launchBackupVideoGDrive() {
        if (mService != null && mAccountName != null) {
            backupVideoGDrive();

        } else {
            if(isInstalledGooglePlayService()) {
                initService();
            }else {
                installPlayService();
            }
        }
    }

    private void backupVideoGDrive() {
        // A new task is made on each call because an AsyncTask instance can run only once; this
        // method is also called again after consent is granted.
        SyncBackupVideoList backupVideo = new SyncBackupVideoList();
        backupVideo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Binds each Video to a row with a thumbnail, name, readable size and checkbox, and records
     * checkbox changes in seletedVideoArray.
     */
    private class VideoAdapter extends ArrayAdapter<Video> {

        private Context context;
        private RequestManager glide;
        private int layoutResourceId;
        private ArrayList<Video> videoArray;
        private LayoutInflater inflater;

        private VideoAdapter(Context context, RequestManager glide, int layoutResourceId, ArrayList<Video> videoArray) {
            super(context, layoutResourceId, videoArray);
            this.context = context;
            this.glide = glide;
            this.layoutResourceId = layoutResourceId;
            this.videoArray = videoArray;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VideoHolder holder;
            Video video = videoArray.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(layoutResourceId, parent, false);
                holder = new VideoHolder();

                holder.img = convertView.findViewById(R.id.video_img);
                holder.name = convertView.findViewById(R.id.video_name);
                holder.size = convertView.findViewById(R.id.video_size);
                holder.checkBox = convertView.findViewById(R.id.video_check);
                convertView.setTag(holder);
            } else {
                holder = (VideoHolder) convertView.getTag();
            }

            RequestOptions options = new RequestOptions()
                    .error(R.drawable.iv_photo_empty)
                    .centerCrop();

            // The thumbnail comes from the local video file, and the placeholder drawable is shown
            // if it cannot be loaded.
            glide.load(Uri.fromFile(new File(PathUtils.DIRECTORY_VIDEO + video.getName())))
                    .apply(options)
                    .into(holder.img);

            holder.name.setText(video.getName());
            holder.size.setText(readableFileSize(video.getSize()));

            // The old listener is removed before setChecked, because a recycled row still holds
            // the listener for its previous position and would otherwise add or remove that
            // video's name when the box is restored.
            holder.checkBox.setOnCheckedChangeListener(null);
            // The checkbox state comes from the model flag, so scrolling or notifyDataSetChanged
            // redraws the current selection.
            holder.checkBox.setChecked(videoArray.get(position).isSelected());
            holder.checkBox.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> {
                        Video item = videoArray.get(position);
                        item.setSelected(isChecked);
                        if (isChecked) {
                            seletedVideoArray.add(item.getName());
                        } else {
                            seletedVideoArray.remove(item.getName());
                        }
                    }
            );

            return convertView;
        }

        private class VideoHolder {
            ImageView img;
            TextView name, size;
            CheckBox checkBox;
        }
    }

    /**
     * Runs the Drive lookup off the UI thread and returns the videos still to back up, or null
     * with errorCode set or a toast shown.
     */
    private class SyncBackupVideoList extends AsyncTask<Void, Integer, ArrayList<Video>> {
        @Override
        protected void onPreExecute() {
            videoList.setVisibility(View.GONE);
            done.setVisibility(View.GONE);
            loading_layout.setVisibility(View.VISIBLE);
            loading.startAnim();

            // Marks a sync as running until onPostExecute sets the status back to ready.
            Utils.syncStatus = "sync";
            // Cleared so a code left by an earlier run does not pick the message for this one.
            errorCode = 0;
        }

        @Override
        protected ArrayList<Video> doInBackground(Void... params) {
            if (mService != null) {
                try {
                    // Folder chain POPdiary/Data/video. A null from any step, including a
                    // duplicate folder that sets errorCode 11, skips to the final return null.
                    com.google.api.services.drive.model.File parent = _createParent();
                    if (parent != null) {
                        com.google.api.services.drive.model.File subParent = _createFolder("Data", parent);
                        com.google.api.services.drive.model.File child = _createFolder("video", subParent);
                        if (child != null) {
                            // The names of every video the diary database refers to; an empty list
                            // ends the task with code 20.
                            ArrayList<String> defaultVideoArray =  Utils.db.getAllVideoList();

                            if (defaultVideoArray.isEmpty()) {
                                errorCode = 20;
                                return null;
                            }

                            ArrayList<String> embedVideoArray = new ArrayList<>();

                            // Matches only non-trashed files with a video MIME type directly
                            // inside the video folder.
                            Drive.Files.List request = mService.files().list()
                                    .setQ("mimeType contains 'video/' and '" + child.getId() + "' in parents and trashed = false");

                            // Pages through the listing until Drive gives no further page token,
                            // collecting each file title.
                            do {
                                try {
                                    FileList files = request.execute();
                                    if (!files.getItems().isEmpty()) {
                                        for (com.google.api.services.drive.model.File file : files.getItems()) {
                                            embedVideoArray.add(file.getTitle());
                                        }
                                    }
                                    // 다음 페이지의 토큰을 가져온다.
                                    request.setPageToken(files.getNextPageToken());

                                } catch (IOException e) {
                                    // A listing failure is passed on to the outer handlers, which
                                    // show the consent screen or an error message.
                                    request.setPageToken(null);
                                    throw e;
                                }
                            } while (request.getPageToken() != null && request.getPageToken().length() > 0);


                            // 구글 드라이브 목록 제거
                            defaultVideoArray.removeAll(embedVideoArray);

                            ArrayList<Video> exportVideoArray = new ArrayList<>();

                            // Database names with no file in the local video directory are
                            // dropped, and the file length becomes the shown size.
                            for (String fileName : defaultVideoArray) {
                                File file = new File(PathUtils.DIRECTORY_VIDEO, fileName);
                                if (file.exists()) {
                                    Video video = new Video();
                                    video.setName(fileName);
                                    video.setSize(file.length());
                                    exportVideoArray.add(video);
                                }
                            }

                            // Every database video is already on Drive or missing locally, so the
                            // task reports code 21.
                            if(exportVideoArray.isEmpty()) {
                                errorCode = 21;

                                return null;
                            }

                            return exportVideoArray;
                        }
                    }

                } catch (final UserRecoverableAuthIOException e) {
                    Intent authorizationIntent = e.getIntent();
                    Utils.callActivityForResult(PrefsSyncBackupVideo.this, authorizationIntent, REQUEST_AUTHORIZATION_SYNC, 0);

                } catch (IOException e) {
                    // showToast posts to the UI thread, since this runs on the worker thread.
                    showToast(getString(R.string.backup_53));

                } catch (Exception e){
                    showToast(getString(R.string.sync_29));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Video> exportVideoArray) {
            loading_layout.setVisibility(View.GONE);
            loading.stopAnim();
            Utils.syncStatus = "ready";

            // A null result with a live Drive client means one of the error codes was set or a
            // toast was shown. With code 0 the switch in ShowErrorMessage sets no text.
            if (exportVideoArray != null) {
                done.setVisibility(View.VISIBLE);


                View header = getLayoutInflater().inflate(R.layout.backup_list_header, null, false);
                TextView description = header.findViewById(R.id.info_list_text);
                String text = getString(R.string.setting_158).replace(" ", "\u00A0");
                description.setText(text);
                // The header sits at adapter position 0 and is not selectable, so video rows start
                // at position 1 of the wrapped adapter.
                videoList.addHeaderView(header, null, false);

                videoAdapter = new VideoAdapter(PrefsSyncBackupVideo.this, Glide.with(PrefsSyncBackupVideo.this), R.layout.prefs_sync_video_item, exportVideoArray);

                videoList.setVisibility(View.VISIBLE);
                videoList.setAdapter(videoAdapter);
                empty.setVisibility(View.GONE);

                // parent.getAdapter() is the header-wrapping adapter, so the clicked position maps
                // straight to the right Video. The redraw then sets the checkbox without firing
                // its listener, so the name is not added twice.
                videoList.setOnItemClickListener(((parent, view, position, id) -> {
                    Video video = (Video) parent.getAdapter().getItem(position);
                    video.setSelected(!video.isSelected());
                    if (video.isSelected()) {
                        seletedVideoArray.add(video.getName());

                    } else {
                        seletedVideoArray.remove(video.getName());
                    }

                    videoAdapter.notifyDataSetChanged();

                }));

                // Sends the names under "videoList", a readable total size under "videoSize" and
                // mode 3. If nothing is selected, only a toast is shown.
                done.setOnClickListener(v -> {
                    if (seletedVideoArray.size() > 0) {
                        Intent i = new Intent(PrefsSyncBackupVideo.this, PrefsSyncBackupGDrive.class);
                        i.putExtra("mode", 3);
                        i.putStringArrayListExtra("videoList", seletedVideoArray);
                        i.putExtra("videoSize", selectedFileSize());

                        Utils.callActivityForResult(PrefsSyncBackupVideo.this, i, REQUEST_BACKUP_VIDEO, 0);


                    } else {
                        showToast(getString(R.string.setting_160));

                    }
                });

                checked_all.setOnClickListener(view -> {
                    // If every exported video is already selected, this is false and the click
                    // clears all; otherwise it selects all. For example, with 2 of 5 selected, all
                    // 5 become selected.
                    boolean isAllSelected = seletedVideoArray.size() != exportVideoArray.size();

                    seletedVideoArray.clear();


                    // Starts at 1 to skip the header, and rebuilds the name list from the flags so
                    // it holds no duplicates.
                    for (int i = 1; i < videoList.getAdapter().getCount(); i++) {
                        Video video = (Video) videoList.getAdapter().getItem(i);

                        video.setSelected(isAllSelected);

                        if (video.isSelected()) {
                            seletedVideoArray.add(video.getName());
                        }
                    }

                    videoAdapter.notifyDataSetChanged();
                });

            } else {
                // Without a Drive client, account selection is retried instead of showing an error
                // text.
                if(mService != null) {
                    ShowErrorMessage();

                }else {
                    initService();
                }
            }
        }

    }

    /**
     * Picks the power of 1024 from the base-1024 logarithm and formats with at most one decimal.
     * For example, 1536 gives digitGroups 1 and "1.5kB", 500 gives "500B", and any size of 0 or
     * below gives "0".
     */
    private String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + units[digitGroups];
    }

    /**
     * Adds up the lengths of the selected files that still exist locally and formats the total
     * with readableFileSize.
     */
    private String selectedFileSize() {
        long byte_size = 0;


        for(String itemName : seletedVideoArray) {
            File file = new File(PathUtils.DIRECTORY_VIDEO, itemName);
            if(file.exists()) {
                byte_size  += file.length();
            }
        }

        return readableFileSize(byte_size);
    }

    /**
     * Returns the single existing POPdiary folder, or creates one at the Drive root. When several
     * exist, errorCode is 11 and null is returned so that no further copy is made.
     */
    public com.google.api.services.drive.model.File _createParent() throws IOException, IllegalArgumentException, SecurityException {
        com.google.api.services.drive.model.File parent = _isParentExists();
        if (parent != null) return parent;
        // _isParentExists returns null both for no match and for duplicates, so the error code is
        // what tells the two cases apart.
        if (errorCode == 11) return null;

        parent = new com.google.api.services.drive.model.File();
        parent.setTitle("POPdiary");
        parent.setMimeType("application/vnd.google-apps.folder");

        return mService.files().insert(parent).execute();
    }

    /**
     * Finds or creates a folder with this title under parent, following the same duplicate rule as
     * _createParent. A null parent gives null, which ends the chain in doInBackground.
     */
    public com.google.api.services.drive.model.File _createFolder(String folderName, com.google.api.services.drive.model.File parent) throws IOException, IllegalArgumentException, SecurityException {
        com.google.api.services.drive.model.File folder;
        if(parent != null) {
            folder = _isFolderExists(folderName, parent);
            if (folder != null) return folder;
            if (errorCode == 11) return null;

            folder = new com.google.api.services.drive.model.File();
            folder.setTitle(folderName);
            folder.setMimeType("application/vnd.google-apps.folder");
            folder.setParents(Collections.singletonList(new ParentReference().setId(parent.getId())));

            return mService.files().insert(folder).execute();


        }

        return null;

    }

    /**
     * Collects every non-trashed folder titled POPdiary across all result pages, then returns it
     * only when there is exactly one.
     */
    public com.google.api.services.drive.model.File _isParentExists() throws IOException, IllegalArgumentException, SecurityException {
        ArrayList<com.google.api.services.drive.model.File> result = new ArrayList<>();

        Drive.Files.List request = mService.files().list()
                .setQ("mimeType = 'application/vnd.google-apps.folder' and title = 'POPdiary' and trashed = false");


        do {
            try {
                FileList fileList = request.execute();
                result.addAll(fileList.getItems());
                // 다음 페이지의 토큰을 가져온다.
                request.setPageToken(fileList.getNextPageToken());

            }catch(UserRecoverableAuthIOException e) {
                request.setPageToken(null);
                throw e;

            } catch (IOException e) {
                request.setPageToken(null);
                throw e;
            }

        } while (request.getPageToken() != null && request.getPageToken().length() > 0);

        if(result.size() == 1) {
            return result.get(0);

        }else if(result.size() > 1) {
            errorCode = 11;
            return null;

        }else {
            return null;
        }
    }

    /**
     * Same paged search as _isParentExists, limited to folders with the given title directly
     * inside parent.
     */
    public com.google.api.services.drive.model.File _isFolderExists(String folderName, com.google.api.services.drive.model.File parent) throws IOException, IllegalArgumentException, SecurityException {
        if(parent != null) {
            ArrayList<com.google.api.services.drive.model.File> result = new ArrayList<>();

            Drive.Files.List request = mService.files().list()
                    .setQ("mimeType = 'application/vnd.google-apps.folder' and title = '" + folderName + "' and '" + parent.getId() + "' in parents and trashed = false");

            do {
                try {
                    FileList fileList = request.execute();
                    result.addAll(fileList.getItems());
                    // 다음 페이지의 토큰을 가져온다.
                    request.setPageToken(fileList.getNextPageToken());

                }catch(UserRecoverableAuthIOException e) {
                    request.setPageToken(null);
                    throw e;

                } catch (IOException e) {
                    request.setPageToken(null);
                    throw e;
                }

            } while (request.getPageToken() != null && request.getPageToken().length() > 0);

            if(result.size() == 1) {
                return result.get(0);

            }else if(result.size() > 1) {
                errorCode = 11;
                return null;

            }else {
                return null;
            }

        }else {
            return null;
        }
    }

    /**
     * The credential asks only for the drive.file scope. With a saved account name it builds the
     * client and starts the task; without one it opens an account chooser, whose result saves the
     * name and calls this method again.
     */
    private void initService() {
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        getApplicationContext(), Collections.singletonList("https://www.googleapis.com/auth/drive.file"));

        mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);

        if(mAccountName == null) {
            try {
                Intent intent;
                // From Android M the platform AccountManager chooser is used, limited to Google
                // accounts; older versions use the credential's own chooser intent.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    intent = AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
                }else {
                    intent = credential.newChooseAccountIntent();
                }

                Utils.callActivityForResult(PrefsSyncBackupVideo.this, intent, REQUEST_SERVICE_ACCOUNT_PICKER, 0);

            } catch(ActivityNotFoundException e) {
                // With no chooser available, the snackbar offers the Play services store page.
                ShowSnackbar03(getString(R.string.sync_50), getString(R.string.dialog_04));
            }

        }else {
            credential.setSelectedAccountName(mAccountName);
            mService = getDriveService(credential);

            backupVideoGDrive();
        }
    }

    private Drive getDriveService(GoogleAccountCredential credential) {
        return new Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                credential)
                .build();
    }

    /**
     * Play services count as installed when the package manager knows the com.google.android.gms
     * package.
     */
    private boolean isInstalledGooglePlayService() {
        try {
            getPackageManager().getApplicationInfo("com.google.android.gms", 0 );
            return true;
        }catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Limited to the Play Store app. If it is missing, a toast is shown and the dialog
                // is still dismissed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.setPackage("com.android.vending");
                startActivity(intent);

            } catch (android.content.ActivityNotFoundException anfe) {
                showToast(getString(R.string.sync_32));
            }

            mCustomDialog.dismiss();

        }
    };

    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
        }
    };

    private void installPlayService() {
        // mCustomDialog is assigned here before either listener can run, since both listeners
        // dismiss it.
        mCustomDialog = new CustomDialog(PrefsSyncBackupVideo.this, getString(R.string.sync_30), getString(R.string.sync_31), getString(R.string.dialog_01), getString(R.string.dialog_08), dismissClickListener, installClickListener);
        mCustomDialog.show();

    }

    private void ShowSnackbar03(String message, String subAction) {
        Snackbar snackbar = Snackbar
                .make(getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction(subAction, view -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        intent.setPackage("com.android.vending");
                        startActivity(intent);

                    } catch (android.content.ActivityNotFoundException anfe) {
                        showToast(getString(R.string.sync_32));
                    }

                });

        snackbar.show();
    }

    /**
     * Shows the empty view with the text for the code left by the task or the folder lookups.
     */
    private void ShowErrorMessage() {
        empty.setVisibility(View.VISIBLE);
        switch (errorCode) {
            case 11:
                empty_text.setText(getString(R.string.intro_21));
                break;
            case 20:
                empty_text.setText(getString(R.string.comment_09));
                break;
            case 21:
                empty_text.setText(getString(R.string.comment_12));
                break;
        }

    }

    /**
     * Safe to call from the worker thread, because the toast is posted to the UI thread.
     */
    public void showToast(final String message) {
        runOnUiThread(() -> Utils.ShowToast(PrefsSyncBackupVideo.this, message));
    }

    public void PrefsOnClick(View v) {
        nfinish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SERVICE_ACCOUNT_PICKER:
                // A cancelled account choice finishes the screen, because the list cannot be
                // loaded without an account.
                if(resultCode == RESULT_OK) {
                    mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if(mAccountName != null) {
                        Utils.savePrefs("ACCOUNT_NAME", mAccountName);
                        initService();
                    }

                }else {
                    mService = null;
                    nfinish();
                }
                break;

            // After consent the whole lookup runs again from the folder chain; a refusal finishes
            // the screen.
            case REQUEST_AUTHORIZATION_SYNC:
                if (resultCode == RESULT_OK) {
                    backupVideoGDrive();
                }else {
                    mService = null;
                    nfinish();
                }
                break;

            case REQUEST_BACKUP_VIDEO:
                // Only a successful upload closes this screen; otherwise the list and its
                // selection stay as they were.
                if (resultCode == RESULT_OK) {
                    nfinish();
                }
                break;

        }

        // Reset after every result, whatever the request code.
        Utils.lockState2 = false;
    }

    private void nfinish() {
        finish();
        overridePendingTransition(0, R.anim.fade_zoom_out);
    }

    @Override
    public void onBackPressed() {
        // The first back press with a selection clears it; the next one leaves. A null adapter
        // means the list was never shown.
        if (videoAdapter != null && !seletedVideoArray.isEmpty()) {
            for (int i = 1; i < videoList.getAdapter().getCount(); i++) {
                Video video = (Video) videoList.getAdapter().getItem(i);
                if (video.isSelected()) {
                    video.setSelected(false);
                }
            }

            videoAdapter.notifyDataSetChanged();

            seletedVideoArray.clear();

        } else {
            nfinish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.onResumeLockState(this);
    }

    /**
     * A list entry holding the file name, its byte size and the selection flag that getView reads
     * when redrawing rows.
     */
    private class Video {
        String name;
        long size;
        boolean isSelected;

        private String getName() {
            return name;
        }

        private void setName(String name) {
            this.name = name;
        }

        private long getSize() {
            return size;
        }

        private void setSize(long size) {
            this.size = size;
        }


        private boolean isSelected() {
            return isSelected;
        }

        private void setSelected(boolean selected) {
            isSelected = selected;
        }


    }
}
