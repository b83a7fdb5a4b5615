/*
 * Builds video-duration messages from string resources; three helpers put the given duration into
 * a resource format string, while the overload without a duration returns its resource text
 * unchanged.
 */
package com.bridavik.video.mediapicker.utils;

import android.content.Context;

import com.bridavik.popdiary.R;

import java.util.Locale;

public class MessageUtils {
    public static String getWarningMessageVideoDuration(Context context, int duration) {
        String message = context.getResources().getString(R.string.file_35);
        // Formatting with Locale.US fixes how the duration number is written, whatever locale the
        // device uses.
        return String.format(Locale.US, message, duration);
    }

    public static String getInvalidMessageMaxVideoDuration(Context context, int duration) {
        String message = context.getResources().getString(R.string.file_34);
        return String.format(Locale.US, message, duration);
    }

    public static String getInvalidMessageMaxVideoDuration(Context context) {
        return context.getResources().getString(R.string.file_48);
    }

    public static String getInvalidMessageMinVideoDuration(Context context, int duration) {
        String message = context.getResources().getString(R.string.file_33);
        return String.format(Locale.US, message, duration);
    }
}
