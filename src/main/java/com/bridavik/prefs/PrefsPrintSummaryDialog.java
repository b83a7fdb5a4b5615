/*
 * Shows a confirmation dialog for exporting a list of diary entries as a summary PDF, and moves it
 * through three states held in mode. State 0 waits for confirmation, state 2 runs the export
 * through the SummaryPDFUtil singleton, and state 1 only shows a message and closes. The caller
 * picks the starting mode, and onCreate may change 0 to 1 when the entry count is out of range.
 * One click listener on the Done and Cancel views reads mode to decide whether to start, cancel,
 * report failures or dismiss, so onCreate must bind the views before any click is handled.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridavik.lib.CircularLoadingView;
import com.bridavik.popdiary.R;
import com.bridavik.print.SummaryPDFUtil;
import com.bridavik.sqlite.table.Diary;

import java.util.ArrayList;

public class PrefsPrintSummaryDialog extends Dialog {

    private Context context;

    private ArrayList<Diary> diaryList;
    private String period;
    private boolean isMerge;
    private String fileName;
    private String folderName;
    /**
     * Dialog state: 0 before the export is confirmed, 1 for a message whose only action is
     * closing, 2 once the export has been started; changed by onCreate and by Done clicks.
     */
    private int mode = 0;

    private TextView description;
    private TextView content;
    private ProgressBar progressBar;
    private CircularLoadingView loading;
    private TextView done;
    private TextView cancel;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Cancel is hidden in mode 1, so only modes 0 and 2 act on it; in mode 2 the
                // running export is told to stop before the dialog closes.
                case R.id.print_info_cancel:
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
                case R.id.print_info_done:

                    switch (mode) {
                        case 0:
                            // The export receives the progress bar, loading view, text view and
                            // both buttons; Done is then hidden so a repeated click cannot start a
                            // second run, and mode becomes 2.
                            SummaryPDFUtil.getInstance().generateSummaryPdf(context, diaryList, isMerge, fileName, folderName, progressBar, loading, content, done, cancel);
                            done.setVisibility(View.INVISIBLE);
                            mode = 2;
                            break;
                        case 1:
                            dismiss();
                            break;
                        case 2:
                            // In mode 2, Done either closes when there were no failures or swaps
                            // in a failure report and drops to mode 1, so the next Done click
                            // closes; merged output gets one fixed message, separate files get the
                            // util's failure text.
                            if (SummaryPDFUtil.getInstance().failureCount == 0) {
                                dismiss();
                            } else {
                                if (isMerge) {
                                    content.setText(context.getString(R.string.setting_187));
                                } else {
                                    content.setText(SummaryPDFUtil.getInstance().getFailureString());
                                }
                                description.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                done.setText(context.getString(R.string.dialog_03));
                                cancel.setVisibility(View.GONE);
                                mode = 1;
                            }
                            break;
                    }
                    break;
            }
        }
    };


    /**
     * Only stores the arguments; period is used only to fill the description text in onCreate.
     */
    public PrefsPrintSummaryDialog(Context context, ArrayList<Diary> diaryList, String period,
                                   boolean isMerge, String fileName, String folderName, int mode) {
        super(context, R.style.Dialog);
        this.context = context;
        this.diaryList = diaryList;
        this.period = period;
        this.isMerge = isMerge;
        this.fileName = fileName;
        this.folderName = folderName;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prefs_print_summary_dialog);

        description = (TextView) findViewById(R.id.print_info_description);
        content = (TextView) findViewById(R.id.print_info_content);
        progressBar = (ProgressBar) findViewById(R.id.print_info_progressbar);
        loading = (CircularLoadingView) findViewById(R.id.print_info_loading);
        done = (TextView) findViewById(R.id.print_info_done);
        cancel = (TextView) findViewById(R.id.print_info_cancel);

        // The period is substituted into the description whatever the mode.
        description.setText(String.format(context.getString(R.string.setting_122), period));

        switch (mode) {
            case 0:
                int size = diaryList.size();

                // Only 1 to 100 entries can be exported: 40 entries shows the count message with a
                // start label, 150 shows the too-many message with 150, and 0 shows the empty
                // message; the last two hide progress and Cancel and fall to mode 1.
                if (size > 0 && size <= 100) {
                    content.setText(String.format(context.getString(R.string.setting_123), size));
                    done.setText(context.getString(R.string.intro_20));
                } else {
                    if (size > 100) {
                        content.setText(String.format(context.getString(R.string.setting_133), size));
                    } else {
                        content.setText(context.getString(R.string.setting_127));
                    }

                    progressBar.setVisibility(View.GONE);
                    done.setText(context.getString(R.string.dialog_03));
                    cancel.setVisibility(View.GONE);
                    mode = 1;
                }
                break;
            // Mode 1 from the caller shows a fixed message with Done as the only action.
            case 1:
                content.setText(context.getString(R.string.setting_121));
                progressBar.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                break;
        }

        // Listeners are attached last, after mode has been settled above.
        done.setOnClickListener(mClickListener);
        cancel.setOnClickListener(mClickListener);
    }
}
