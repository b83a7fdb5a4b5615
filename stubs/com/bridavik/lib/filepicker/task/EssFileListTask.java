// Stand-in for the file picker library's listing task: lists a folder off the main thread, filtered and sorted.
package com.bridavik.lib.filepicker.task;

import android.os.AsyncTask;

import com.bridavik.lib.filepicker.model.EssFile;
import com.bridavik.lib.filepicker.model.EssFileListCallBack;
import com.bridavik.lib.filepicker.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Sort types: 0 name A-Z, 1 name Z-A, 2 oldest first, 3 newest first, 4 smallest first, 5 largest
 * first, 6 extension A-Z, 7 extension Z-A. Folders come before files in each.
 */
public class EssFileListTask extends AsyncTask<Void, Void, List<EssFile>> {

    private final List<EssFile> mSelectedFiles;
    private final String mQueryPath;
    private final String mKeyword;
    private final String[] mFileTypes;
    private final int mSortType;
    private final EssFileListCallBack mCallBack;

    public EssFileListTask(List<EssFile> selectedFiles, String queryPath, String[] fileTypes, int sortType,
                           EssFileListCallBack callBack) {
        this(selectedFiles, queryPath, "", fileTypes, sortType, callBack);
    }

    /** Only names holding keyword, ignoring case, are listed; an empty keyword lists all. */
    public EssFileListTask(List<EssFile> selectedFiles, String queryPath, String keyword, String[] fileTypes,
                           int sortType, EssFileListCallBack callBack) {
        mSelectedFiles = new ArrayList<>(selectedFiles);
        mQueryPath = queryPath;
        mKeyword = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        mFileTypes = fileTypes;
        mSortType = sortType;
        mCallBack = callBack;
    }

    @Override
    protected List<EssFile> doInBackground(Void... voids) {
        List<EssFile> folders = new ArrayList<>();
        List<EssFile> files = new ArrayList<>();
        File[] children = new File(mQueryPath).listFiles();
        if (children == null) return folders;
        for (File child : children) {
            if (isCancelled()) break;
            if (child.isHidden() || !child.getName().toLowerCase(Locale.ROOT).contains(mKeyword)) continue;
            if (child.isDirectory()) {
                folders.add(new EssFile(child));
            } else if (FileUtils.hasType(child, mFileTypes)) {
                EssFile file = new EssFile(child);
                for (EssFile selected : mSelectedFiles) {
                    if (selected.getAbsolutePath().equals(file.getAbsolutePath())) file.setChecked(true);
                }
                files.add(file);
            }
        }
        Comparator<EssFile> order = comparator(mSortType);
        Collections.sort(folders, order);
        Collections.sort(files, order);
        folders.addAll(files);
        return folders;
    }

    private static Comparator<EssFile> comparator(int sortType) {
        Comparator<EssFile> byName = (a, b) -> a.getName().compareToIgnoreCase(b.getName());
        Comparator<EssFile> order;
        switch (sortType / 2) {
            case 1:
                order = (a, b) -> Long.compare(a.lastModified(), b.lastModified());
                break;
            case 2:
                order = (a, b) -> Long.compare(a.length(), b.length());
                break;
            case 3:
                order = (a, b) -> extension(a).compareTo(extension(b));
                break;
            default:
                order = byName;
        }
        order = order.thenComparing(byName);
        return sortType % 2 == 1 ? order.reversed() : order;
    }

    private static String extension(EssFile file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    @Override
    protected void onPostExecute(List<EssFile> files) {
        mCallBack.onFindFileList(mQueryPath, files);
    }
}
