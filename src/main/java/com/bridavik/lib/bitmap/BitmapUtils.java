package com.bridavik.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import com.bridavik.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saving pictures to files, and turning photos the way their camera held them.
 */
public class BitmapUtils {

    /** The EXIF rotation of a photo file in degrees: 0, 90, 180 or 270. */
    public static int GetExifOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The bitmap turned clockwise by degrees; the same bitmap for 0. */
    public static Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0 || bitmap == null) return bitmap;
        Matrix m = new Matrix();
        m.setRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (rotated != bitmap) bitmap.recycle();
        return rotated;
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        saveBitmap(bitmap, new File(path), 90);
    }

    public static void saveBitmap(Bitmap bitmap, String path, int quality) {
        saveBitmap(bitmap, new File(path), quality);
    }

    public static void saveBitmap(Bitmap bitmap, File file) {
        saveBitmap(bitmap, file, 90);
    }

    /** A name ending in .png is saved as PNG, any other as JPEG; missing folders are made. */
    private static void saveBitmap(Bitmap bitmap, File file, int quality) {
        if (bitmap == null) return;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, quality, out)) throw new IOException("Could not write " + file);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /** Copies a photo file into the diary, upright, at the size and quality of General settings. */
    public static void saveBitmapImage(String srcPath, String dstPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) return;
        float scale = Utils.pref.getInt("imageSize", 1600) / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        saveBitmap(GetRotatedBitmap(bitmap, GetExifOrientation(srcPath)), dstPath, Utils.pref.getInt("imageQuality", 60));
    }

    /** Copies a GIF byte for byte, so that it keeps moving. */
    public static void saveGifImage(String srcPath, String dstPath) {
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
            dst.delete();
        }
    }
}
