/*
 * Shows a sync message in one of two modes chosen by type. Type 1 shows an info icon and a radio
 * group whose choice is kept in selectedSync and read through getSync. Every other type is treated
 * as an error: the type is shown as the error code, and the content is shown as dot-marked
 * paragraphs. Title, content and button listeners go to a constructor and are applied in onCreate.
 */
package com.bridavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.popdiary.R;

public class SyncDialog extends Dialog {
	private Context c;
	private int type;

	private TextView mTitleView;
	private TextView mContentView;
	private TextView mLeftButton;
	private TextView mRightButton;
	
	private String mTitle;
	private String mContent;
	private View.OnClickListener mLeftClickListener;
	private View.OnClickListener mRightClickListener;
	
	/**
	 * Becomes 1 or 2 once a radio button is checked and stays 0 if nothing is picked.
	 */
	private int selectedSync;

	/**
	 * Single-listener form: the right listener stays null, which lets error mode show a single
	 * button.
	 */
	public SyncDialog(Context mContext, int type, String title, String content, View.OnClickListener leftListener) {
		super(mContext, R.style.Dialog);
		this.c=mContext;
		this.type=type;
		this.mTitle=title;
		this.mContent=content;
		this.mLeftClickListener=leftListener;
	}
	
	public SyncDialog(Context mContext, int type, String title, String content, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		super(mContext, R.style.Dialog);
		this.c=mContext;
		this.type=type;
		this.mTitle=title;
		this.mContent=content;
		this.mLeftClickListener=leftListener;
		this.mRightClickListener=rightListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_dialog);

		mTitleView= (TextView)findViewById(R.id.sync_dia_title);
		mContentView= (TextView)findViewById(R.id.sync_dia_content);
		mLeftButton= (TextView)findViewById(R.id.negative);
		mRightButton= (TextView)findViewById(R.id.positive);
		TextView errorCode= (TextView) findViewById(R.id.sync_error_code);

		RadioGroup mRadioGroup= (RadioGroup)findViewById(R.id.radiogroup_sync);
		ImageView icon= (ImageView)findViewById(R.id.sync_state_image);

		setTitle(mTitle);
		setContent(mContent);
		setClickListener(mLeftClickListener, mRightClickListener);

		if(type == 1) {
			icon.setBackgroundResource(R.drawable.sync_info);
			errorCode.setVisibility(View.GONE);

			mRadioGroup.setVisibility(View.VISIBLE);
			// Clears any checked button before the listener is attached, so selectedSync keeps its
			// default until the user picks.
			mRadioGroup.clearCheck();
			mRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
				switch (i){
					case R.id.radio91:
						selectedSync=1;
						break;
					case R.id.radio92:
						selectedSync=2;
						break;
					default:
						break;
				}
			});
		} else { //접속 오류 등
			// Hides the right button only when no right listener was given; the left button then
			// takes the dialog_03 label.
			setSingleButton();
			icon.setBackgroundResource(R.drawable.sync_error);
			errorCode.setText(String.format(c.getString(R.string.sync_64), type));

			mContentView.setGravity(Gravity.START);
			// Spaces become non-breaking spaces so lines do not wrap at them. The content then
			// overwrites the plain text that setContent set earlier.
			mContentView.setText(numberSpannableString(mContent.replace(" ", "\u00A0")));
		}
	}

	/**
	 * Splits the text on ':' and joins the non-empty pieces with blank lines. An ImageSpan covers
	 * the first character of each piece, so that character is drawn as the dot icon. Example:
	 * "*a:*b" becomes "*a", a blank line, then "*b", with each '*' shown as a dot.
	 */
	private SpannableStringBuilder numberSpannableString(String str) {
		String[] arr=str.split(":");

		SpannableString ss;
		SpannableStringBuilder bs= new SpannableStringBuilder();

		for (int i = 0; i < arr.length; i++) {
			if(!TextUtils.isEmpty(arr[i])) {
				ss= new SpannableString(arr[i]);

				Drawable icon= ContextCompat.getDrawable(c, R.drawable.ic_dot_primary);
				icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
				ss.setSpan(new ImageSpan(icon, DynamicDrawableSpan.ALIGN_CENTER), 0, 1, 0);
				bs.append(ss);
				
				if(i < arr.length - 1)
					bs.append("\n\n");
			}
		}
		
		return bs;
	}

	private void setSingleButton() {
		if (mRightClickListener==null) {
			mRightButton.setVisibility(View.GONE);
			mLeftButton.setText(c.getString(R.string.dialog_03));
		}
	}

	private void setTitle(String text) {
		mTitleView.setText(text);
	}

	private void setContent(String text) {
		mContentView.setText(text);
	}

	private void setClickListener(View.OnClickListener leftListener, View.OnClickListener rightListener) {
		mLeftButton.setOnClickListener(leftListener);
		mRightButton.setOnClickListener(rightListener);
	}

	public int getSync() {
		return selectedSync;
	}
}
