/*
 * Shows a dialog for entering, changing or clearing the login e-mail address, prefilled from the
 * value passed in, and writes the result under the "LOGIN_EMAIL" key through Utils.edit. onCreate
 * picks the title and the starting text from that value. onClick closes without saving on Cancel.
 * On Done it saves and closes, or keeps the dialog open with a toast when a non-blank address
 * fails isEmailValid.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrefsLoginEmailDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private String email;
    private EditText dia_email_address;

    /**
     * email is the currently stored address; null or empty puts the dialog into its blank,
     * new-address form in onCreate.
     */
    public PrefsLoginEmailDialog(Context context, String email) {
        super(context, R.style.Dialog);
        this.context = context;
        this.email=email;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_login_email_dialog);

        TextView dia_email_done = (TextView) findViewById(R.id.dia_email_done);
        TextView dia_email_cancel = (TextView) findViewById(R.id.dia_email_cancel);
        dia_email_done.setOnClickListener(this);
        dia_email_cancel.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.dia_email_title);
        dia_email_address = (EditText) findViewById(R.id.dia_email_address);

        // TextUtils.isEmpty is true for both null and "", so either one gives title login_25 and
        // an empty field.
        if (TextUtils.isEmpty(email)) {
            title.setText(this.context.getString(R.string.login_25));
            dia_email_address.setText("");
            dia_email_address.setText("");
        } else {
            title.setText(this.context.getString(R.string.login_26));
            dia_email_address.setText(email);
            // Focus and cursor go after the last character of the existing address, so typing
            // continues from its end.
            dia_email_address.requestFocus();
            dia_email_address.setSelection(dia_email_address.length());
        }
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        switch (id) {
            case R.id.dia_email_cancel:
                dismiss();
                break;
            case R.id.dia_email_done:
                // save email...
                String email = dia_email_address.getText().toString();
                // Whitespace-only input counts as empty: it skips validation and stores "", which
                // clears the address. Otherwise the text is stored untrimmed, and only once it
                // passes the check.
                if (email.trim().length() > 0) {
                    // On a failed check nothing is written and the dialog stays open, showing
                    // toast login_27.
                    if (isEmailValid(email)) {
                        Utils.edit.putString("LOGIN_EMAIL", email);
                        Utils.edit.commit();
                        dismiss();
                    } else
                        Utils.ShowToast(context, context.getString(R.string.login_27));
                } else {
                    Utils.edit.putString("LOGIN_EMAIL", "");
                    Utils.edit.commit();
                    dismiss();
                }

                break;
        }
    }

    private boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
}
