// Stand-in for the leo618 zip library's IZipCallback: what ZipManager reports, on the main thread.
package com.bridavik.lib.zip.leo618;

public interface IZipCallback {
    void onStart();

    void onProgress(int percentDone);

    void onFinish(boolean success);
}
