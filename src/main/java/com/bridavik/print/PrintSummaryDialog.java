/*
 * Confirmation and status dialog for printing diaries to PDF, driven by the mode field: 0 asks for
 * confirmation, 1 shows a message that the positive button closes, 2 means generation is running.
 * onCreate fills the texts for the starting mode and drops mode 0 to 1 when the list is empty or
 * above 100 entries. A positive click in mode 0 hands the list, options and the dialog's own views
 * to SummaryPDFUtil.generateSummaryPdf and moves to mode 2; later clicks read SummaryPDFUtil's
 * failure count or cancel it.
 */
package com.bridavik.print;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridavik.lib.CircularLoadingView;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;

import java.util.ArrayList;

public class PrintSummaryDialog extends Dialog {

    private TextView positive, negative;
    private TextView description;
    private TextView content;
    private ProgressBar progressBar;
    private CircularLoadingView loading;

    /**
     * Also the constructor's argument: pass 1 to open straight into the message state; a value
     * other than 0 or 1 leaves the layout's default texts untouched.
     */
    private int mode;

    private Context c;

    private ArrayList<Diary> diaryList;
    private String period;
    private boolean isMerge, isLocation, isVideo, isBg, isStyle, isFont;
    private String fileName;
    private String folderName;

    public PrintSummaryDialog(Context context, ArrayList<Diary> diaryList, String period, boolean isMerge, boolean isLocation, boolean isVideo, boolean isBg, boolean isStyle, boolean isFont, String fileName, String folderName, int mode) {
        super(context, R.style.Dialog);

        this.c = context;

        this.diaryList = diaryList;
        this.period = period;
        this.isMerge = isMerge;
        this.isLocation = isLocation;

        this.isVideo = isVideo;
        this.isBg = isBg;
        this.isStyle = isStyle;
        this.isFont = isFont;

        this.fileName = fileName;
        this.folderName = folderName;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prefs_print_summary_dialog);

        description = findViewById(R.id.print_info_description);

        content = findViewById(R.id.print_info_content);
        progressBar = findViewById(R.id.print_info_progressbar);
        loading = findViewById(R.id.print_info_loading);

        positive = findViewById(R.id.print_info_positive);
        negative = findViewById(R.id.print_info_negative);

        description.setText(String.format(c.getString(R.string.setting_122), period));
        switch (mode) {
            case 0:
                int size = diaryList.size();
                // Only 1 to 100 diaries can be confirmed; for example 150 shows the too-many text
                // with the count, 0 shows the empty text, and both leave a single close button.
                if (size > 0 && size <= 100) {
                    content.setText(String.format(c.getString(R.string.setting_123), size));
                    positive.setText(c.getString(R.string.intro_20));
                } else {
                    if (size > 100) {
                        content.setText(String.format(c.getString(R.string.setting_133), size));
                    } else {
                        content.setText(c.getString(R.string.setting_127));
                    }

                    progressBar.setVisibility(View.GONE);
                    positive.setText(c.getString(R.string.dialog_03));
                    negative.setVisibility(View.GONE);
                    // Mode 1 makes the positive click dismiss instead of starting generation.
                    mode = 1;
                }

                break;

            case 1:
                content.setText(c.getString(R.string.setting_121));

                progressBar.setVisibility(View.GONE);
                negative.setVisibility(View.GONE);
                break;
        }

        positive.setOnClickListener(mClickListener);
        negative.setOnClickListener(mClickListener);
    }

    /**
     * Created with the dialog, before onCreate; it reads mode and the views only when clicked, so
     * it sees their current values.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.print_info_positive:
                    switch (mode) {
                        case 0:
                            // The dialog's progress bar, loading view, text and buttons are passed
                            // so generation can update them; positive is then made INVISIBLE,
                            // which keeps its layout space and stops it taking taps during mode 2.
                            SummaryPDFUtil.getInstance().generateSummaryPdf(c, diaryList, isMerge, isLocation, isVideo, isBg, isStyle, isFont, fileName, folderName, progressBar, loading,
                                    content, positive, negative);

                            positive.setVisibility(View.INVISIBLE);
                            mode = 2;

                            break;

                        case 1:
                            dismiss();
                            break;

                        case 2:
                            // This class never makes positive visible again after mode 0; here no
                            // failures close the dialog, otherwise it shows a merge-wide message
                            // or the per-file failure list and falls back to mode 1 so the next
                            // tap closes.
                            if (SummaryPDFUtil.getInstance().failureCount == 0) {
                                dismiss();
                            } else {
                                if (isMerge) {
                                    content.setText(c.getString(R.string.setting_187));
                                } else {
                                    content.setText(SummaryPDFUtil.getInstance().getFailureString());
                                }

                                description.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                positive.setText(c.getString(R.string.dialog_03));

                                negative.setVisibility(View.GONE);
                                mode = 1;
                            }

                            break;
                    }

                    break;

                case R.id.print_info_negative:
                    // Mode 1 needs no case because negative is hidden whenever mode becomes 1; in
                    // mode 2 SummaryPDFUtil's cancel runs before dismiss.
                    switch (mode) {
                        case 0:
                            dismiss();
                            break;

                        case 2:
                            SummaryPDFUtil.getInstance().cancel();
                            dismiss();
                            break;
                    }

                    break;
            }
        }
    };

}
