// Stand-in for the leo618 zip library's ZipManager: zips files and folders, or unzips an archive, with zip4j on a worker thread and progress callbacks on the main thread.
package com.bridavik.lib.zip.leo618;

import android.os.Handler;
import android.os.Looper;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ZipManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private interface Step {
        void run(ZipFile zip) throws Exception;
    }

    private ZipManager() {
    }

    // Files are stored at the archive's root, folders with their own name and contents
    public static void zip(ArrayList<File> files, String zipPath, IZipCallback callback) {
        List<Step> steps = new ArrayList<>();
        List<File> plain = new ArrayList<>();
        for (File f : files) {
            if (f.isDirectory()) steps.add(zip -> zip.addFolder(f));
            else plain.add(f);
        }
        if (!plain.isEmpty()) steps.add(0, zip -> zip.addFiles(plain));
        run(new ZipFile(zipPath), steps, callback);
    }

    public static void unzip(String zipPath, String destDir, IZipCallback callback) {
        List<Step> steps = new ArrayList<>();
        steps.add(zip -> zip.extractAll(destDir));
        run(new ZipFile(zipPath), steps, callback);
    }

    private static void run(ZipFile zip, List<Step> steps, IZipCallback callback) {
        MAIN.post(callback::onStart);
        new Thread(() -> {
            boolean success = true;
            zip.setRunInThread(true);
            ProgressMonitor monitor = zip.getProgressMonitor();
            try {
                for (int i = 0; i < steps.size() && success; i++) {
                    steps.get(i).run(zip);
                    int lastPercent = -1;
                    while (monitor.getState() == ProgressMonitor.State.BUSY) {
                        int percent = (i * 100 + monitor.getPercentDone()) / steps.size();
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            MAIN.post(() -> callback.onProgress(percent));
                        }
                        Thread.sleep(50);
                    }
                    success = monitor.getResult() == ProgressMonitor.Result.SUCCESS;
                }
                zip.close();
            } catch (Exception e) {
                success = false;
            }
            if (success) MAIN.post(() -> callback.onProgress(100));
            boolean result = success;
            MAIN.post(() -> callback.onFinish(result));
        }, "ZipManager").start();
    }
}
