/*
 * Lists the TTF and OTF font files found under the app's font folder and its subfolders, and lets
 * the user mark one of them as the app font. onCreate builds the toolbar and then calls initUI.
 * initUI checks the storage permission, fills fontArray through populateFileList and
 * fileList2Array, sorts it, and puts a "Default" entry first before handing the list to
 * FontAdapter. The dialog and the adapter share sFontStr: each bind compares a row with it to draw
 * the selection, and a row click replaces it and rebinds the list. getFontStr returns the current
 * choice, which is either the value passed in or the last row picked.
 */
package com.bridavik.prefs;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.popdiary.R;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PrefsAppearAppFontDialog extends Dialog {

    private Context c;
    /**
     * Relative font paths collected by fileList2Array. After initUI, index 0 holds "Default" and
     * the sorted paths follow it.
     */
    private ArrayList<String> fontArray = new ArrayList<>();

    /**
     * The chosen entry, compared case-insensitively with the list items. It starts as the
     * constructor's font value.
     */
    private String sFontStr;

    public PrefsAppearAppFontDialog(Context context, String font) {
        super(context, R.style.MaterialTranslucent);

        this.c = context;
        this.sFontStr = font;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so it comes ahead of setting the content view.
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_appear_appfont_dialog);
        getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);

        initToolbar();
        initUI();
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.setting_244);
    }

    private void initUI() {
        RecyclerView rv = (RecyclerView) findViewById(R.id.font_list);
        ErrorView ev = (ErrorView) findViewById(R.id.font_empty);

        // Without the permission, the method returns after showing a toast. Both views stay as the
        // layout defines them, so the empty view is not shown.
        if (CheckWriteExStorage()) {

            File dir = new File(PathUtils.DIRECTORY_FONT);
            // Creates the font folder on first use, so the scan below reads an empty folder rather
            // than a missing path.
            if (! dir.exists())
                dir.mkdirs();

            // 폴더내 글꼴 가져오기
            populateFileList(dir);

            // 글꼴 항목이 있으면..
            if (! fontArray.isEmpty()) {

                // Sorting first and inserting afterwards keeps "Default" at index 0 whatever the
                // file names are. The adapter relies on position 0 being that entry.
                sortFontArray(fontArray);
                fontArray.add(0, "Default");

                FontAdapter adapter = new FontAdapter(fontArray);
                rv.setHasFixedSize(true);
                rv.setLayoutManager(new LinearLayoutManager(c));
                rv.setAdapter(adapter);
            } else {
                // Switches to the error view when no font file was found.
                rv.setVisibility(View.GONE);
                ev.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Recurses into subfolders and keeps each file's path relative to the font folder.
     * listFiles() returns null when the path is unreadable or not a folder.
     */
    private void populateFileList(File rootLocation) {

        File[] files = rootLocation.listFiles();

        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory())
                    populateFileList(file);
                else
                    fileList2Array(file);
            }
        }
    }

    private void fileList2Array(File file) {

        if (file == null)
            return;

        String filename = file.getName();

        try {

            // getExtension returns everything from the last dot onward, so "a.TTF" matches and
            // "a.ttf.bak" does not.
            if (getExtension(filename).equalsIgnoreCase(".ttf") ||
                    getExtension(filename).equalsIgnoreCase(".otf")) {
                // Strips the font folder path plus one separator character. For a folder path F
                // and a file at F/sub/a.ttf, this stores "sub/a.ttf". The adapter later appends it
                // to PathUtils.DIRECTORY_FONT to load the typeface.
                fontArray.add(file.getPath().substring(new File(PathUtils.DIRECTORY_FONT).getPath().length() + 1));
            }
        } catch (StringIndexOutOfBoundsException e) {
            // file name without extension
        }
    }

    private String getExtension(String filename) {
        // For a name with no dot, lastIndexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException. fileList2Array catches that exception, which skips the
        // file.
        return filename.substring(filename.lastIndexOf("."));
    }

    private void sortFontArray(ArrayList<String> list) {

        // Sorts without regard to case, so "arial.ttf" comes before "Bold.otf".
        Collections.sort(list, (o1, o2) -> o1.compareToIgnoreCase(o2));
    }

    private boolean CheckWriteExStorage() {

        // Only reads the runtime permission state; it does not ask the user for the permission.
        boolean isGranted = ContextCompat.checkSelfPermission(c, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (! isGranted) {
            Utils.ShowToast(c, c.getString(R.string.permission_12));
            return false;
        }
        return true;
    }

    public String getFontStr() {
        return sFontStr;
    }

    public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ItemViewHolder> {

        private ArrayList<String> items;

        public FontAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.prefs_appear_appfont_item, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

            String str = items.get(position);

            // Row 0 is the "Default" entry. It shows a localized label in the system default
            // typeface instead of its stored text.
            if (position == 0) {
                holder.fontName.setText(c.getString(R.string.diary_42));
                holder.fontName.setTypeface(Typeface.DEFAULT);
            } else {
                holder.fontName.setText(str);

                Typeface t;
                try {
                    // If the file cannot be loaded as a font, the row falls back to the app
                    // typeface, so one bad file does not break the list.
                    t = Typeface.createFromFile(PathUtils.DIRECTORY_FONT + str);
                } catch (Exception e) {
                    t = Utils.appTypeface;
                }
                holder.fontName.setTypeface(t);
            }

            // Selection is worked out from sFontStr on every bind, so a recycled view never keeps
            // an old selected state.
            if (str.equalsIgnoreCase(sFontStr)) {
                holder.itemView.setSelected(true);
                holder.fontCheck.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
                holder.fontCheck.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView fontName;
            ImageView fontCheck;

            private ItemViewHolder(@NonNull View itemView) {
                super(itemView);

                fontName = (TextView) itemView.findViewById(R.id.font_name);
                fontCheck = (ImageView) itemView.findViewById(R.id.font_check);

                itemView.setOnClickListener(v -> {

                    // getAbsoluteAdapterPosition gives the row's position in the adapter at the
                    // moment of the click.
                    String str = items.get(getAbsoluteAdapterPosition());

                    // Clicking the row that is already chosen does nothing.
                    if (str.equalsIgnoreCase(sFontStr))
                        return;

                    sFontStr = str;
                    // Rebinds every row, so the old row loses its selection and the new row gains
                    // it.
                    notifyDataSetChanged();
                });
            }
        }
    }
}
