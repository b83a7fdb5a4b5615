/*
 * A file picker that browses folders on device storage, with optional keyword filtering, and
 * returns the chosen files. The saved volume and sort preferences set the starting folder and sort
 * type. Each navigation starts an EssFileListTask, whose onFindFileList callback refreshes the
 * list, the breadcrumb trail and the scroll position. Rows ask for child counts through
 * onLoadFileCount; those tasks are tracked and cancelled when a new listing arrives.
 * mSelectedFileList is passed to every list task and returned under "extra_result_selection".
 */
package com.bridavik.lib.filepicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bridavik.dialog.FileMenuDrawer;
import com.bridavik.lib.filepicker.adapter.BreadAdapter;
import com.bridavik.lib.filepicker.adapter.FileListAdapter;
import com.bridavik.lib.filepicker.model.BreadModel;
import com.bridavik.lib.filepicker.model.EssFile;
import com.bridavik.lib.filepicker.model.EssFileCountCallBack;
import com.bridavik.lib.filepicker.model.EssFileListCallBack;
import com.bridavik.lib.filepicker.task.EssFileCountTask;
import com.bridavik.lib.filepicker.task.EssFileListTask;
import com.bridavik.lib.filepicker.util.FileUtils;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectFileByBrowserActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, EssFileListCallBack, EssFileCountCallBack, FileListAdapter.onLoadFileCountListener {
    /**
     * Defaults to the external storage root. Folder paths keep a trailing separator, because child
     * paths are built by appending the name plus a separator.
     */
    private String mCurFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    private String mSdCardName = "";
    /**
     * mSortBy and mOrder cache the "fileSortBy" and "fileOrder" preferences, so that after the
     * menu closes the code can tell whether anything changed.
     */
    private int mSortBy = 0;
    private int mOrder = 0;
    /**
     * Set just before listing a different volume, so the next onFindFileList replaces the whole
     * breadcrumb trail instead of diffing it; it is then reset.
     */
    private boolean mHasChangeSdCard = false;

    private TextView mTitle;
    private ImageView mEnd;
    private EditText mSearchInput;
    private EssFileListTask essFileListTask;
    private EssFileCountTask essFileCountTask;
    /**
     * Every pending child-count task, so all of them can be cancelled together.
     */
    private List<EssFileCountTask> mCountTasks = new ArrayList<>();
    private List<String> mSdCardList;
    private RecyclerView mRecyclerView;
    private RecyclerView mBreadRecyclerView;
    private FileListAdapter mAdapter;
    private BreadAdapter mBreadAdapter;
    private ArrayList<EssFile> mSelectedFileList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.filepicker_home);
        ThemeUtils.transparentStatusBar(this);

        mSdCardName = Utils.pref.getString("fileSdCardName", getString(R.string.music_003));
        mSortBy = Utils.pref.getInt("fileSortBy", 0);
        mOrder = Utils.pref.getInt("fileOrder", 0);
        // Runs before the first listing so that listing already uses the saved sort type.
        initSortBy(mSortBy, mOrder);
        mSdCardList = FileUtils.getAllSdPaths(this);
        // With no storage paths found, browsing starts from the default root.
        if (!mSdCardList.isEmpty()) {
            mCurFolder = FileUtils.getChangeSdCard(this, mSdCardName, mSdCardList);
        }
        initUi();
        // An empty keyword lists the starting folder unfiltered.
        searchData("");
    }

    private void initUi() {
        mTitle = findViewById(R.id.toolbar_title);
        // Formats the title with the number selected and the maximum allowed; it is reformatted
        // after every selection change.
        mTitle.setText(String.format(getString(R.string.music_001), mSelectedFileList.size(), SelectOptions.getInstance().maxCount));

        mSearchInput = findViewById(R.id.search_input);
        mSearchInput.setHintTextColor(ContextCompat.getColor(this, ThemeUtils.isLightTheme(this) ? R.color.tintColor_t60 : R.color.white_t60));
        mSearchInput.addTextChangedListener(new AutoTextChangedListener(this));

        mEnd = findViewById(R.id.toolbar_end);
        mEnd.setOnClickListener(view -> onBackPressed());
        View mMenu = findViewById(R.id.toolbar_menu);
        mMenu.setOnClickListener(view -> OpenFileMenu());
        View mSearch = findViewById(R.id.toolbar_search);
        mSearch.setOnClickListener(view -> OpenActionSearch());

        mRecyclerView = findViewById(R.id.rcv_file_list);
        mBreadRecyclerView = findViewById(R.id.breadcrumbs_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FileListAdapter(new ArrayList<>());
        mAdapter.setLoadFileCountListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // Binding gives the adapter its RecyclerView, which setEmptyView later uses when a listing
        // comes back empty.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemClickListener(this);

        mBreadRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mBreadAdapter = new BreadAdapter(new ArrayList<>());
        mBreadRecyclerView.setAdapter(mBreadAdapter);
        mBreadAdapter.bindToRecyclerView(mBreadRecyclerView);
        mBreadAdapter.setOnItemChildClickListener(this);
    }


    private void initData() {
        executeListTask(mSelectedFileList,
                mCurFolder,
                SelectOptions.getInstance().getFileTypes(),
                SelectOptions.getInstance().getSortType());
    }

    private void executeListTask(List<EssFile> selectedFileList, String filePath, String[] fileTypes, int sortType) {
        essFileListTask = new EssFileListTask(selectedFileList,
                filePath,
                fileTypes,
                sortType,
                this);
        essFileListTask.execute();
    }

    private void searchData(String keyword) {
        searchListTask(mSelectedFileList,
                mCurFolder,
                keyword,
                SelectOptions.getInstance().getFileTypes(),
                SelectOptions.getInstance().getSortType());

    }

    /**
     * Each call starts a new list task and keeps only the latest in essFileListTask, which
     * onDestroy cancels.
     */
    private void searchListTask(List<EssFile> selectedFileList, String filePath, String keyword, String[] fileTypes, int sortType) {
        essFileListTask = new EssFileListTask(selectedFileList,
                filePath,
                keyword,
                fileTypes,
                sortType,
                this);
        essFileListTask.execute();
    }

    @Override
    public void onFindFileList(String filePath, List<EssFile> files) {
        if (files.isEmpty()) {
            mAdapter.setEmptyView(R.layout.filepicker_empty);
        }
        // The folder is taken from the callback, so mCurFolder always matches what is on screen,
        // not what was last requested.
        mCurFolder = filePath;
        // Pending count tasks carry row positions from the old list, so they are cancelled before
        // the new data replaces it.
        cancelCountTasks();
        mAdapter.setNewData(files);

        List<BreadModel> data = FileUtils.getBreadModeListFromPath(this, mSdCardList, mCurFolder);
        if (mHasChangeSdCard) {
            mBreadAdapter.setNewData(data);
            mHasChangeSdCard = false;
        } else {
            // A longer trail means the user went deeper, so only the new trailing crumbs are
            // appended. Otherwise the trail is cut to the first endIndex entries when endIndex is
            // positive; for example, endIndex 2 on [root, A, B] keeps [root, A].
            if (data.size() > mBreadAdapter.getData().size()) {
                List<BreadModel> newChild = BreadModel.getNewBreadModel(mBreadAdapter.getData(), data);
                mBreadAdapter.addData(newChild);
            } else {
                int endIndex = BreadModel.getRemovedBreadModel(mBreadAdapter.getData(), data);
                if (endIndex > 0) {
                    mBreadAdapter.setNewData(mBreadAdapter.getData().subList(0, endIndex));
                }
            }
        }
        mBreadRecyclerView.smoothScrollToPosition(mBreadAdapter.getItemCount() - 1);
        // Resets to the top, then scrolls by the offset saved on the last crumb. This restores
        // where the user was when they left that folder. It needs the trail to hold at least one
        // entry.
        mRecyclerView.scrollToPosition(0);
        int position = mBreadAdapter.getData().get(mBreadAdapter.getData().size() - 1).getPrePosition();
        mRecyclerView.scrollBy(0, position);
    }

    /**
     * Here position indexes the current list data; the named payload lets the row update only its
     * counts.
     */
    @Override
    public void onFindChildFileAndFolderCount(int position, String fileCount, String folderCount) {
        mAdapter.getData().get(position).setChildCounts(fileCount, folderCount);
        mAdapter.notifyItemChanged(position, "childCountChanges");
    }

    @Override
    public void onLoadFileCount(int position) {
        // Every count task is tracked, so a new listing or onDestroy can cancel all pending counts.
        essFileCountTask = new EssFileCountTask(position,
                mAdapter.getData().get(position).getAbsolutePath(),
                SelectOptions.getInstance().getFileTypes(),
                this);
        mCountTasks.add(essFileCountTask);
        essFileCountTask.execute();
    }

    /**
     * cancel(true) also interrupts running work. Clearing the list afterwards keeps it from
     * growing across listings.
     */
    private void cancelCountTasks() {
        for (EssFileCountTask task : mCountTasks) {
            task.cancel(true);
        }
        mCountTasks.clear();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter.equals(mAdapter)) {
            EssFile file = mAdapter.getData().get(position);
            if (file.isDirectory()) {
                // Saves the current scroll offset on the current folder's crumb, so returning
                // later restores it.
                mBreadAdapter.getData().get(mBreadAdapter.getData().size() - 1).setPrePosition(mRecyclerView.computeVerticalScrollOffset());
                // Opens the child folder with the current search text kept as the filter.
                searchListTask(mSelectedFileList,
                        mCurFolder + file.getName() + File.separator,
                        mSearchInput.getText().toString().trim(),
                        SelectOptions.getInstance().getFileTypes(),
                        SelectOptions.getInstance().getSortType());
            } else {
                //单选
                if (SelectOptions.getInstance().isSingle) {
                    // In single mode the first tap finishes at once. It calls super.onBackPressed
                    // to skip this class's back handling, which would otherwise close the search
                    // or go up a folder.
                    mSelectedFileList.add(file);
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("extra_result_selection", mSelectedFileList);
                    setResult(RESULT_OK, intent);
                    super.onBackPressed();
                } else {
                    //多个文件
                    if (mAdapter.getData().get(position).isChecked()) {
                        int removeIndex = findFileIndex(file);
                        if (removeIndex != -1)
                            mSelectedFileList.remove(removeIndex);
                    } else {
                        if (mSelectedFileList.size() >= SelectOptions.getInstance().maxCount) {
                            Utils.showToast(this, String.format(getString(R.string.music_016), SelectOptions.getInstance().maxCount));
                            return;
                        }
                        mSelectedFileList.add(file);
                    }
                    // The row's checked flag flips only after the selection list has been updated,
                    // so the two stay in step.
                    mAdapter.getData().get(position).setChecked(!mAdapter.getData().get(position).isChecked());
                    mAdapter.notifyItemChanged(position, "");
                    mTitle.setText(String.format(getString(R.string.music_001), mSelectedFileList.size(), SelectOptions.getInstance().maxCount));
                }
            }
        }
    }

    /**
     * Matches by absolute path, so an entry added from an earlier listing is found even when it is
     * a different object. Returns -1 when there is no match.
     */
    private int findFileIndex(EssFile file) {
        for (int i = 0; i < mSelectedFileList.size(); i++) {
            if (mSelectedFileList.get(i).getAbsolutePath().equals(file.getAbsolutePath()))
                return i;
        }
        return -1;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter.equals(mBreadAdapter)) {
            if (view.getId() == R.id.btn_bread) {
                // A tap on a crumb resolves that crumb's folder path. Tapping the current folder
                // does nothing.
                String pathByPosition = FileUtils.getBreadModelListByPosition(this, mSdCardList, mBreadAdapter.getData(), position);
                if (mCurFolder.equals(pathByPosition)) return;
                searchListTask(mSelectedFileList, pathByPosition,
                        mSearchInput.getText().toString().trim(),
                        SelectOptions.getInstance().getFileTypes(),
                        SelectOptions.getInstance().getSortType());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search field and does nothing else.
        if (mSearchInput.getVisibility() == View.VISIBLE) {
            CloseActionSearch();
            return;
        }
        // At the top of a volume, back finishes the activity. A result is set only when something
        // was selected, so an empty selection leaves the result unset.
        if (!FileUtils.canBackParent(mCurFolder, mSdCardList)) {
            if (!mSelectedFileList.isEmpty()) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("extra_result_selection", mSelectedFileList);
                setResult(RESULT_OK, intent);
            }
            finish();
            overridePendingTransition(0, R.anim.fade_zoom_out);
        } else {
            // Lists the parent folder. For example, "/storage/emulated/0/Music/" becomes
            // "/storage/emulated/0/", because File drops the trailing separator before
            // getParentFile.
            searchListTask(mSelectedFileList,
                    new File(mCurFolder).getParentFile().getAbsolutePath() + File.separator,
                    mSearchInput.getText().toString().trim(),
                    SelectOptions.getInstance().getFileTypes(),
                    SelectOptions.getInstance().getSortType());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the latest list task and every tracked count task, so no callback reaches a
        // destroyed activity.
        if (essFileListTask != null) essFileListTask.cancel(true);
        if (essFileCountTask != null) essFileCountTask.cancel(true);
        cancelCountTasks();
    }

    /**
     * Walks the rows in order, checking unselected files and skipping folders until maxCount is
     * reached. For example, with a maxCount of 9, 7 already chosen and 5 unchecked files, only the
     * first 2 are added.
     */
    public void selectAllFile() {
        EssFile file;
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            file = mAdapter.getData().get(i);
            if (!file.isDirectory() && !file.isChecked() && mSelectedFileList.size() < SelectOptions.getInstance().maxCount) {
                mSelectedFileList.add(file);
                file.setChecked(true);
            }
        }
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), "");
        mTitle.setText(String.format(getString(R.string.music_001), mSelectedFileList.size(), SelectOptions.getInstance().maxCount));
    }


    /**
     * When the drawer closes, the chosen volume and the sort preferences are read again and
     * compared with the cached values. Nothing changed means no new listing.
     */
    private void OpenFileMenu() {
        FileMenuDrawer dialog = new FileMenuDrawer(this, mSdCardList, mSdCardName);
        dialog.setOnDismissListener(dialog1 -> {
            String sdCardName = dialog.getSdCardName();
            int sortBy = Utils.pref.getInt("fileSortBy", 0);
            int order = Utils.pref.getInt("fileOrder", 0);
            boolean sameSdCard = mSdCardName.equals(sdCardName);
            boolean sameSortBy = mSortBy == sortBy;
            boolean sameSortOrder = mOrder == order;
            //判断是否有改变
            if (sameSdCard && sameSortBy && sameSortOrder) return;
            mSdCardName = sdCardName;
            mSortBy = sortBy;
            mOrder = order;
            // The sort type comes from the pair (order, sortBy): order 0 maps sortBy 0–3 to 0, 3,
            // 4, 6, and order 1 maps them to 1, 2, 5, 7. Any other pair leaves the sort type
            // unchanged.
            if (order == 0) {
                switch (sortBy) {
                    case 0:
                        SelectOptions.getInstance().setSortType(0);
                        break;
                    case 1:
                        SelectOptions.getInstance().setSortType(3);
                        break;
                    case 2:
                        SelectOptions.getInstance().setSortType(4);
                        break;
                    case 3:
                        SelectOptions.getInstance().setSortType(6);
                        break;
                }
            } else if (order == 1) {
                switch (sortBy) {
                    case 0:
                        SelectOptions.getInstance().setSortType(1);
                        break;
                    case 1:
                        SelectOptions.getInstance().setSortType(2);
                        break;
                    case 2:
                        SelectOptions.getInstance().setSortType(5);
                        break;
                    case 3:
                        SelectOptions.getInstance().setSortType(7);
                        break;
                }
            }
            // A volume change lists that volume's root with no keyword, and the trail is rebuilt.
            if (!sameSdCard) {
                mHasChangeSdCard = true;
                String sdCardPath = FileUtils.getChangeSdCard(this, mSdCardName, mSdCardList);
                searchListTask(mSelectedFileList,
                        sdCardPath,
                        "",
                        SelectOptions.getInstance().getFileTypes(),
                        SelectOptions.getInstance().getSortType());
            } else {
                // With the same volume, the saved offset is zeroed so the re-sorted current folder
                // opens at the top.
                mBreadAdapter.getData().get(mBreadAdapter.getData().size() - 1).setPrePosition(0);
                searchListTask(mSelectedFileList,
                        mCurFolder,
                        mSearchInput.getText().toString().trim(),
                        SelectOptions.getInstance().getFileTypes(),
                        SelectOptions.getInstance().getSortType());
            }
        });
        dialog.show();
    }

    /**
     * Applies the same (order, sortBy) mapping to the sort type as the menu's dismiss handler.
     */
    private void initSortBy(int sortBy, int order) {
        if (order == 0) {
            switch (sortBy) {
                case 0:
                    SelectOptions.getInstance().setSortType(0);
                    break;
                case 1:
                    SelectOptions.getInstance().setSortType(3);
                    break;
                case 2:
                    SelectOptions.getInstance().setSortType(4);
                    break;
                case 3:
                    SelectOptions.getInstance().setSortType(6);
                    break;
            }
        } else if (order == 1) {
            switch (sortBy) {
                case 0:
                    SelectOptions.getInstance().setSortType(1);
                    break;
                case 1:
                    SelectOptions.getInstance().setSortType(2);
                    break;
                case 2:
                    SelectOptions.getInstance().setSortType(5);
                    break;
                case 3:
                    SelectOptions.getInstance().setSortType(7);
                    break;
            }
        }
    }

    /**
     * The field's visibility is what onBackPressed checks to decide whether back closes the
     * search.
     */
    private void OpenActionSearch() {
        Utils.fadeInAnimation(mSearchInput, 400);
        mEnd.setImageResource(R.drawable.ic_action_close);
        mSearchInput.requestFocus();
    }


    private void CloseActionSearch() {
        Utils.fadeOutAnimation(mSearchInput, 400);
        mEnd.setImageResource(R.drawable.ic_action_back);
        // Clearing the text makes the watcher list the folder unfiltered; skipping an already
        // empty field avoids a redundant listing.
        if (mSearchInput.length() > 0) mSearchInput.setText("");
    }

    /**
     * Sets the whole window's alpha, from 0 (transparent) to 1 (opaque).
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    public class AutoTextChangedListener implements TextWatcher {
        Context context;

        public AutoTextChangedListener(Context ctxt) {
            context = ctxt;
        }

        /**
         * Every text change starts a new list task for mCurFolder using the trimmed text.
         * Exceptions are only printed.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                String term = mSearchInput.getText().toString().trim();
                searchData(term);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    }


}
