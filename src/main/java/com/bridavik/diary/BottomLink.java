/*
 * Bottom-sheet dialog that asks for a link's display name and address, previewing the name in the
 * configured link style of colour, underline and bold or italic. Only the positive button stores
 * the trimmed inputs and sets the OK flag before dismissing; the close and negative buttons just
 * dismiss. Callers read isOK, getName and getUrl after dismissal, and name and url stay null
 * unless OK was pressed.
 */
package com.bridavik.diary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

 public class BottomLink extends Dialog{

    private boolean isOK;
    private Context c;
    private EditText input_name;
    private EditText input_address;
    private String name;
    private String url;

    public BottomLink(Context context){
        super(context, R.style.BottomDialog);
        c=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_url);
        getWindow().getAttributes().windowAnimations = R.style.BgColorDialogAnimation;

        input_name=findViewById(R.id.dialog_input_name);
        input_address=findViewById(R.id.dialog_input_address);
        // The style array holds a colour string for Color.parseColor, an underline flag where 1
        // means underline, and a typeface code where 1 is bold, 2 italic and 3 bold italic; any
        // other code leaves the typeface unchanged.
        String[] link_style = Utils.getUrlStyleSplit();
        input_name.setTextColor(Color.parseColor(link_style[0]));
        if(Integer.parseInt(link_style[1])==1)
            input_name.setPaintFlags(input_name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        int style= Integer.parseInt(link_style[2]);
        //粗體
        if(style==1)
            input_name.setTypeface(Typeface.create(input_name.getTypeface(), Typeface.BOLD));
        //斜體
        else if(style==2)
            input_name.setTypeface(Typeface.create(input_name.getTypeface(), Typeface.ITALIC));
        //粗斜體
        else if(style==3)
            input_name.setTypeface(Typeface.create(input_name.getTypeface(), Typeface.BOLD_ITALIC));

        setClickListener();
    }

    private void setClickListener(){
        View link_close=findViewById(R.id.link_close);
        View negative=findViewById(R.id.negative);
        View positive=findViewById(R.id.positive);

        link_close.setOnClickListener(view -> dismiss());
        negative.setOnClickListener(view -> dismiss());
        // The values are captured before dismiss, so they are already in place when any dismiss
        // listener runs.
        positive.setOnClickListener(view -> {
            name = input_name.getText().toString().trim();
            url = input_address.getText().toString().trim();
            isOK=true;
            dismiss();
        });
    }

    public String getName(){
        return name;
    }

    public String getUrl(){
        return url;
    }
    /**
     * True only after the positive button was pressed. It is never reset, so a reused instance
     * keeps reporting true.
     */
    public boolean isOK(){return isOK;}
}
