// Stand-in for the file picker library's callback of a folder's file and subfolder counts.
package com.bridavik.lib.filepicker.model;

public interface EssFileCountCallBack {
    /** position is the row of the folder counted. */
    void onFindChildFileAndFolderCount(int position, String fileCount, String folderCount);
}
