/*
 * Edits the link style preference "urlStyle", three parts joined by "―": a color string, underline
 * 0 or 1, and a style code where 1 is bold, 2 is italic and 3 is both. The constructor value sets
 * up the preview and checkboxes. Each later toggle saves at once, replacing one part of the value
 * just read through Utils.getUrlStyleSplit. Choosing a color hides this dialog while
 * FontColorDialog is open. isOK only reports which button closed the dialog.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavik.dialog.FontColorDialog;
import com.bridavik.popdiary.R;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.Utils;

public class AppearUrlDialog extends Dialog implements View.OnClickListener {

    /**
     * Context used for HtmlUtils and FontColorDialog; the local c in setUrlSummary shadows it,
     * which is why this.c appears there.
     */
    private Context c;
    private TextView url_preView;
    private ImageView img_url_color;
    private CheckBox check_url_underline, check_url_bold, check_url_italic;
    /**
     * Set only by the positive button.
     */
    private boolean isOK= false;

    /**
     * Used only for the first display. Later saves read the current preference instead.
     */
    private String urlStyle;
    public AppearUrlDialog(Context context, String urlStyle) {
        super(context, R.style.Dialog);
        c = context;
        this.urlStyle = urlStyle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_appear_url_dialog);

        url_preView = findViewById(R.id.url_preview);
        img_url_color = findViewById(R.id.img_url_color);
        check_url_underline = findViewById(R.id.check_url_underline);
        check_url_bold = findViewById(R.id.check_url_bold);
        check_url_italic = findViewById(R.id.check_url_italic);

        setUrlSummary(urlStyle);

        findViewById(R.id.url_color).setOnClickListener(this);
        findViewById(R.id.url_underline).setOnClickListener(this);
        findViewById(R.id.url_bold).setOnClickListener(this);
        findViewById(R.id.url_italic).setOnClickListener(this);
        findViewById(R.id.negative).setOnClickListener(this);
        findViewById(R.id.positive).setOnClickListener(this);
    }

    private void setUrlSummary(String value){
        // Splits on the "―" character, not a hyphen. Example: "#1976D2―1―3" gives the color,
        // underline on, and bold plus italic.
        String[] split = value.split("―");
        int c = Color.parseColor(split[0]);
        img_url_color.setColorFilter(c, PorterDuff.Mode.SRC_IN);
        url_preView.setTextColor(c);
        if (Integer.parseInt(split[1]) == 1) {
            check_url_underline.setChecked(true);
            url_preView.setPaintFlags(url_preView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            check_url_underline.setChecked(false);
            // Only the underline flag is cleared; the other paint flags are kept.
            url_preView.setPaintFlags(url_preView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
        // Any code other than 1 to 3 shows plain text.
        switch (Integer.parseInt(split[2])) {
            case 1:
                check_url_bold.setChecked(true);
                check_url_italic.setChecked(false);
                url_preView.setText(HtmlUtils.fromHtml(this.c,"<b>" + "http://" + "</b>"));
                break;
            case 2:
                check_url_bold.setChecked(false);
                check_url_italic.setChecked(true);
                url_preView.setText(HtmlUtils.fromHtml(this.c,"<i>" + "http://" + "</i>"));
                break;
            case 3:
                check_url_bold.setChecked(true);
                check_url_italic.setChecked(true);
                url_preView.setText(HtmlUtils.fromHtml(this.c,"<b><i>" + "http://" + "</i></b>"));
                break;
            default:
                check_url_bold.setChecked(false);
                check_url_italic.setChecked(false);
                url_preView.setText("http://");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.url_color:
                FontColorDialog colorPickerPopItem = new FontColorDialog(c,2);
                // The listener shows this dialog again whether or not a color was chosen. A
                // Dialog's onCreate runs only once, so the reshown views keep their state.
                colorPickerPopItem.setOnDismissListener(dialog -> {
                    if(colorPickerPopItem.isOK()) {
                        String sColor = colorPickerPopItem.getRecentColor();
                        int c = Color.parseColor(sColor);
                        img_url_color.setColorFilter(c, PorterDuff.Mode.SRC_IN);
                        url_preView.setTextColor(c);

                        // Reading the stored value keeps toggles made earlier in this session.
                        String[] split = Utils.getUrlStyleSplit();
                        Utils.savePrefs("urlStyle", sColor + "―" + split[1] + "―" + split[2]);
                    }
                    this.show();
                });
                colorPickerPopItem.show();
                // This dialog is dismissed so only the color dialog is visible.
                dismiss();
                break;
            case R.id.url_underline:
                // The row is the click target, so the checkbox is toggled by hand.
                check_url_underline.setChecked(!check_url_underline.isChecked());
                if (check_url_underline.isChecked())
                    url_preView.setPaintFlags(url_preView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                else
                    url_preView.setPaintFlags(url_preView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);

                String[] split = Utils.getUrlStyleSplit();
                Utils.savePrefs("urlStyle", split[0] + "―" + (check_url_underline.isChecked()?1:0) + "―" + split[2]);
                break;
            case R.id.url_bold:
                check_url_bold.setChecked(!check_url_bold.isChecked());
                // setBoldItalicNo updates the preview and returns the new style code.
                int bINo = setBoldItalicNo();
                String[] split1 = Utils.getUrlStyleSplit();
                Utils.savePrefs("urlStyle", split1[0] + "―" + split1[1] + "―" + bINo);
                break;
            case R.id.url_italic:
                check_url_italic.setChecked(!check_url_italic.isChecked());
                int bINo2 = setBoldItalicNo();
                String[] split2 = Utils.getUrlStyleSplit();
                Utils.savePrefs("urlStyle", split2[0] + "―" + split2[1] + "―" + bINo2);
                break;
            case R.id.negative:
                dismiss();
                break;
            case R.id.positive:
                isOK = true;
                dismiss();
                break;
        }
    }

    private int setBoldItalicNo(){
        int bINo = 0;
        if(check_url_bold.isChecked()){
            if(check_url_italic.isChecked()){
                bINo = 3;
                url_preView.setText(HtmlUtils.fromHtml(c,"<b><i>" + "http://" + "</i></b>"));
            }else{
                bINo = 1;
                url_preView.setText(HtmlUtils.fromHtml(c,"<b>" + "http://" + "</b>"));
            }
        }else{
            if(check_url_italic.isChecked()){
                bINo = 2;
                url_preView.setText(HtmlUtils.fromHtml(c,"<i>" + "http://" + "</i>"));
            }else{
                bINo = 0;
                url_preView.setText("http://");
            }
        }
        return bINo;
    }

    /**
     * true only after the positive button; nothing resets it.
     */
    public boolean isOK(){
        return isOK;
    }
}
