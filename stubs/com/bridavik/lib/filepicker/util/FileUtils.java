// Stand-in for the file picker library's file helpers: storage roots, their names, and the breadcrumbs of a path.
package com.bridavik.lib.filepicker.util;

import android.content.Context;
import android.os.Environment;

import com.bridavik.lib.filepicker.model.BreadModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileUtils {

    /** True when fileTypes is empty or holds the file's extension (without the dot, any case). */
    public static boolean hasType(File file, String[] fileTypes) {
        if (fileTypes == null || fileTypes.length == 0) return true;
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String type : fileTypes) {
            if (name.endsWith("." + type.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    private static String withSeparator(String path) {
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /** The root of each storage volume, the device's own first, each ending with a separator. */
    public static List<String> getAllSdPaths(Context context) {
        List<String> paths = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) continue;
            String path = dir.getAbsolutePath();
            // An app's folder lies at <root>/Android/data/<package>/files.
            int index = path.indexOf("/Android/data/");
            String root = withSeparator(index > 0 ? path.substring(0, index) : path);
            if (!paths.contains(root)) paths.add(root);
        }
        if (paths.isEmpty()) {
            paths.add(withSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()));
        }
        return paths;
    }

    /**
     * A name for each root of sdPaths: the app's string music_003 for the device's own storage,
     * the folder name for each card.
     */
    public static List<String> getAllSdCardList(Context context, List<String> sdPaths) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < sdPaths.size(); i++) {
            if (i == 0) {
                int id = context.getResources().getIdentifier("music_003", "string", context.getPackageName());
                names.add(id != 0 ? context.getString(id) : "Internal storage");
            } else {
                names.add(new File(sdPaths.get(i)).getName());
            }
        }
        return names;
    }

    /** The root named sdCardName, or the first root when no name matches. */
    public static String getChangeSdCard(Context context, String sdCardName, List<String> sdPaths) {
        int index = getAllSdCardList(context, sdPaths).indexOf(sdCardName);
        return sdPaths.get(Math.max(index, 0));
    }

    private static String rootOf(String path, List<String> sdPaths) {
        String root = null;
        for (String sd : sdPaths) {
            if (withSeparator(path).startsWith(sd) && (root == null || sd.length() > root.length())) root = sd;
        }
        return root;
    }

    /** False at a storage root, where back leaves the browser. */
    public static boolean canBackParent(String path, List<String> sdPaths) {
        return !sdPaths.contains(withSeparator(path)) && new File(path).getParentFile() != null;
    }

    /** The root's name, then one crumb for each folder below it. */
    public static List<BreadModel> getBreadModeListFromPath(Context context, List<String> sdPaths, String path) {
        List<BreadModel> crumbs = new ArrayList<>();
        String root = rootOf(path, sdPaths);
        String rest = path;
        if (root != null) {
            crumbs.add(new BreadModel(getAllSdCardList(context, sdPaths).get(sdPaths.indexOf(root))));
            rest = withSeparator(path).substring(root.length());
        }
        for (String name : rest.split(File.separator)) {
            if (!name.isEmpty()) crumbs.add(new BreadModel(name));
        }
        return crumbs;
    }

    /** The folder of the crumb at position, ending with a separator. */
    public static String getBreadModelListByPosition(Context context, List<String> sdPaths, List<BreadModel> crumbs,
                                                     int position) {
        StringBuilder path = new StringBuilder(getChangeSdCard(context, crumbs.get(0).getCurName(), sdPaths));
        for (int i = 1; i <= position && i < crumbs.size(); i++) {
            path.append(crumbs.get(i).getCurName()).append(File.separator);
        }
        return path.toString();
    }
}
