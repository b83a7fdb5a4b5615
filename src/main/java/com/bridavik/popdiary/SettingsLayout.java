/*
 * Reusable settings row that inflates settings_layout into itself. It fills the title, summary,
 * icon, icon tint, divider indent and summary visibility from the SettingsLayout styleable
 * attributes. When attributes are absent, the defaults are a help icon, c_grey tint, no indent and
 * a hidden summary. The setters are package-private, so code in this package can change a row
 * after construction. The one-argument constructor reads no attributes and keeps the inflated
 * layout as it is.
 */
package com.bridavik.popdiary;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class SettingsLayout extends RelativeLayout {
    TextView title, summary;
    ImageView icon;
    View line;

    public SettingsLayout(Context context) {
        super(context);
        initView();
    }

    public SettingsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        getAttrs(attrs);
    }

    /**
     * Only attrs goes to super, so defStyle reaches obtainStyledAttributes here but not
     * RelativeLayout itself.
     */
    public SettingsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView();
        getAttrs(attrs, defStyle);
    }

    private void initView() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
        // Inflated with attachToRoot false and then added explicitly, so the row becomes one child
        // of this RelativeLayout and findViewById searches inside it.
        View v = li.inflate(R.layout.settings_layout, this, false);
        addView(v);
        title = (TextView) findViewById(R.id.title);
        summary = (TextView) findViewById(R.id.summary);
        icon = (ImageView) findViewById(R.id.icon);
        line = (View) findViewById(R.id.line);
    }

    private void getAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SettingsLayout);
        setTypeArray(typedArray);
    }

    private void getAttrs(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SettingsLayout, defStyle, 0);
        setTypeArray(typedArray);
    }

    private void setTypeArray(TypedArray typedArray) {
        String titleStr = typedArray.getString(R.styleable.SettingsLayout_title);
        String summaryStr = typedArray.getString(R.styleable.SettingsLayout_summary);
        // Both the icon and the tint are resource ids, not colours; setIconTint resolves the tint
        // through ContextCompat.
        int iconInt = typedArray.getResourceId(R.styleable.SettingsLayout_icon, R.drawable.ic_setting_help);
        int iconTintInt = typedArray.getResourceId(R.styleable.SettingsLayout_iconTint, R.color.c_grey);
        boolean lineBoolean = typedArray.getBoolean(R.styleable.SettingsLayout_line, false);
        boolean summaryBoolean = typedArray.getBoolean(R.styleable.SettingsLayout_summaryvisible, false);

        setTitle(titleStr);
        setSummary(summaryStr);
        setIcon(iconInt);
        setIconTint(iconTintInt);
        setLineMargin(lineBoolean);
        setSummaryVisible(summaryBoolean);

        // Recycled only after every value has been read, since TypedArray instances are pooled.
        typedArray.recycle();
    }

    void setTitle(String str) {
        title.setText(str);
    }

    void setSummary(String str) {
        summary.setText(str);
    }

    void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    void setIconTint(int resId) {
        icon.setColorFilter(ContextCompat.getColor(getContext(), resId), PorterDuff.Mode.SRC_IN);
    }

    void setSummaryVisible(boolean bool) {
        if (bool)
            summary.setVisibility(VISIBLE);
        else summary.setVisibility(GONE);
    }

    /**
     * True indents the divider by 72 dp using the system display density, e.g. 72 × 2.75 = 198 px;
     * false leaves the layout's own margin unchanged.
     */
    void setLineMargin(boolean bool) {
        if (bool) {
            RelativeLayout.LayoutParams params = (LayoutParams) line.getLayoutParams();
            params.leftMargin = (int) (72f * Resources.getSystem().getDisplayMetrics().density);
            line.setLayoutParams(params);
        }
    }
}
