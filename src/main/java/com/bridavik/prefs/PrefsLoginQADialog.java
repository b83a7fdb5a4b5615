/*
 * Edits the login security question and answer pair in a dialog, prefilled from the values passed
 * in, and stores them under "LOGIN_QUESTION" and "LOGIN_ANSWER" through Utils.edit. onCreate shows
 * an editing title with the answer focused when both values exist, and a blank form otherwise. On
 * Done, onClick saves and closes only if the two fields are both filled or both blank; otherwise
 * it shows a toast for the missing half and stays open. Cancel closes without writing anything.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;

public class PrefsLoginQADialog extends Dialog implements View.OnClickListener{
    private Context context;
    private EditText dia_qa_question, dia_qa_answer;
    private String question, answer;

    public PrefsLoginQADialog(Context context, String question, String answer) {
        super(context, R.style.Dialog);
        this.context = context;
        this.question = question;
        this.answer = answer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_login_qa_dialog);

        TextView dia_qa_done = (TextView) findViewById(R.id.dia_qa_done);
        TextView dia_qa_cancel = (TextView) findViewById(R.id.dia_qa_cancel);
        dia_qa_done.setOnClickListener(this);
        dia_qa_cancel.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.dia_qa_title);
        dia_qa_question = (EditText) findViewById(R.id.dia_qa_question);
        dia_qa_answer = (EditText) findViewById(R.id.dia_qa_answer);

        // If either passed value is null or empty the pair is treated as unset, so both fields
        // start blank under title login_21 even when one half exists.
        if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answer)) {
            title.setText(this.context.getString(R.string.login_21));
            dia_qa_question.setText("");
            dia_qa_answer.setText("");
        } else {
            title.setText(this.context.getString(R.string.login_20));
            dia_qa_question.setText(question);
            dia_qa_answer.setText(answer);
            // The answer, not the question, gets focus, with the cursor placed after its last
            // character.
            dia_qa_answer.requestFocus();
            dia_qa_answer.setSelection(dia_qa_answer.length());
        }
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        switch (id) {
            case R.id.dia_qa_cancel:
                dismiss();
                break;
            case R.id.dia_qa_done:
                // save Q/A only when both are filled in or both are empty
                String question = dia_qa_question.getText().toString();
                String answer = dia_qa_answer.getText().toString();

                // && binds tighter than ||, so this reads as (both non-blank) or (both blank)
                // after trimming, and in either case the raw, untrimmed texts are stored. Any
                // other mix leaves both keys unchanged and the dialog open, with toast login_22
                // when only the answer is filled and login_19 when only the question is.
                if (question.trim().length() > 0 && answer.trim().length() > 0 ||
                        question.trim().length() == 0 && answer.trim().length() == 0) {
                    Utils.edit.putString("LOGIN_QUESTION", question);
                    Utils.edit.putString("LOGIN_ANSWER", answer);
                    Utils.edit.commit();
                    dismiss();
                } else if (question.trim().length() == 0 && answer.trim().length() > 0)
                    Toast.makeText(context, this.context.getString(R.string.login_22), Toast.LENGTH_SHORT).show();
                else if (answer.trim().length() == 0 && question.trim().length() > 0)
                    Toast.makeText(context, this.context.getString(R.string.login_19), Toast.LENGTH_SHORT).show();

                break;
        }
    }

}
