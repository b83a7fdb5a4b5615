/*
 * Static helpers for YouTube links. They extract a video id, build thumbnail addresses, prefer
 * local thumbnail files, open a video outside the app, and check whether the current network is
 * allowed for playback.
 */
package com.bridavik.youtube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bridavik.sync.NetworkUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeUtils {

    public static String getYoutubeVideoId(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Shorts links are rewritten to the watch?v= form so the pattern's query branch catches
        // them.
        url = url.replace("shorts/", "watch?v=");

        String pattern = "^.*(?:(?:youtu\\.be\\/|v\\/|vi\\/|u\\/\\w\\/|embed\\/)|(?:(?:watch)?\\?v(?:i)?=|\\&v(?:i)?=))([^#\\&\\?]*).*";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    // is Youtube URL?
    public static boolean isYoutubeUrl(String url) {
        return getYoutubeVideoId(url) != null;
    }

    public static String getYoutubeMaxThumbnail(String videoId) {
        return "https://i.ytimg.com/vi/" + videoId + "/maxresdefault.jpg";
    }

    public static String getYoutubeThumbnail(String url) {
        return "https://img.youtube.com/vi/" + getYoutubeVideoId(url) + "/mqdefault.jpg";
    }

    // 유튜브 앱으로 시청
    public static void watchYoutubeVideo(Activity activity, String id) {
        try {
            // Tries the vnd.youtube scheme first and, if that throws ActivityNotFoundException,
            // opens the web watch page instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
            Utils.callActivityForResult(activity, intent, 9000, 0);
        }
        catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
            Utils.callActivityForResult(activity, intent, 9000, 0);
        }
    }

    public static boolean isYoutubeConnectionStatus(Context context) {

        boolean isUse = Utils.pref.getBoolean("YOUTUBE_USE_DATA", false);
        int networkStatus = NetworkUtils.getConnectivityStatus(context);

        // Without the YOUTUBE_USE_DATA preference only Wi-Fi counts; with it, mobile data counts
        // too.
        if (!isUse) {
            return networkStatus == NetworkUtils.TYPE_WIFI;
        }
        else {
            return (networkStatus == NetworkUtils.TYPE_WIFI
                    || networkStatus == NetworkUtils.TYPE_MOBILE);
        }
    }

    public static String getYoutubeUrl(String path, String videoId) {

        String thumbnail;
        // Prefers a local file named after the video id with a .jpg extension under path;
        // otherwise it falls back to the max-resolution thumbnail address.
        if (!TextUtils.isEmpty(videoId)) {
            thumbnail = path + videoId + ".jpg";
            if (PathUtils.fileExists(thumbnail)) {
                return thumbnail;
            }
        }
        return YoutubeUtils.getYoutubeMaxThumbnail(videoId);
    }

    public static String getYoutubeFileUrl(String path, String url) {

        // Does the same lookup keyed by the id parsed from url, but falls back to the url itself.
        String id = getYoutubeVideoId(url);

        String thumbnail;
        if (!TextUtils.isEmpty(id)) {
            thumbnail = path + id + ".jpg";
            if (PathUtils.fileExists(thumbnail)) {
                return thumbnail;
            }
        }
        return url;
    }
}
