// Stand-in for the file picker library's options: the one set of choices the browser reads.
package com.bridavik.lib.filepicker;

public class SelectOptions {

    private static final SelectOptions INSTANCE = new SelectOptions();

    public boolean isSingle = false;
    public int maxCount = 10;
    /** Extensions without the dot; empty lists every file. */
    private String[] mFileTypes = new String[0];
    /** See EssFileListTask for the orders. */
    private int mSortType = 0;

    public static SelectOptions getInstance() {
        return INSTANCE;
    }

    public String[] getFileTypes() {
        return mFileTypes;
    }

    public int getSortType() {
        return mSortType;
    }

    public void setSortType(int sortType) {
        mSortType = sortType;
    }
}
