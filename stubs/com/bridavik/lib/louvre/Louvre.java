// Stand-in for the Louvre library's entry point: opens the app's gallery screen to choose up to a number of photos.
package com.bridavik.lib.louvre;

import android.app.Activity;
import android.content.Intent;

public class Louvre {

    /** The screen is named, not linked, as the library's own screen would be; it answers with "extra.SELECTION". */
    private static final String GALLERY_ACTIVITY = "com.bridavik.lib.louvre.home.GalleryActivity";
    private static final String EXTRA_MAX_SELECTION = "extra.MAX_SELECTION";

    private final Activity mActivity;
    private int mRequestCode;
    private int mMaxSelection;

    private Louvre(Activity activity) {
        mActivity = activity;
    }

    public static Louvre init(Activity activity) {
        return new Louvre(activity);
    }

    public Louvre setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    /** 0 or less leaves the gallery's own limit. */
    public Louvre setMaxSelection(int maxSelection) {
        mMaxSelection = maxSelection;
        return this;
    }

    public void open() {
        Intent intent = new Intent().setClassName(mActivity, GALLERY_ACTIVITY);
        if (mMaxSelection > 0) intent.putExtra(EXTRA_MAX_SELECTION, mMaxSelection);
        mActivity.startActivityForResult(intent, mRequestCode);
    }
}
