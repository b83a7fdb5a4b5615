// Stand-in for the file picker library's counting task: counts a folder's listed files and its subfolders off the main thread.
package com.bridavik.lib.filepicker.task;

import android.os.AsyncTask;

import com.bridavik.lib.filepicker.model.EssFileCountCallBack;
import com.bridavik.lib.filepicker.util.FileUtils;

import java.io.File;

public class EssFileCountTask extends AsyncTask<Void, Void, int[]> {

    private final int mPosition;
    private final String mPath;
    private final String[] mFileTypes;
    private final EssFileCountCallBack mCallBack;

    public EssFileCountTask(int position, String path, String[] fileTypes, EssFileCountCallBack callBack) {
        mPosition = position;
        mPath = path;
        mFileTypes = fileTypes;
        mCallBack = callBack;
    }

    @Override
    protected int[] doInBackground(Void... voids) {
        int[] counts = new int[2];
        File[] children = new File(mPath).listFiles();
        if (children == null) return counts;
        for (File child : children) {
            if (child.isHidden()) continue;
            if (child.isDirectory()) {
                counts[1]++;
            } else if (FileUtils.hasType(child, mFileTypes)) {
                counts[0]++;
            }
        }
        return counts;
    }

    @Override
    protected void onPostExecute(int[] counts) {
        mCallBack.onFindChildFileAndFolderCount(mPosition, String.valueOf(counts[0]), String.valueOf(counts[1]));
    }
}
