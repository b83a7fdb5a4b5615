/*
 * Builds full paths for up to nine photo file names given at construction, by joining each
 * non-empty name onto the photo directory path. The constructor stores the context and the names,
 * and getFilePaths reads them in slot order, from 01 to 09. If the photo directory is missing, it
 * shows a dialog and returns an empty list instead. The dialog's button listener closes that
 * dialog through the shared mCustomDialog field.
 */
package com.bridavik.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.popdiary.R;

import java.io.File;
import java.util.ArrayList;

public class FileUtils {

    private Context _context;
    private String _path_01;
    private String _path_02;
    private String _path_03;
    private String _path_04;
    private String _path_05;
    private String _path_06;
    private String _path_07;
    private String _path_08;
    private String _path_09;
    /**
     * Holds the dialog that getFilePaths shows, so dismissClickListener3 can close it; it stays
     * null until the photo directory is found missing.
     */
    private CustomDialog mCustomDialog;

    public FileUtils(Context context, String $path_01, String $path_02,
                     String $path_03, String $path_04, String $path_05,
                     String $path_06, String $path_07, String $path_08,
                     String $path_09) {
        _context = context;
        _path_01 = $path_01;
        _path_02 = $path_02;
        _path_03 = $path_03;
        _path_04 = $path_04;
        _path_05 = $path_05;
        _path_06 = $path_06;
        _path_07 = $path_07;
        _path_08 = $path_08;
        _path_09 = $path_09;
    }

    /**
     * 写真フォルダ内のファイルのパス（フォルダが無い場合はダイアログを表示）
     */
    public ArrayList<String> getFilePaths() {
        // A new list is made on each call; with slots 01 and 03 set and 02 empty, it ends up
        // holding two paths, in that order.
        ArrayList<String> _imageFiles = new ArrayList<>();
        File file = new File(PathUtils.DIRECTORY_PHOTO);
        if (file.exists()) {
            if (!TextUtils.isEmpty(_path_01)) {
                // No separator is added, so each path is exactly the directory string followed by
                // the stored name.
                _imageFiles.add(PathUtils.DIRECTORY_PHOTO + _path_01);
            }
            if (!TextUtils.isEmpty(_path_02)) {
                _imageFiles.add(PathUtils.DIRECTORY_PHOTO + _path_02);
            }
            if (!TextUtils.isEmpty(_path_03)) {
                _imageFiles.add(PathUtils.DIRECTORY_PHOTO + _path_03);
            }
            if (!TextUtils.isEmpty(_path_04)) {
                _imageFiles.add(PathUtils.DIRECTORY_PHOTO + _path_04);
            }
            if (!TextUtils.isEmpty(_path_05)) {
                _imageFiles.add(PathUtils.DIRECTORY_PHOTO + _path_05);
            }
            if (!TextUtils.isEmpty(_path_06)) {
                _imageFiles.add(PathUtils.DIRECTORY_PHOTO + _path_06);
            }
            if (!TextUtils.isEmpty(_path_07)) {
                _imageFiles.add(PathUtils.DIRECTORY_PHOTO + _path_07);
            }
            if (!TextUtils.isEmpty(_path_08)) {
                _imageFiles.add(PathUtils.DIRECTORY_PHOTO + _path_08);
            }
            if (!TextUtils.isEmpty(_path_09)) {
                _imageFiles.add(PathUtils.DIRECTORY_PHOTO + _path_09);
            }
        } else {
            // Each call that finds the folder missing builds a new dialog and replaces whatever
            // mCustomDialog held before.
            mCustomDialog = new CustomDialog(_context, _context.getString(R.string.file_01), _context.getString(R.string.file_02), _context.getString(R.string.dialog_03), dismissClickListener3);
            mCustomDialog.show();
        }
        return _imageFiles;
    }

    /**
     * Dismisses whichever dialog mCustomDialog refers to at click time, which is the latest one
     * getFilePaths created.
     */
    private View.OnClickListener dismissClickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
        }
    };

}
