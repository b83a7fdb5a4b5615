/*
 * Edits the hyperlink style, a string of three fields joined by U+2015: a colour string, an
 * underline flag of 0 or 1, and a bold/italic code from 0 to 3. setUrlSummary parses the string
 * passed to the constructor into the checkboxes and the preview. Each style row then toggles its
 * control, refreshes the preview and immediately saves a rebuilt string under "urlStyle", taking
 * the untouched fields from Utils.getUrlStyleSplit. Because changes are saved as they happen, the
 * positive button only sets isOK before dismissing.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavik.dialog.FontColorDialog;
import com.bridavik.popdiary.R;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.Utils;

public class PrefsAppearUrlDialog extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Becomes true only through the positive button.
	 */
	private boolean isOK = false;
	private Context context;
	private String urlStyle;

	public PrefsAppearUrlDialog(Context context, String urlStyle) {
		super(context, R.style.Dialog);
		this.context = context;
		this.urlStyle = urlStyle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.prefs_appear_url_dialog);

		url_preView = (TextView) findViewById(R.id.url_preview);
		img_url_color = (ImageView) findViewById(R.id.img_url_color);
		check_url_underline = (CheckBox) findViewById(R.id.check_url_underline);
		check_url_bold = (CheckBox) findViewById(R.id.check_url_bold);
		check_url_italic = (CheckBox) findViewById(R.id.check_url_italic);

		setUrlSummary(urlStyle);

		View v = findViewById(R.id.url_color);
		v.setOnClickListener(this);

		v = findViewById(R.id.url_underline);
		v.setOnClickListener(this);

		v = findViewById(R.id.url_bold);
		v.setOnClickListener(this);

		v = findViewById(R.id.url_italic);
		v.setOnClickListener(this);

		v = findViewById(R.id.dialog_negative);
		v.setOnClickListener(this);

		v = findViewById(R.id.dialog_positive);
		v.setOnClickListener(this);

	}
	
	private TextView url_preView;
	private ImageView img_url_color;
	private CheckBox check_url_underline;
	private CheckBox check_url_bold;
	private CheckBox check_url_italic;

	// 하이퍼링크 설정을 표시하는 부분
	private void setUrlSummary(String str) {

		// At least three fields are expected; for example "#FF0000―1―3" shows red, underlined,
		// bold italic text.
		String[] splits = str.split("\u2015");

		int color = Color.parseColor(splits[0]);
		img_url_color.setColorFilter(color, PorterDuff.Mode.SRC_IN);

		url_preView.setTextColor(color);

		if (Integer.parseInt(splits[1]) == 1) {
			check_url_underline.setChecked(true);
			url_preView
					.setPaintFlags(url_preView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else {
			check_url_underline.setChecked(false);
			url_preView.setPaintFlags(url_preView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		}

		// Code 1 is bold, 2 is italic and 3 is both; any other value shows plain text with both
		// boxes unchecked.
		switch (Integer.parseInt(splits[2])) {

		case 1:
			check_url_bold.setChecked(true);
			check_url_italic.setChecked(false);
			url_preView.setText(HtmlUtils.fromHtml(context, "<b>http://</b>"));
			break;

		case 2:
			check_url_bold.setChecked(false);
			check_url_italic.setChecked(true);
			url_preView.setText(HtmlUtils.fromHtml(context, "<i>http://</i>"));
			break;

		case 3:
			check_url_bold.setChecked(true);
			check_url_italic.setChecked(true);
			url_preView.setText(HtmlUtils.fromHtml(context,	"<b><i>http://</i></b>"));
			break;

		default:
			check_url_bold.setChecked(false);
			check_url_italic.setChecked(false);
			url_preView.setText("http://");
			break;
		}

	}
	
	// 볼드, 이탤릭체 사용을 적용하는 부분
	private int setBoldItalicNo() {

		// Encodes the checkboxes into the code setUrlSummary decodes, with bold adding 1 and
		// italic adding 2, so both checked gives 3; the preview is updated as a side effect.
		int BoldItalicNo = 0;

		if (check_url_bold.isChecked()) {
			if (check_url_italic.isChecked()) {
				BoldItalicNo = 3;
				url_preView.setText(HtmlUtils.fromHtml(context, "<b><i>http://</i></b>"));
			} else {
				BoldItalicNo = 1;
				url_preView.setText(HtmlUtils.fromHtml(context, "<b>http://</b>"));
			}
		} else {
			if (check_url_italic.isChecked()) {
				BoldItalicNo = 2;
				url_preView.setText(HtmlUtils.fromHtml(context, "<i>http://</i>"));
			} else {
				BoldItalicNo = 0;
				url_preView.setText("http://");
			}
		}
		return BoldItalicNo;
	}
	


	@Override
	public void onClick(View v) {

		int urlBINo = 0;

		switch (v.getId()) {

		case R.id.url_color:

			// This dialog hides while the colour dialog is open and shows again in onDismiss,
			// whether or not a colour was accepted.
			final FontColorDialog urlColorDialog = new FontColorDialog(context, 2);
			urlColorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

					if (urlColorDialog.isOK()) {

						String color = urlColorDialog.getRecentColor();

						int ChangeColor = Color.parseColor(color);
						img_url_color.setColorFilter(ChangeColor, PorterDuff.Mode.SRC_IN);
						url_preView.setTextColor(ChangeColor);

						// 선택한 색상 문자열을 그대로 저장하여 활용하도록 한다.
						String[] urlSplit = Utils.getUrlStyleSplit();
						// The chosen colour string is stored unchanged in the first field, and the
						// underline and bold/italic fields are kept as saved.
						Utils.savePrefs("urlStyle", color + "\u2015" + urlSplit[1] + "\u2015" + urlSplit[2]);
						
					}

					show();
				}
			});
			urlColorDialog.show();
			dismiss();

			break;

		case R.id.url_underline:

			// Clicking the row toggles the checkbox by hand, and the saved flag follows the new
			// checked state.
			check_url_underline.setChecked(!check_url_underline.isChecked());

			if (check_url_underline.isChecked()) {
				url_preView.setPaintFlags(url_preView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			} else {
				url_preView.setPaintFlags(url_preView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
			}

			String[] urlSplit = Utils.getUrlStyleSplit();
			Utils.savePrefs("urlStyle", 
					urlSplit[0]	+ "\u2015"
					+ (check_url_underline.isChecked() ? 1 : 0)	+ "\u2015"
					+ urlSplit[2]);

			break;

		case R.id.url_bold:

			// The toggle comes first so that setBoldItalicNo encodes the new state.
			check_url_bold.setChecked(!check_url_bold.isChecked());
			urlBINo = setBoldItalicNo();

			String[] urlSplit2 = Utils.getUrlStyleSplit();
			Utils.savePrefs("urlStyle", urlSplit2[0] + "\u2015" + urlSplit2[1] + "\u2015" + urlBINo);

			break;

		case R.id.url_italic:

			check_url_italic.setChecked(!check_url_italic.isChecked());
			urlBINo = setBoldItalicNo();

			String[] urlSplit3 = Utils.getUrlStyleSplit();
			Utils.savePrefs("urlStyle", urlSplit3[0] + "\u2015" + urlSplit3[1] + "\u2015" + urlBINo);

			break;

		case R.id.dialog_negative:
			dismiss();
			break;

		case R.id.dialog_positive:
			isOK = true;
			dismiss();
			break;

		}

	}

	/**
	 * Read by the caller after dismissal; false does not undo style changes, which were already
	 * saved on each click.
	 */
	public boolean isOK() {
		return isOK;
	}

}
