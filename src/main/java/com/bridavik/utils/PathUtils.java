package com.bridavik.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.bridavik.sqlite.table.Diary;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Where the app keeps its files, and the file helpers the screens share.
 *
 * Diary media live in the app's own folder on shared storage (what getExternalFilesDir(null)
 * gives on the primary volume; the old POPdiary/Data folder is copied there as it is): route/
 * holds database backups, photo/ the pictures and drawings (a video's thumbnail is its name with
 * .jpg), thumb/ and thumb_1/ scaled copies, and so on. Every DIRECTORY_ and STORAGE_ path ends
 * with "/", so a file name is simply appended. The live database is the app's databases/popdiarydb.
 * What a person keeps (camera shots, saved videos, PDFs, exports) goes to the public folders.
 */
public class PathUtils {

    private static final String PACKAGE = "com.bridavik.popdiary";

    public static final String DIRECTORY_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/" + PACKAGE + "/files/";
    public static final String DIRECTORY_ROUTE = DIRECTORY_ROOT + "route/";
    public static final String DIRECTORY_PHOTO = DIRECTORY_ROOT + "photo/";
    public static final String DIRECTORY_VIDEO = DIRECTORY_ROOT + "video/";
    public static final String DIRECTORY_AUDIO = DIRECTORY_ROOT + "audio/";
    public static final String DIRECTORY_FILE = DIRECTORY_ROOT + "file/";
    public static final String DIRECTORY_FONT = DIRECTORY_ROOT + "font/";
    public static final String DIRECTORY_YOUTUBE = DIRECTORY_ROOT + "youtube/";
    public static final String DIRECTORY_THUMB = DIRECTORY_ROOT + "thumb/";
    public static final String DIRECTORY_THUMB_1 = DIRECTORY_ROOT + "thumb_1/";
    public static final String DIRECTORY_DOWNLOAD = DIRECTORY_ROOT + "download/";
    public static final String DIRECTORY_TEMP = DIRECTORY_ROOT + "temp/";

    /** Where a copy of the database waits on its way to or from Drive or a device backup. */
    public static final String DIRECTORY_DATABASE = DIRECTORY_ROOT + "database/";
    /** The live database; the start points it at the file the database helper opens. */
    public static File DATA_DIRECTORY_DATABASE = new File(Environment.getDataDirectory().getAbsolutePath()
            + "/data/" + PACKAGE + "/databases/", "popdiarydb");

    public static final String STORAGE_CAMERA = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/POPdiary/";
    public static final String STORAGE_VIDEO = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/POPdiary/";
    public static final String STORAGE_EXPORT = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/POPdiary/";
    public static final String STORAGE_PDF = STORAGE_EXPORT + "PDF/";

    private static final String[] FOLDERS = {DIRECTORY_ROUTE, DIRECTORY_PHOTO, DIRECTORY_VIDEO,
            DIRECTORY_AUDIO, DIRECTORY_FILE, DIRECTORY_FONT, DIRECTORY_YOUTUBE, DIRECTORY_THUMB,
            DIRECTORY_THUMB_1, DIRECTORY_DOWNLOAD, DIRECTORY_TEMP, DIRECTORY_DATABASE};

    /** Makes every app folder that is missing. */
    public static void CreateFolder() {
        for (String folder : FOLDERS) {
            createDirectory(folder);
        }
    }

    public static File createDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /** Deletes what the folder holds and keeps the folder. A null folder is ignored. */
    public static void cleanDirectory(File dir) {
        if (dir == null) return;
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) cleanDirectory(f);
            f.delete();
        }
    }

    /** The first file named name in dir or a folder below it, or null. */
    public static File findFile(File dir, String name) {
        File[] files = dir.listFiles();
        if (files == null) return null;
        for (File file : files) {
            if (file.isDirectory()) {
                File found = findFile(file, name);
                if (found != null) return found;
            } else if (file.getName().equals(name)) {
                return file;
            }
        }
        return null;
    }

    /** Closes the stream, if any, and ignores an error in closing. */
    public static void closeQuietly(Closeable stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static void DeleteFile(String path) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        if (file.exists()) file.delete();
    }

    public static void DeleteFile(String dir, String name) {
        if (TextUtils.isEmpty(name)) return;
        DeleteFile(dir + name);
    }

    /** type 0 deletes the video and its thumbnail in the photo folder, other types the video only. */
    public static void DeleteVideo(String name, int type) {
        if (TextUtils.isEmpty(name)) return;
        DeleteFile(DIRECTORY_VIDEO + name);
        if (type == 0) DeleteFile(DIRECTORY_PHOTO + name.replace(".mp4", ".jpg"));
    }

    /** Throws when the copy fails, so the caller can tell the user. */
    public static void CopyFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
    }

    /** The name's last dot and what follows it, e.g. ".ttf"; a name without a dot throws. */
    public static String getExtension(String name) {
        return name.substring(name.lastIndexOf("."));
    }

    /** Never null: an unknown kind is application/octet-stream. */
    public static String getMimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String type = TextUtils.isEmpty(ext) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        return type == null ? "application/octet-stream" : type;
    }

    /** 1536 gives "1.5KB"; sizes under 1KB are given in B. */
    public static String FormatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#0.0");
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return df.format(size / 1024.0) + "KB";
        if (size < 1024L * 1024 * 1024) return df.format(size / (1024.0 * 1024)) + "MB";
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** The size of a file, or of everything in a folder. */
    public static String getAutoFileOrFilesSize(File file) {
        return FormatFileSize(sizeOf(file));
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) for (File f : files) size += sizeOf(f);
        return size;
    }

    public static long getFileSize(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return new File(uri.getPath()).length();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public static boolean isNewGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }

    public static boolean isPicasaPhotosUri(Uri uri) {
        return uri.getAuthority() != null && uri.getAuthority().startsWith("com.google.android.gallery3d");
    }

    /**
     * Pictures from the cloud albums have no file on the device: the picture is copied into the
     * temp folder and the copy's Uri returned, or the given Uri when the copy fails.
     */
    public static Uri GoogleImageFile(Context context, Uri uri) {
        File file = copyToTemp(context.getContentResolver(), uri, "google_" + System.currentTimeMillis() + ".jpg");
        return file == null ? uri : Uri.fromFile(file);
    }

    /**
     * A file path for a picked item: the file itself for file: Uris, the media store's path where
     * it has one, else a copy in the temp folder. Null when nothing can be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0 && !cursor.isNull(data) && new File(cursor.getString(data)).canRead()) {
                    return cursor.getString(data);
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0) name = cursor.getString(display);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (name != null) name = new File(name).getName();
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) name = "file_" + System.currentTimeMillis();
        File file = copyToTemp(resolver, uri, name);
        return file == null ? null : file.getAbsolutePath();
    }

    private static File copyToTemp(ContentResolver resolver, Uri uri, String name) {
        File file = new File(createDirectory(DIRECTORY_TEMP), name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            copy(in, out);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The photo shown for a diary: the one marked primary, else its first photo or drawing. */
    public static String getPrimaryPath(Diary diary) {
        return HtmlUtils.getPrimaryPhotoFromHtml(HtmlUtils.getDiaryHtml(diary));
    }

    public static String getPrimaryPhotoName(Diary diary) {
        return getPrimaryPath(diary);
    }

    /** The diary's photo names; empty pieces may be among them. */
    public static String[] getDiaryPhotos(Diary diary) {
        return Utils.getPhotoStr(diary).split("\u3014%\u3015");
    }

    /** Deletes the files a diary holds, before its row is deleted, when Data settings say so. */
    public static void prefsDeleteFile(Diary diary) {
        if (Utils.pref.getBoolean("FILE_DELETE", false)) Utils.deleteDiaryFiles(diary);
    }
}
