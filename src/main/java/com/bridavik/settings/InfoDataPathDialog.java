/*
 * Shows where the app keeps its files in a slide-up sheet with a toolbar titled from info_16 and
 * three text rows.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.bridavik.popdiary.R;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;

public class InfoDataPathDialog extends Dialog {

    Context context;

    public InfoDataPathDialog(Context pContext) {
        super(pContext, R.style.MaterialTranslucent);
        context = pContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The navigation bar color is applied before super.onCreate, the same order the other
        // sheet dialogs use.
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prefs_info_datapath_dialog);
        getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);

        initToolbar();

        TextView info_path_pdf = findViewById(R.id.info_path_pdf);
        TextView info_path_takePictures = findViewById(R.id.info_path_takePictures);
        TextView info_path_gdrive = findViewById(R.id.info_path_gdrive);

        // The PDF and camera rows show the PathUtils constants as they are. The drive row shows a
        // fixed resource string, not a path.
        info_path_pdf.setText(PathUtils.STORAGE_PDF);

        info_path_takePictures.setText(PathUtils.STORAGE_CAMERA);

        info_path_gdrive.setText(context.getString(R.string.info_23));
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.info_16);
    }
}
