/*
 * A modal picker for the sync video size, offering five radio buttons that stand for 0, 100, 200,
 * 300 and 100000. The caller passes the current value to the constructor and shows the dialog.
 * Once it is dismissed, the caller reads isDone() and getSelectedVideoSize(). The size field is
 * updated on every radio change, so isDone() is what tells a confirmed choice apart from a
 * cancelled one.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridavik.popdiary.R;

public class PrefsSyncVideoSizeDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Starts as the constructor value and is overwritten by each radio change, so after a cancel
     * it can differ from the value passed in; read it only when isDone() is true.
     */
    private int videoSize = 0;
    /**
     * Set only by the done button, so it stays false on cancel or any other dismissal.
     */
    private boolean isDone;



    public PrefsSyncVideoSizeDialog(Context context, int videosize) {

        super(context, R.style.Dialog);

        videoSize = videosize;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.prefs_sync_videosize_dialog);


        TextView done = (TextView) findViewById(R.id.prefs_done);
        TextView cancel = (TextView) findViewById(R.id.prefs_cancel);

        done.setOnClickListener(this);
        cancel.setOnClickListener(this);


        RadioGroup radiogroup_videosize = (RadioGroup) findViewById(R.id.radiogroup_videoSize);
        RadioButton radio1 = (RadioButton) findViewById(R.id.radio01);
        RadioButton radio2 = (RadioButton) findViewById(R.id.radio02);
        RadioButton radio3 = (RadioButton) findViewById(R.id.radio03);
        RadioButton radio4 = (RadioButton) findViewById(R.id.radio04);
        RadioButton radio5 = (RadioButton) findViewById(R.id.radio05);

        // Clearing first means that a value matching none of the cases below, such as 150, leaves
        // no button checked.
        radiogroup_videosize.clearCheck();


        switch (videoSize) {
            case 0:
                radio1.setChecked(true);
                break;

            case 100:
                radio2.setChecked(true);
                break;

            case 200:
                radio3.setChecked(true);
                break;

            case 300:
                radio4.setChecked(true);
                break;

            case 100000:
                radio5.setChecked(true);
                break;
        }


        // Set the listener only after the initial check so it does not fire for it
        radiogroup_videosize.setOnCheckedChangeListener(this);
    }




    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Reverse of the mapping in onCreate; the two switches must stay in step, for example
        // radio03 with 200 in both.
        switch (checkedId) {
            case R.id.radio01:
                videoSize = 0;
                break;

            case R.id.radio02:
                videoSize = 100;
                break;

            case R.id.radio03:
                videoSize = 200;
                break;

            case R.id.radio04:
                videoSize = 300;
                break;

            case R.id.radio05:
                videoSize = 100000;
                break;
        }
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // isDone is set before dismiss() so that anything reacting to the dismissal already
            // sees true.
            case R.id.prefs_done:

                isDone = true;
                dismiss();

                break;

            case R.id.prefs_cancel:

                dismiss();

                break;
        }
    }





    public int getSelectedVideoSize() {

        return videoSize;
    }


    public boolean isDone() {

        return isDone;
    }
}
