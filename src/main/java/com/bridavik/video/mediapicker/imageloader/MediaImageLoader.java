/*
 * Defines one operation that shows the image at a given Uri inside an ImageView.
 */
package com.bridavik.video.mediapicker.imageloader;

import android.net.Uri;
import android.widget.ImageView;

public interface MediaImageLoader {
    void displayImage(Uri uri, ImageView imageView);
}
