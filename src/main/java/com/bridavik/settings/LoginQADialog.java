/*
 * Lets the user set, change or clear a stored security question and answer pair. The pair is saved
 * only when both fields are filled or both are blank, and a blank pair clears the stored values. A
 * half-filled pair shows a toast naming the missing part and keeps the dialog open.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;

public class LoginQADialog extends Dialog implements
        View.OnClickListener {

    private EditText dia_qa_question, dia_qa_answer;
    private Context context;
    private String question;
    private String answer;

    public LoginQADialog(Context context, String question, String answer) {
        super(context, R.style.Dialog);
        this.context = context;
        this.question = question;
        this.answer = answer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_login_qa_dialog);

        TextView positive = findViewById(R.id.positive);
        TextView negative = findViewById(R.id.negative);
        positive.setText(context.getString(R.string.dialog_02));
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);

        TextView dia_qa_title = findViewById(R.id.dia_qa_title);
        dia_qa_question = findViewById(R.id.dia_qa_question);
        dia_qa_answer = findViewById(R.id.dia_qa_answer);
        // Prefill happens only if both stored strings are non-empty. If either is null or empty,
        // both fields start empty under the add title.
        if (question == null || question.length() == 0 || answer == null || answer.length() == 0) {
            dia_qa_title.setText(context.getString(R.string.login_21));
            dia_qa_question.setText("");
            dia_qa_answer.setText("");
        } else {
            dia_qa_title.setText(context.getString(R.string.login_20));
            dia_qa_question.setText(question);
            dia_qa_answer.setText(answer);
            // Focus goes to the answer field, with the cursor placed after its last character.
            dia_qa_answer.requestFocus();
            dia_qa_answer.setSelection(dia_qa_answer.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive:
                String qa_question = dia_qa_question.getText().toString();
                String qa_answer = dia_qa_answer.getText().toString();
                // Whitespace is ignored only in these checks; the saved strings keep it. For
                // example, question "  " with answer "x" trims to lengths 0 and 1, so it reaches
                // the first else branch.
                if ((qa_question.trim().length() > 0 && qa_answer.trim().length() > 0) ||
                        (qa_question.trim().length() == 0 && qa_answer.trim().length() == 0)) {
                    // Both keys are written and committed together. On a blank confirm, the stored
                    // pair is replaced with the typed text, which may be only spaces.
                    Utils.edit.putString("LOGIN_QUESTION", qa_question);
                    Utils.edit.putString("LOGIN_ANSWER", qa_answer);
                    Utils.edit.commit();
                    dismiss();
                } else if (qa_question.trim().length() == 0 && qa_answer.trim().length() > 0) {
                    // login_22 is shown when only the answer is filled, and login_19 below when
                    // only the question is filled.
                    Toast.makeText(context, context.getString(R.string.login_22), Toast.LENGTH_SHORT).show();
                } else if (qa_answer.trim().length() == 0 && qa_question.trim().length() > 0) {
                    Toast.makeText(context, context.getString(R.string.login_19), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.negative:
                dismiss();
                break;
        }
    }
}
