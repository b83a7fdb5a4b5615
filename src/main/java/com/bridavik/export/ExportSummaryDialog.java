/*
 * Runs a diary export from a dialog. It first reports how many diaries fall in the chosen period.
 * On confirmation it builds a JSON document of diaries, folders and tags, writes and encrypts it
 * to a .jsn file, zips the diaries' photos and fonts, and encrypts the zip to an .ase file, all in
 * one time-stamped directory. Each stage starts the next from its own completion callback
 * (exportData, EncFileByKey type 1, zipFiles and zip, EncFileByKey type 2), and the time and
 * exportPath fields set at the start name every output. The mode field decides what the positive
 * button does, and a failing stage calls showErrorMessage with its own numeric code.
 */
package com.bridavik.export;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.lib.loadingview.CircularZoom;
import com.bridavik.lib.zip.leo618.IZipCallback;
import com.bridavik.lib.zip.leo618.ZipManager;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Tag;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The diary list must be non-null, since onCreate reads its size and the export reads every entry;
 * the context supplies strings, colors and the inflated views.
 */
public class ExportSummaryDialog extends Dialog {

    private Context context;
    private ArrayList<Diary> diaryArray;
    private String period;
    /**
     * Changed after construction: onCreate turns 0 into 1 when the list is empty, and the first
     * positive click turns 0 into 2, so later positive clicks only dismiss.
     */
    private int mode; // 0: 일기 있음, 1:일기 없음, 2: export 진행중

    private TextView content;
    private TextView description;
    private ProgressBar progressBar;
    private TextView percent;
    private CircularZoom loading;
    private TextView positive;
    private TextView negative;

    /**
     * Directory for this run, set in exportData and reused by zip and the encryption task to place
     * every output file.
     */
    private String exportPath;
    /**
     * Taken once per export so the directory and the .json, .jsn, .zip and .ase files all share
     * the same stamp.
     */
    private String time;
    /**
     * Prefix of the export directory name, also shown as the description when the export
     * completes.
     */
    private String EXPORT_NAME = "pop_";

    public ExportSummaryDialog(Context context, ArrayList<Diary> diaryArray, String period, int mode) {
        super(context, R.style.Dialog);
        this.context = context;
        this.diaryArray = diaryArray;
        this.period = period;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_export_summary_dialog);

        content = findViewById(R.id.export_content);
        description = findViewById(R.id.export_description);
        progressBar = findViewById(R.id.export_progressbar);
        percent = findViewById(R.id.export_percent);
        loading = findViewById(R.id.export_loading);
        positive = findViewById(R.id.positive);
        negative = findViewById(R.id.negative);

        // Set before the mode switch so every mode shows the period.
        description.setText(String.format(context.getString(R.string.setting_122), period));

        loading.setViewColor(ContextCompat.getColor(context, R.color.colorPrimary));

        // Only modes 0 and 1 are set up here; any other value keeps the layout's defaults.
        switch (mode) {
            case 0:
                int count = diaryArray.size();
                // Example: 12 diaries show the count text with the start label on the positive
                // button, while 0 diaries fall through to the empty-state text.
                if(count > 0) {
                    content.setText(String.format(context.getString(R.string.vivi_118), count));
                    positive.setText(context.getString(R.string.intro_20));
                }else {
                    content.setText(context.getString(R.string.setting_127));
                    progressBar.setVisibility(View.GONE);
                    negative.setVisibility(View.GONE);
                    // Switching to mode 1 makes the positive button dismiss instead of starting an
                    // export with nothing to write.
                    mode = 1;
                }

                break;
            case 1:
                content.setText(context.getString(R.string.setting_121));
                progressBar.setVisibility(View.GONE);
                negative.setVisibility(View.GONE);
                break;
        }

        positive.setOnClickListener(mClickListener);
        negative.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if(id == R.id.positive) {
                switch (mode) {
                    case 0: // 일기 있음
                        content.setText(context.getString(R.string.vivi_140));

                        percent.setVisibility(View.VISIBLE);
                        // Invisible rather than gone keeps the layout steady; the button is shown
                        // again on completion or error.
                        positive.setVisibility(View.INVISIBLE);
                        negative.setVisibility(View.GONE);

                        // Set before exportData so any later positive click dismisses instead of
                        // starting a second export.
                        mode = 2;
                        exportData();

                        break;
                    case 2: // export 진행중->완료
                    case 1: // 일기 없음
                        dismiss();
                        break;
                }
            }else if(id == R.id.negative) { // 취소
                dismiss();
            }
        }
    };

    private void exportData() {
        // Both the stamp and the directory must exist before the JSON file path can be built.
        time = Utils.getTime();

        // Create directory
        exportPath = PathUtils.STORAGE_EXPORT + EXPORT_NAME + time;
        PathUtils.createDirectory(exportPath);

        // Create JSON file
        JSONObject jsonObject = toJSonObject();
        // Failure stops the chain here: 401 when the JSON could not be built, 402 when it could
        // not be written; only a written file moves on to encryption.
        if(jsonObject != null) {
            String jsonFilePath = exportPath + File.separator + time + ".json";
            if (writeJSonToFile(jsonObject,jsonFilePath)) {
                // Json -> jsn
                String jsnFilePath = exportPath + File.separator + time + ".jsn";
                // The task encrypts the .json into .jsn, deletes the .json, and on success
                // continues with zipFiles.
                new EncFileByKey(jsonFilePath, jsnFilePath, 1).execute();
            }else showErrorMessage(402);
        }else showErrorMessage(401);

    }

    /**
     * Builds the document with top-level keys app, memo, folder and tag; returns null when any put
     * throws JSONException, which exportData reports as 401.
     */
    public JSONObject toJSonObject() {
        try {

            JSONObject exportToJson = new JSONObject();

            // 앱정보 입력
            exportToJson.put("app","pop");

            // 일기 입력
            JSONArray memoArray = new JSONArray();
            for(Diary diary : diaryArray) {
                String date = Utils.getDiaryDate(diary);
                String time = diary.getTime();
                // Date and time are joined with a space, and the same value is written as edited.
                String created = date + " " + time;

                String font = "";
                // A null or empty font becomes an empty string so the key always holds text.
                if(!TextUtils.isEmpty(diary.getFont())) font = diary.getFont();

                JSONObject temp = new JSONObject();
                temp.put("id",diary.getID());
                temp.put("created",created);
                temp.put("edited",created);
                temp.put("title",diary.getTitle());
                temp.put("html",HtmlUtils.getDiaryHtml(diary));
                temp.put("note",Utils.getNoteStr(diary));
                temp.put("image",Utils.getPhotoStr(diary));
                temp.put("tag",HtmlUtils.getTagString(diary));
                temp.put("color",diary.getBgColor());
                temp.put("font",font);
                // The star value is stored as a string and parsed to an integer here.
                temp.put("favorite",Integer.parseInt(diary.getStar()));
                temp.put("trashed",0);

                Category category = Utils.db.getDiaryCategory(diary.getID());
                String folderName = "";
                // 기본 폴더(id 1)는 이름을 비워 둠
                if(category.getId() != 1) {
                    folderName = category.getCategoryName();
                }
                temp.put("folderName",folderName);

                memoArray.put(temp);
            }
            exportToJson.put("memo",memoArray);

            // 폴더 입력
            ArrayList<Category> categoryList = Utils.db.getAllCategoryPos();
            JSONArray folderArray = new JSONArray();
            for(Category category : categoryList) {
                JSONObject json = new JSONObject();
                json.put("id",category.getId());
                json.put("name",category.getCategoryName());
                json.put("account",category.getCategoryAccount());
                json.put("color",category.getCategoryColor());
                json.put("image",category.getCategoryImage());
                json.put("position",category.getCategoryPosition());
                folderArray.put(json);
            }
            exportToJson.put("folder",folderArray);

            // 태그 입력
            ArrayList<Tag> tagList = Utils.db.getAllTagPos();
            JSONArray tagArray = new JSONArray();
            for(Tag tag : tagList) {
                JSONObject json = new JSONObject();
                json.put("id",tag.getId());
                json.put("name",tag.getName());
                json.put("color",tag.getColor());
                // Tags carry no image, so the key is written as an empty string.
                json.put("image","");
                json.put("position",tag.getPosition());
                tagArray.put(json);
            }
            exportToJson.put("tag",tagArray);

            return exportToJson;

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }



    /**
     * JSON file saving helper method
     *
     * @param data
     */
    @SuppressWarnings("resource")
    private boolean writeJSonToFile(JSONObject data, String filePath) {

        File jsonFile = new File(filePath);

        // Returns false only when opening or writing fails; a failed close is just logged and
        // still counts as success.
        FileWriter file = null;
        try {
            file = new FileWriter(jsonFile);
            file.write(data.toString());

        } catch (IOException e) {
            return false;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }


    /**
     * Collects the files to zip: every photo named in each diary's photo string and each distinct
     * font once, skipping names not found on disk.
     */
    private void zipFiles(ArrayList<Diary> diaryList) {
        ArrayList<File> files = new ArrayList<>();

        // 일기 사진 리스트
        ArrayList<String> fontArray = new ArrayList<>();
        for(Diary diary : diaryList) {
            // 사진
            String photoStr = Utils.getPhotoStr(diary);
            // Photo names are joined by this delimiter; empty pieces, such as those from an empty
            // photo string, are skipped below.
            String[] photoArray = photoStr.split("〔%〕");
            for(String photoName : photoArray) {
                if(!TextUtils.isEmpty(photoName)) {
                    File photo = new File(PathUtils.DIRECTORY_PHOTO + photoName);
                    if(photo.exists()) {
                        files.add(photo);
                    }
                }
            }

            // 폰트
            String diaryFont = diary.getFont();
            if(!TextUtils.isEmpty(diaryFont)) {
                // Names already seen are remembered, so a font used by many diaries is added once
                // and a missing font is not checked again.
                if(!fontArray.contains(diaryFont)) {
                    fontArray.add(diaryFont);
                    File font = new File(PathUtils.DIRECTORY_FONT + diaryFont);
                    if(font.exists()) {
                        files.add(font);
                    }
                }
            }
        }
        // With no photos or fonts, the database directory is zipped instead, so the zip step
        // always gets at least one file.
        if(files.isEmpty()) {
            files.add(new File(PathUtils.DIRECTORY_DATABASE));
        }

        zip(files);
    }

    public void zip(ArrayList<File> srcFiles) {
        // Final because the callback reuses it as the encryption input.
        final String zipPath = exportPath + File.separator + time + ".zip";
        ZipManager.zip(srcFiles, zipPath, new IZipCallback() {
            @Override
            public void onStart() {
                content.setText(context.getString(R.string.vivi_133));
            }

            @Override
            public void onProgress(int percent) {
                // Both the bar and the text are updated; the field is reached through
                // ExportSummaryDialog.this because the parameter named percent hides it.
                progressUpdate(percent);
                ExportSummaryDialog.this.percent.setText(percent + "%");
            }

            @Override
            public void onFinish(boolean success) {
                // On success the zip is encrypted to .ase and then deleted by the task; failure
                // shows 405.
                if(success) {
                    String aseFilePath = exportPath + File.separator +  time + ".ase";
                    new EncFileByKey(zipPath, aseFilePath, 2).execute();
                }else showErrorMessage(405);
            }
        });
    }


    /**
     * Animates the bar from its current value to a over 100 ms in a straight line, e.g. from 40 to
     * 55, instead of jumping.
     */
    protected void progressUpdate(Integer a) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar,"progress",a);
        animation.setDuration(100);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
    }

    private void showErrorMessage(int errorCode) {
        // The code is inserted into the message; mode is left unchanged, so with mode 2 the
        // reshown positive button dismisses the dialog.
        content.setText(String.format(context.getString(R.string.vivi_129), errorCode));

        if (loading.getVisibility() == View.VISIBLE) {
            loading.stopAnim();
            loading.setVisibility(View.INVISIBLE);
        }

        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        percent.setVisibility(View.INVISIBLE);
        positive.setText(context.getString(R.string.dialog_03));
        positive.setVisibility(View.VISIBLE);

        // Only the temp directory is cleared here; this method does not touch the export directory
        // or files already written there.
        PathUtils.cleanDirectory(new File(PathUtils.DIRECTORY_TEMP));
    }

    /**
     * Encrypts inputPath into outputPath in the background, then either continues the chain or
     * reports an error, and deletes the input file in both cases.
     */
    private class EncFileByKey extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        String inputPath;
        String outputPath;
        int fileType; // json - 1, zip - 2

        private EncFileByKey(String inputPath, String outputPath, int fileType) {
            this.inputPath = inputPath;
            this.outputPath = outputPath;
            this.fileType = fileType;
        }

        @Override
        protected void onPreExecute() {
            content.setText(context.getString(R.string.vivi_132));

            // Zip encryption reports no progress, so the bar and percent text give way to the
            // loading animation; the .json stage leaves the bar as it is.
            if (fileType == 2) {
                progressBar.setVisibility(View.INVISIBLE);
                percent.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.VISIBLE);
                loading.startAnim(100);
            }
        }

        @Override
        protected Boolean doInBackground(Void params) {

            FileInputStream fis = null;
            FileOutputStream os = null;
            try {
                fis = new FileInputStream(inputPath);
                os = new FileOutputStream(outputPath);

                // Any exception from building the cipher or from the streams makes the task return
                // false.
                Cipher cipher = AES.encFileByKey("YOUR_SECRET_KEY_");

                CipherOutputStream cos = new CipherOutputStream(os,cipher);
                // The input is copied through the cipher in chunks of up to 1024 bytes until read
                // returns -1.
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = fis.read(buffer)) != -1) {
                    cos.write(buffer, 0, length);
                }
                cos.flush();
                // Closing the cipher stream finishes the cipher and closes os; the finally block
                // closes again, which matters only when an exception skipped these lines.
                cos.close();
                fis.close();

                return true;
            } catch (Exception e){
                return false;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if(fileType == 1) {
                    zipFiles(diaryArray);
                }else {
                    content.setText(context.getString(R.string.vivi_127));
                    description.setText(EXPORT_NAME + time);

                    progressBar.setVisibility(View.VISIBLE);
                    loading.stopAnim();
                    loading.setVisibility(View.INVISIBLE);
                    positive.setText(context.getString(R.string.dialog_03));
                    positive.setVisibility(View.VISIBLE);
                }
            }else showErrorMessage(fileType == 1 ? 403 : 404);

            // The unencrypted input is deleted even when encryption failed, so a successful run
            // leaves only the .jsn and .ase files.
            PathUtils.DeleteFile(inputPath);
        }
    }

}
