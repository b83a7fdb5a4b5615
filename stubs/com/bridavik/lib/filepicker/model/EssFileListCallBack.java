// Stand-in for the file picker library's callback of a folder listing.
package com.bridavik.lib.filepicker.model;

import java.util.List;

public interface EssFileListCallBack {
    /** queryPath is the folder listed, ending with a separator. */
    void onFindFileList(String queryPath, List<EssFile> fileList);
}
