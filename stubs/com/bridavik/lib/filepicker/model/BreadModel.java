// Stand-in for the file picker library's breadcrumb: one folder of the path shown, and the list's scroll offset when it was left.
package com.bridavik.lib.filepicker.model;

import java.util.ArrayList;
import java.util.List;

public class BreadModel {

    private final String mCurName;
    private int mPrePosition;

    public BreadModel(String curName) {
        mCurName = curName;
    }

    public String getCurName() {
        return mCurName;
    }

    public int getPrePosition() {
        return mPrePosition;
    }

    public void setPrePosition(int prePosition) {
        mPrePosition = prePosition;
    }

    /** The crumbs of newList past the end of oldList, for a folder deeper down. */
    public static List<BreadModel> getNewBreadModel(List<BreadModel> oldList, List<BreadModel> newList) {
        return new ArrayList<>(newList.subList(Math.min(oldList.size(), newList.size()), newList.size()));
    }

    /**
     * How many crumbs of oldList stay for newList: those up to the first that differs, at most
     * newList's length.
     */
    public static int getRemovedBreadModel(List<BreadModel> oldList, List<BreadModel> newList) {
        int i = 0;
        while (i < oldList.size() && i < newList.size()
                && oldList.get(i).getCurName().equals(newList.get(i).getCurName())) {
            i++;
        }
        return i;
    }
}
