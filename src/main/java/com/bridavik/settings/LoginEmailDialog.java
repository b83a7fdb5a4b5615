/*
 * Lets the user set, change or clear a stored login email. The title and the prefilled text depend
 * on whether an email was passed in. On confirm, a blank field clears the stored value and a valid
 * address saves it. An invalid address shows a toast and keeps the dialog open.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginEmailDialog extends Dialog implements
        View.OnClickListener {

    private EditText dia_email_address;
    private Context context;
    private String email;

    public LoginEmailDialog(Context context, String email) {
        super(context, R.style.Dialog);
        this.context = context;
        this.email = email;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_login_email_dialog);

        TextView positive = findViewById(R.id.positive);
        TextView negative = findViewById(R.id.negative);
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);

        TextView dia_email_title = findViewById(R.id.dia_email_title);
        dia_email_address = findViewById(R.id.dia_email_address);
        // Null and empty both count as having no email, which gives the add title and an empty
        // field. Otherwise the dialog shows the edit title with the cursor at the end of the
        // existing text.
        if (email == null || email.length() == 0) {
            dia_email_title.setText(context.getString(R.string.login_25));
            dia_email_address.setText("");
            dia_email_address.setText("");
        } else {
            dia_email_title.setText(context.getString(R.string.login_26));
            dia_email_address.setText(email);
            dia_email_address.requestFocus();
            dia_email_address.setSelection(dia_email_address.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive:
                String email = dia_email_address.getText().toString();
                if (email.trim().length() > 0) { // email check
                    if (isEmailValid(email)) {
                        Utils.edit.putString("LOGIN_EMAIL", email);
                        // commit writes synchronously before the dialog closes.
                        Utils.edit.commit();
                        dismiss();
                    } else {
                        Utils.showToast(context, context.getString(R.string.login_27));
                    }
                } else {
                    Utils.edit.putString("LOGIN_EMAIL", "");
                    Utils.edit.commit();
                    dismiss();
                }
                break;

            case R.id.negative:
                dismiss();
                break;
        }
    }

    private boolean isEmailValid(String email) {
        String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
