/*
 * Imports a diary backup from a user-picked document tree that must hold exactly one .jsn and one
 * .ase file, showing each stage's progress in this dialog. The stages run as a chain of background
 * tasks, each started from the previous one's onPostExecute: copy the tree into the temp
 * directory, decrypt the .jsn file to jsn.json, parse it and insert diaries, folders and tags,
 * decrypt the .ase file to ase.zip, unzip it into the temp directory, then copy the referenced
 * images and fonts. Inserted memos are collected in jsonMemoObjects and skipped ones are counted
 * in excludeCount; the final summary and isImportSuccessful read these. A failure at any stage
 * stops the chain and shows a numbered error (411 to 417), so the number tells which stage failed.
 */
package com.bridavik.export;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.lib.loadingview.CircularZoom;
import com.bridavik.lib.zip.leo618.IZipCallback;
import com.bridavik.lib.zip.leo618.ZipManager;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Tag;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportSummaryDialog extends Dialog {

    /**
     * Memo objects that were actually inserted as diaries; ImportImagesAsync walks this list to
     * copy their images and fonts, and its size is the imported count.
     */
    ArrayList<JSONObject> jsonMemoObjects = new ArrayList<>();
    /**
     * Folder and tag entries from the backup that caused a new category or tag to be created; they
     * are only appended to here.
     */
    ArrayList<JSONObject> jsonFolderObjects = new ArrayList<>();
    ArrayList<JSONObject> jsonTagObjects = new ArrayList<>();

    /**
     * Memos not inserted, either because a diary with the same edited timestamp exists or because
     * the memo had no html.
     */
    int excludeCount = 0;
    private Context context;
    private Uri uri;
    private TextView content, percent, positive;
    private ProgressBar progressBar;
    private CircularZoom loading;

    public ImportSummaryDialog(Context context, Uri uri) {
        super(context, R.style.Dialog);
        this.context = context;
        this.uri = uri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_import_summary_dialog);

        content = findViewById(R.id.import_content);
        progressBar = findViewById(R.id.import_progressbar);
        percent = findViewById(R.id.import_percent);
        loading = findViewById(R.id.import_loading);
        positive = findViewById(R.id.positive);

        loading.setViewColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // The positive button stays hidden until a final or error state, so the user can only
        // dismiss once the pipeline has stopped.
        positive.setOnClickListener(view -> dismiss());

        // The import starts as soon as the layout is bound, with no user confirmation inside the
        // dialog.
        scopedStorage(uri);
    }

    private void scopedStorage(Uri uri) {

        // fromTreeUri may return null, which falls through to the same "invalid folder" message as
        // a wrong file set.
        DocumentFile directoryTree = DocumentFile.fromTreeUri(context, uri);

        boolean json = false;
        boolean ase = false;
        if (directoryTree != null) {
            DocumentFile[] files = directoryTree.listFiles();
            // Exactly two entries are required; both flags must then be set, so the pair must be
            // one .jsn and one .ase file.
            if (files.length == 2) {
                for (DocumentFile file : files) {
                    String extension = PathUtils.getExtension(file.getName());

                    if (".jsn".equals(extension)) {
                        json = true;
                    }

                    if (".ase".equals(extension)) {
                        ase = true;
                    }
                }
            }
        }

        // Either flag missing shows the invalid-folder text and the dismiss button instead of
        // starting the copy.
        if (!json || !ase) {
            content.setText(context.getString(R.string.settings_054));
            positive.setVisibility(View.VISIBLE);
        } else {
            new ScopedStorageAsync(directoryTree).execute();
        }
    }

    /**
     * Recursively copies every entry of a document tree into destDir, mirroring subfolders with
     * mkdir and copying files through a FileChannel opened on the content resolver's descriptor.
     * It returns false at the first failure; files copied before that stay in destDir, and
     * ScopedStorageAsync then reports error 411.
     */
    public boolean DirCopy(DocumentFile src, File destDir) {

        for (DocumentFile file : src.listFiles()) {

            File newDir = new File(destDir.getAbsolutePath(), file.getName());
            boolean isDir = file.isDirectory();

            if (isDir) {
                newDir.mkdir();
                if (!DirCopy(file, newDir)) return false;
            } else {
                // Try-with-resources closes the descriptor and both channels; the inner finally
                // closes the channels early, right after the transfer.
                try (ParcelFileDescriptor parcelFileDescriptor = context
                            .getContentResolver().openFileDescriptor(file.getUri(), "r");
                     FileChannel inChannel = new FileInputStream(parcelFileDescriptor
                            .getFileDescriptor()).getChannel();
                     FileChannel outChannel = new FileOutputStream(newDir).getChannel()) {
                    try {
                        // Copies the whole file in one transferTo call from position 0 up to the
                        // source size.
                        inChannel.transferTo(0, inChannel.size(), outChannel);
                    } catch (IOException e) {
                        return false;
                    } finally {
                        try {
                            if (inChannel != null) {
                                inChannel.close();
                            }
                            if (outChannel != null) {
                                outChannel.close();
                            }
                        } catch (IOException ignored) {
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An empty string from getJsonString covers both an unreadable file and an empty one, and both
     * end in error 414 before any parsing.
     */
    private void importJSonFile(String name) {
        String json = getJsonString(name);
        if (!TextUtils.isEmpty(json)) {
            new JsonParsingAsync(json, name).execute();
        } else {
            showErrorMessage(414);
        }
    }

    /**
     * Reads the named file from the temp directory into a byte array sized by available() and
     * decodes it as UTF-8; an IOException is logged and yields "".
     */
    private String getJsonString(String name) {

        BufferedInputStream bis;
        String jsonString = "";

        try {
            bis = new BufferedInputStream(new FileInputStream(PathUtils.DIRECTORY_TEMP + name));
            byte[] b = new byte[bis.available()];
            bis.read(b);
            bis.close();
            jsonString = new String(b, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    /**
     * Builds a Category from a backup folder entry and inserts it, returning the new id that
     * CreateDiaryAction then files the diary under.
     */
    private long CreateFolderAction(JSONObject jsonFolderObject) throws JSONException {

        String icon = jsonFolderObject.getString("image");
        // Any icon that is empty or lacks the category_ prefix falls back to category_01, so only
        // names in that family reach the database.
        if (TextUtils.isEmpty(icon) || !icon.startsWith("category_")) {
            icon = "category_01";
        }

        String account = jsonFolderObject.has("account") ? jsonFolderObject.getString("account") : "";

        Category folder = new Category();
        folder.setCategoryName(jsonFolderObject.getString("name"));
        folder.setCategoryAccount(account);
        folder.setCategoryImage(icon);
        folder.setCategoryColor(jsonFolderObject.getString("color"));
        // The position is the category count taken before the insert.
        folder.setCategoryPosition(String.valueOf(Utils.db.getAllCategoryCount()));

        return Utils.db.createCategory(folder);
    }

    /**
     * Inserts a tag from a backup entry, using the current tag count as its position; nothing is
     * returned, so callers do not get its id.
     */
    private void CreateTagAction(JSONObject jsonTagObject) throws JSONException {

        Tag tag = new Tag();
        tag.setName(jsonTagObject.getString("name"));
        tag.setColor(jsonTagObject.getString("color"));
        tag.setPosition(Utils.db.getAllTagCount());

        // insert tag into db
        Utils.db.CreateTag(tag);
    }

    /**
     * Maps one backup memo to a Diary row, creating its folder and tags first when they are
     * missing. It returns false without touching the database when the converted note is empty;
     * JSON errors propagate to JsonParsingAsync.
     */
    private boolean CreateDiaryAction(String type, JSONObject item, JSONArray jsonFolderArray, JSONArray jsonTagArray) throws JSONException {

        String edited = item.getString("edited");
        // edited is expected as a date, whitespace, then a time. A date part with month and day
        // fields 07 and 09 gives month "7" and day "9" after the leading-zero strip, and the time
        // part is stored as is.
        String[] meta = edited.split("\\s+");
        String[] date = meta[0].split("-");

        String year = date[0];
        String month = date[1].replaceFirst("^0*", "");
        String day = date[2].replaceFirst("^0*", "");
        String time = meta[1];

        // Conversion happens before anything is written, so an empty body rejects the memo with no
        // folder or tag side effects.
        String note01 = importDiaryHtml(type, edited, item.getString("html"), item.getString("tag"));
        if (note01.length() == 0) {
            return false;
        }

        String title = item.getString("title");

        // An empty title is replaced by a localized default string.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.diary_04);
        }

        String bgColor = importDiaryColor(type, item.getString("color"));

        Diary diary = new Diary();
        diary.setYear(year);
        diary.setMonth(month);
        diary.setDay(day);
        diary.setTime(time);
        diary.setTitle(title);
        diary.setNote_01(note01);
        diary.setNote_02(item.getString("note"));
        diary.setPhotograph_01(item.getString("image"));
        diary.setPhotograph_02("");
        diary.setPrimaryPhoto("");
        diary.setVideoPath("");
        diary.setAudioName("");
        diary.setMapPath("");
        diary.setLocation("");
        diary.setVideoTitle("");
        diary.setNote_00(item.getString("tag"));
        diary.setWeather("ic_weather_sunny");
        diary.setStar(String.valueOf(item.getInt("favorite")));
        diary.setBgColor(bgColor);
        diary.setTextColor("black");
        diary.setTextAlign("left");
        diary.setFont(item.getString("font"));
        diary.setTimestampColor("");
        diary.setWeatherCondition("");

        // Diaries without a usable folder name, or whose name matches neither an existing category
        // nor a backup folder entry, go to folder id 1.
        long folder_id = 1;
        if (jsonFolderArray != null) {
            String folderName = item.getString("folderName");
            if (!TextUtils.isEmpty(folderName)) {

                // An existing category with the same name is reused, so re-importing does not
                // duplicate folders.
                Category category = Utils.db.getCategory(folderName);
                if (category != null) {
                    folder_id = category.getId();
                } else {
                    // Only the first backup folder entry with a matching name is created.
                    for (int k = 0; k < jsonFolderArray.length(); k++) {
                        JSONObject jsonFolderObject = jsonFolderArray.getJSONObject(k);
                        if (folderName.equals(jsonFolderObject.getString("name"))) {
                            folder_id = CreateFolderAction(jsonFolderObject);
                            jsonFolderObjects.add(jsonFolderObject);
                            break;
                        }
                    }
                }

            }
        }

        if (jsonTagArray != null) {

            String tagName = item.getString("tag");
            if (!TextUtils.isEmpty(tagName)) {

                // A tag field can hold several names joined by this separator. A name already in
                // the database is skipped, and for a new name every matching backup entry is
                // inserted, not only the first.
                String[] tags = tagName.split("\u2015");
                for (String tag : tags) {
                    if (!Utils.db.isExistingTags(tag)) {
                        for (int k = 0; k < jsonTagArray.length(); k++) {
                            JSONObject jsonTagObject = jsonTagArray.getJSONObject(k);
                            if (tag.equals(jsonTagObject.getString("name"))) {
                                CreateTagAction(jsonTagObject);
                                jsonTagObjects.add(jsonTagObject);
                            }
                        }
                    }
                }
            }
        }

        // The diary is inserted only after its folder id is known, because the insert takes that
        // id.
        Utils.db.CreateDiary(diary, folder_id, -1);

        return true;
    }

    /**
     * Extracts a decrypted archive from the temp directory back into the temp directory, switching
     * the UI from the spinner to the progress bar. Success starts ImportImagesAsync; failure shows
     * error 416.
     */
    public void unZip(String name) {

        ZipManager.unzip(PathUtils.DIRECTORY_TEMP + name, PathUtils.DIRECTORY_TEMP, new IZipCallback() {
            @Override
            public void onStart() {
                content.setText(context.getString(R.string.vivi_134));
                loading.stopAnim();
                loading.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                percent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int percent) {
                progressUpdate(percent);
                // The callback parameter shadows the percent field, so the outer instance is named
                // explicitly. The displayed value is capped at 100 while the bar receives the raw
                // value.
                ImportSummaryDialog.this.percent.setText(String.format(context.getString(R.string.vivi_141), Math.min(percent, 100)));
            }

            @Override
            public void onFinish(boolean success) {
                if (success) {
                    new ImportImagesAsync().execute();
                } else {
                    showErrorMessage(416);
                }
            }
        });
    }

	/**
	 * Animates the bar from its current progress to the new value over 100 ms at a constant rate,
	 * rather than jumping.
	 */
	protected void progressUpdate(Integer obj){
    	
    	ObjectAnimator objectAnimator = 
    			ObjectAnimator.ofInt(progressBar, "progress", obj.intValue());
    	objectAnimator.setDuration(100);
    	objectAnimator.setInterpolator(new LinearInterpolator());
    	objectAnimator.start();
    }
	
	/**
	 * Converts a memo body to this app's block format based on the backup's app type. "pop" bodies
	 * pass through unchanged. Other types are split into blocks, and each recognised img or txt
	 * block is re-emitted with a separator placed only between blocks, never before the first.
	 * Blocks with neither prefix are dropped. An empty html returns "", which makes
	 * CreateDiaryAction reject the memo.
	 */
	public String importDiaryHtml(String type, String edited, String html, String tag) {

        if (TextUtils.isEmpty(html)) {
            return "";
        }

        if ("pop".equals(type)) {
            return html;
        } else {

            StringBuilder sb = new StringBuilder();

            String[] htmls = html.split("\u3014\u2235\u3015");

            if ("vivi".equals(type)) {

                // true while the last appended block is not a text block
                boolean isFirstEmpty = false;

                // A tag, when present, becomes a leading block. It counts as non-text, so a body
                // holding only a tag still ends with an empty txt block.
                if (!TextUtils.isEmpty(tag)) {
                    sb.append("\u3014tag\u3015").append(tag);
                    isFirstEmpty = true;
                }

                for (String note : htmls) {
                    if (note.startsWith("\u3014img\u3015")) {
                        // substring(5) removes the five-character img marker. The rest can hold an
                        // image list and, after a second separator, trailing text.
                        String[] metaImages = note.substring(5).split("\u3014\uff04\u3015");
                        // Up to two images are taken from the list; each keeps only the part
                        // before the first field separator and gets a "0" suffix field.
                        String[] images = metaImages[0].split("\u3014%\u3015");
                        String[] splited = images[0].split("\u2015");

                        if (sb.length() > 0) {
                            sb.append("\u3014\u2235\u3015");
                        }
                        sb.append("\u3014img\u3015")
                                .append(splited[0])
                                .append("\u3014%\u3015")
                                .append("0");
                        isFirstEmpty = true;

                        // A second image is emitted as its own img block right after the first,
                        // and any further images are ignored.
                        if (images.length > 1) {
                            String[] splited2 = images[1].split("\u2015");
                            isFirstEmpty = true;

                            if (sb.length() > 0) {
                                sb.append("\u3014\u2235\u3015");
                            }
                            sb.append("\u3014img\u3015")
                                    .append(splited2[0])
                                    .append("\u3014%\u3015")
                                    .append("0");
                        }

                        // Text trailing the images becomes a txt block. That clears the flag, so
                        // no empty text block is appended for this img block.
                        if (metaImages.length > 1) {
                            isFirstEmpty = false;

                            if (sb.length() > 0) {
                                sb.append("\u3014\u2235\u3015");
                            }
                            sb.append("\u3014txt\u3015")
                                    .append(replaceHtml(metaImages[1]));
                        }

                    } else if (note.startsWith("\u3014txt\u3015")) {

                        // A vivi text block carries fields split by the same separator as tags;
                        // only the third field is kept, and an empty txt block is written when
                        // there are fewer than three fields.
                        String[] splited = note.substring(5).split("\u2015");
                        isFirstEmpty = false;

                        if (sb.length() > 0) {
                            sb.append("\u3014\u2235\u3015");
                        }
                        sb.append("\u3014txt\u3015")
                                .append(splited.length > 2 ? replaceHtml(splited[2]) : "");
                    }
                }

                // Ensures the body ends with a txt block. With a tag and one plain image, the
                // result is the tag block, a separator, the img block, a separator, and an empty
                // txt block.
                if (isFirstEmpty) {
                    if (sb.length() > 0) {
                        sb.append("\u3014\u2235\u3015");
                    }
                    sb.append("\u3014txt\u3015")
                            .append("");
                }

            } else {

                // For other types, img blocks keep their whole payload with the "0" field
                // appended, and txt blocks only get the colour rewrite.
                for (String note : htmls) {
                    if (note.startsWith("\u3014img\u3015")) {
                        if (sb.length() > 0) {
                            sb.append("\u3014\u2235\u3015");
                        }
                        sb.append("\u3014img\u3015")
                                .append(note.substring(5))
                                .append("\u3014%\u3015")
                                .append("0");
                    } else if (note.startsWith("\u3014txt\u3015")) {

                        if (sb.length() > 0) {
                            sb.append("\u3014\u2235\u3015");
                        }
                        sb.append("\u3014txt\u3015")
                                .append(replaceHtml(note.substring(5)));
                    }
                }
            }

            return sb.toString();
        }
    }

    /**
     * Rewrites one literal inline colour declaration to another. Other colour values are left as
     * they are.
     */
    private String replaceHtml(String html) {
        return html.replaceAll("color:#333333;", "color:#4A4A4A;");
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links, so a name like
     * ../x that resolves outside baseDir returns false.
     */
    private static boolean isWithinDirectory(String baseDir, File file) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator keeps a sibling directory such as temp2 from passing as inside
        // temp.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }
	
	/**
	 * Only "pop" backups keep their own background colour; every other type gets Utils.COLOR_00C.
	 */
	private String importDiaryColor(String type, String bgColor) {

        if ("pop".equals(type)) {
            return bgColor;
        } else {
            return Utils.COLOR_00C;
        }
    }

	/**
	 * Puts the numbered failure into the message, stops the spinner if it runs, shows an empty
	 * progress bar, hides the percentage and relabels the positive button.
	 */
	private void showErrorMessage(int error) {

        content.setText(String.format(context.getString(R.string.vivi_129), error));
        if (loading.getVisibility() == View.VISIBLE) {
            loading.stopAnim();
            loading.setVisibility(View.INVISIBLE);
        }
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        percent.setVisibility(View.INVISIBLE);
        positive.setText(context.getString(R.string.dialog_03));
        positive.setVisibility(View.VISIBLE);
    }

    /**
     * True once at least one memo was inserted. Callers can read it after dismissal to decide
     * whether to refresh.
     */
    public boolean isImportSuccessful() {
        return jsonMemoObjects.size() > 0;
    }

    /**
     * First stage: empties the temp directory, then copies the picked tree into it with DirCopy.
     * On success it decrypts the first .jsn file found into jsn.json beside it; failure shows 411.
     */
    public class ScopedStorageAsync extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        DocumentFile documentFile;
        File dstDir;

        protected ScopedStorageAsync(DocumentFile documentFile) {
            this.documentFile = documentFile;
        }

        @Override
        protected void onPreExecute() {
            content.setText(context.getString(R.string.vivi_128));

            // The temp directory is cleaned before copying so files from an earlier import cannot
            // be mixed into this one.
            dstDir = PathUtils.createDirectory(PathUtils.DIRECTORY_TEMP);
            PathUtils.cleanDirectory(dstDir);
        }

        @Override
        protected Boolean doInBackground(Void v) {
            return DirCopy(documentFile, dstDir);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                File[] files = dstDir.listFiles();
                for (File file : files) {
                    String name = file.getName();
                    String extension = PathUtils.getExtension(name);

                    if (".jsn".equals(extension)) {
                        // The break means only one .jsn file is decrypted. Type 1 routes the
                        // result to JSON parsing.
                        new DecFileByKey(dstDir + File.separator + name, dstDir + File.separator + "jsn.json", 1).execute();
                        break;
                    }
                }

            } else {
                showErrorMessage(411);
            }
        }
    }

    /**
     * Parses the decrypted JSON and inserts each memo. The folder and tag arrays are optional,
     * while app and memo are required, so missing ones end in error 415.
     */
    private class JsonParsingAsync extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        String jsonName;
        String json;

        private JsonParsingAsync(String json, String jsonName) {
            this.json = json;
            this.jsonName = jsonName;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void v) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                String type = jsonObj.getString("app");
                JSONArray jsonFolderArray = jsonObj.has("folder") ? jsonObj.getJSONArray("folder") : null;
                JSONArray jsonTagArray = jsonObj.has("tag") ? jsonObj.getJSONArray("tag") : null;
                JSONArray jsonMemoArray = jsonObj.getJSONArray("memo");

                // looping through All Memos
                for (int i = 0; i < jsonMemoArray.length(); i++) {
                    JSONObject item = jsonMemoArray.getJSONObject(i);

                    // A memo is skipped when any diary already has its edited timestamp, which
                    // keeps repeated imports from duplicating entries.
                    if (Utils.db.getExistingDiaries(item.getString("edited")).isEmpty()) {
                        if (CreateDiaryAction(type, item, jsonFolderArray, jsonTagArray)) {
                            jsonMemoObjects.add(item);
                        } else {
                            excludeCount++;
                        }
                    } else {
                        excludeCount++;
                    }
                }
                return true;
            } catch (final JSONException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                File tempDir = new File(PathUtils.DIRECTORY_TEMP);
                File[] files = tempDir.listFiles();
                for (File file : files) {
                    String name = file.getName();
                    String extension = PathUtils.getExtension(name);

                    // Only after all memos are parsed is the .ase file decrypted to ase.zip. Type
                    // 2 routes it to unZip, because the image copy needs jsonMemoObjects to be
                    // filled first.
                    if (".ase".equals(extension)) {
                        new DecFileByKey(tempDir + File.separator + name, tempDir + File.separator + "ase.zip", 2).execute();
                        break;
                    }
                }
            } else {
                showErrorMessage(415);
            }
        }
    }

    /**
     * Last stage: copies each inserted memo's images into the photo directory and its font into
     * the font directory, then shows the summary and always cleans the temp directory.
     */
    private class ImportImagesAsync extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        int total = 0;

        @Override
        protected void onPreExecute() {
            content.setText(context.getString(R.string.vivi_131));

        }

        @Override
        protected Boolean doInBackground(Void v) {
            try {

                if (!jsonMemoObjects.isEmpty()) {
                    // total stays 0 when no memo was inserted, and the summary then reports 0
                    // imported.
                    total = jsonMemoObjects.size();
                    int i = 0;

                    for (JSONObject jsonMemoObject : jsonMemoObjects) {
                        // The image field is a list of file names. Names not extracted into the
                        // temp directory are skipped.
                        String[] list = jsonMemoObject.getString("image").split("\u3014%\u3015");

                        for (String name : list) {
                            if (!TextUtils.isEmpty(name) && PathUtils.fileExists(PathUtils.DIRECTORY_TEMP + name)) {
                                File src = new File(PathUtils.DIRECTORY_TEMP + name);
                                File dst = new File(PathUtils.DIRECTORY_PHOTO + name);
                                // A file is copied only when both the source and the destination
                                // resolve inside their base directories. Otherwise the name is
                                // skipped without failing the stage.
                                if (isWithinDirectory(PathUtils.DIRECTORY_TEMP, src)
                                        && isWithinDirectory(PathUtils.DIRECTORY_PHOTO, dst)) {
                                    PathUtils.CopyFile(src, dst);
                                }
                            }
                        }

                        // The font name is handled like an image name but goes to the font
                        // directory.
                        String font = jsonMemoObject.getString("font");
                        if (!TextUtils.isEmpty(font) && PathUtils.fileExists(PathUtils.DIRECTORY_TEMP + font)) {
                            File src = new File(PathUtils.DIRECTORY_TEMP + font);
                            File dst = new File(PathUtils.DIRECTORY_FONT + font);
                            if (isWithinDirectory(PathUtils.DIRECTORY_TEMP, src)
                                    && isWithinDirectory(PathUtils.DIRECTORY_FONT, dst)) {
                                PathUtils.CopyFile(src, dst);
                            }
                        }

                        // Progress is counted per memo, not per file; with 3 memos it reports 33,
                        // 66 and 100 from integer division.
                        publishProgress(++i * 100 / total);
                    }
                }
                return true;
            } catch (JSONException | IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The summary shows the imported count (total) and the excluded count.
                content.setText(String.format(context.getString(R.string.vivi_125), total, excludeCount));
                percent.setVisibility(View.INVISIBLE);
                positive.setVisibility(View.VISIBLE);
            } else {
                showErrorMessage(417);
            }
            // Runs on both success and failure, removing the copied backup, the decrypted files
            // and the extracted archive.
            PathUtils.cleanDirectory(new File(PathUtils.DIRECTORY_TEMP));
        }

        @Override
        protected void onProgressUpdate(Integer obj) {
            progressUpdate(obj);
            percent.setText(String.format(context.getString(R.string.vivi_141), Math.min(obj, 100)));
        }
    }

    /**
     * Decrypts inputPath to outputPath with a CipherInputStream, then continues the chain by
     * fileType: 1 goes to JSON import, anything else goes to unZip. Failures map to 412 and 413
     * respectively.
     */
    private class DecFileByKey extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        String inputPath;
        String outputPath;
        int fileType;

        private DecFileByKey(String inputPath, String outputPath, int fileType) {
            this.inputPath = inputPath;
            this.outputPath = outputPath;
            this.fileType = fileType;
        }

        @Override
        protected void onPreExecute() {
            // Shows the spinner in place of the progress bar, because decryption reports no
            // progress.
            content.setText(context.getString(R.string.vivi_136));
            progressBar.setVisibility(View.INVISIBLE);
            loading.setVisibility(View.VISIBLE);
            loading.startAnim(160);
        }

        @Override
        protected Boolean doInBackground(Void v) {
            try (FileInputStream fis = new FileInputStream(inputPath);
                 FileOutputStream fos = new FileOutputStream(outputPath)) {

                // Builds the Cipher from AES.decFileByKey. Any exception, including one raised
                // here, ends in onPostExecute with false.
                Cipher cipher = AES.decFileByKey("YOUR_SECRET_KEY_");
                CipherInputStream cipherInputStream = new CipherInputStream(fis, cipher);

                byte[] b = new byte[1024];
                int i;
                // Streams in 1024-byte chunks until the cipher stream returns -1, so the whole
                // plaintext is never held in memory.
                while ((i = cipherInputStream.read(b)) != -1) {
                    fos.write(b, 0, i);
                }

                fos.flush();
                fos.close();
                cipherInputStream.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The fixed output names match what importJSonFile and unZip read from the temp
                // directory.
                if (fileType == 1) {
                    importJSonFile("jsn.json");
                } else {
                    unZip("ase.zip");
                }
            } else {
                showErrorMessage(fileType == 1 ? 412 : 413);
            }
        }
    }
}
