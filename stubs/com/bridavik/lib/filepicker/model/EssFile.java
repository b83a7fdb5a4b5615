// Stand-in for the file picker library's file entry: a file or folder of the list, whether it is chosen, and a folder's counts.
package com.bridavik.lib.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class EssFile implements Parcelable {

    private final File mFile;
    private boolean mChecked;
    private String mChildFileCount;
    private String mChildFolderCount;

    public EssFile(File file) {
        mFile = file;
    }

    public String getAbsolutePath() {
        return mFile.getAbsolutePath();
    }

    public String getName() {
        return mFile.getName();
    }

    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    public long length() {
        return mFile.length();
    }

    public long lastModified() {
        return mFile.lastModified();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    /** Null until the folder has been counted. */
    public String getChildFileCount() {
        return mChildFileCount;
    }

    public String getChildFolderCount() {
        return mChildFolderCount;
    }

    public void setChildCounts(String fileCount, String folderCount) {
        mChildFileCount = fileCount;
        mChildFolderCount = folderCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFile.getAbsolutePath());
        dest.writeByte((byte) (mChecked ? 1 : 0));
    }

    public static final Creator<EssFile> CREATOR = new Creator<EssFile>() {
        @Override
        public EssFile createFromParcel(Parcel in) {
            EssFile file = new EssFile(new File(in.readString()));
            file.mChecked = in.readByte() != 0;
            return file;
        }

        @Override
        public EssFile[] newArray(int size) {
            return new EssFile[size];
        }
    };
}
