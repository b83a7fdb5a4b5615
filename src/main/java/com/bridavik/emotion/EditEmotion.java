/*
 * Edits an existing emotion's name and colour and returns the result to the caller. The current
 * name, icon and colour arrive as intent extras. The colour swatches are ImageViews inside the
 * TableRows of a TableLayout, each tagged with a drawable name. initColorTable pre-selects the
 * swatch whose tag matches the current colour, then emotionColorSelect makes each swatch click
 * select exactly one colour and update the preview. Saving sends back the trimmed name and the
 * chosen colour with RESULT_OK only when they differ from the originals. Close and back both go
 * through backAction.
 */
package com.bridavik.emotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.activity.OnBackPressedCallback;

import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class EditEmotion extends BaseActivity {
    private Bundle bundle;
    private EditText name;
    private ImageView preview, close, save;
    private String extra_name, extra_icon, extra_color;
    private String selectedColor = "", nameStr;
    private TableLayout table;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        name = findViewById(R.id.edit_emotion_name);
        preview = findViewById(R.id.edit_emotion_preview);

        close = findViewById(R.id.edit_emotion_close);
        save = findViewById(R.id.edit_emotion_save);

        bundle = getIntent().getExtras();

        if (bundle != null) {

            // When extras are present, "emotion_name" must be among them, since the value is
            // trimmed without a null check.
            this.extra_name = getIntent().getStringExtra("emotion_name").trim();
            this.extra_icon = getIntent().getStringExtra("emotion_icon");
            this.extra_color = getIntent().getStringExtra("emotion_color");

            name.setText(extra_name);
            name.requestFocus();
            name.setSelection(name.length());

            int icon = getResources().getIdentifier(extra_icon, "drawable", getPackageName());
            preview.setImageResource(icon);

        } else {
            // Without extras there is nothing to edit, so the screen finishes.
            backAction();
        }

        initColorTable();


        save.setOnClickListener(v -> {
            nameStr = name.getText().toString().trim();
            // Removing every whitespace character catches names made only of spaces, which would
            // otherwise pass as non-empty.
            String nameTrimStr = nameStr.replaceAll("\\p{Space}", "");

            if(!nameTrimStr.isEmpty() && !selectedColor.trim().isEmpty()) {

                Utils.db.getAllEmotion();

                // This counts as unchanged only when the exact trimmed name and the colour both
                // match the originals. For example, original "Happy" and new "Ha ppy" match after
                // whitespace is stripped, but the exact names differ, so the edit is returned.
                if (bundle != null
                        && nameTrimStr.equals(extra_name.replaceAll("\\p{Space}", ""))
                        && selectedColor.equals(extra_color)
                        && nameStr.equals(extra_name)) {

                    Utils.showToast(this, getString(R.string.category_05));

                } else {

                    // The launching intent is reused as the result, with the name and colour
                    // extras replaced by the edited values.
                    Intent intent = getIntent();
                    intent.putExtra("emotion_name", nameStr);
                    intent.putExtra("emotion_color", selectedColor);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }  else if (nameTrimStr.isEmpty()) {
                // When the name is empty, that message takes priority; otherwise the missing
                // colour is reported.
                Utils.showToast(this, getString(R.string.category_19));
            } else {
                Utils.showToast(this, getString(R.string.category_09));
            }
        });

        close.setOnClickListener(v -> backAction());

        backPressedCallback();

    }

    private void initView() {
        ThemeUtils.initView(this, R.layout.edit_emotion);
    }

    /**
     * Every ImageView in a TableRow must have a tag, because the tag's string is compared without
     * a null check. The first swatch whose tag equals the original colour becomes selected, sets
     * the preview background and seeds selectedColor.
     */
    private void initColorTable(){
        table = findViewById(R.id.edit_emotion_table);
        int count = table.getChildCount();

        for(int i=0;i<count;i++){

            View v = table.getChildAt(i);

            if(v instanceof TableRow){
                TableRow row = (TableRow) v;
                int colorCount = row.getChildCount();

                for(int j=0;j<colorCount;j++){
                    View colorV = row.getChildAt(j);
                    if(colorV instanceof ImageView){
                        ImageView colorI = (ImageView)colorV;
                        if (colorI.getTag().toString().equals(extra_color)) {
                            colorI.setSelected(true);

                            int icon = getResources().getIdentifier(colorI.getTag().toString(), "drawable", getPackageName());
                            preview.setBackgroundResource(icon);

                            this.selectedColor = extra_color;

                            emotionColorSelect();

                            return;
                        }
                    }
                }
            }
        }

        // With no matching swatch, selectedColor stays empty, so saving is refused until a colour
        // is clicked.
        emotionColorSelect();
    }

    private void emotionColorSelect(){
        int count = table.getChildCount();

        for(int i=0;i<count;i++){
            View v = table.getChildAt(i);

            if(v instanceof TableRow){
                TableRow row = (TableRow) v;
                int colorCount = row.getChildCount();

                for(int j=0;j<colorCount;j++){
                    View colorV = row.getChildAt(j);

                    if(colorV instanceof ImageView){
                        // Each click first clears the selected state on every swatch in the table
                        // and then selects the clicked one. This keeps at most one swatch
                        // selected, and selectedColor always matches it.
                        colorV.setOnClickListener(view -> {

                            int tableCount = table.getChildCount();

                            for(int tabC=0;tabC<tableCount;tabC++) {
                                View tempV = table.getChildAt(tabC);

                                if(tempV instanceof TableRow){
                                    TableRow tempR = (TableRow) tempV;
                                    int tempColor = tempR.getChildCount();

                                    for(int tempRC=0;tempRC<tempColor;tempRC++){
                                        View tempIV = tempR.getChildAt(tempRC);
                                        if(tempIV instanceof ImageView){
                                            ImageView temp = (ImageView) tempIV;
                                            if(temp.isSelected()) temp.setSelected(false);
                                        }
                                    }
                                }
                            }

                            ImageView cv = (ImageView) view;
                            cv.setSelected(true);

                            int icon = getResources().getIdentifier(cv.getTag().toString(), "drawable", getPackageName());
                            preview.setBackgroundResource(icon);

                            selectedColor = cv.getTag().toString();
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void backPressedCallback() {
        getOnBackPressedDispatcher().addCallback(
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        backAction();
                    }
                }
        );
    }

    private void backAction() {
        // Utils.mEmotion is cleared only while the bundle is still set. Nulling the bundle
        // afterwards means a repeated call does not clear it again.
        if(bundle != null) Utils.mEmotion = null;
        bundle = null;
        finish();
    }
}
