/*
 * Lets the user add a new link or edit or delete an existing one, in a full-screen dialog. A null
 * link means add mode, and a non-null link means edit mode. onCreate finds the views, attaches a
 * keyboard detector and fills the form, and initLinkIcon wires the table of icon images into a
 * single-choice picker that writes selectedIcon. The add, save, close and delete buttons share one
 * click listener. Changes go back to ProfileLinkFragment through SaveLinkData and DeleteLinkData,
 * and isAdd() tells the fragment afterwards whether anything was added.
 */
package com.bridavik.profile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Link;
import com.bridavik.helper.SoftKeyboardDetector;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class ProfileLinkDialog extends Dialog {

	private TextView l_title,l_add;
	private EditText l_name,l_address,l_memo;
	private TableLayout l_table;
	private FrameLayout l_add_frame;
	private ImageView l_delete;
	private LinearLayout l_ll;

	/**
	 * Context used for resources, toasts and the confirmation dialog; link is null in add mode and
	 * is the row's object in edit mode.
	 */
	private Context context;
	private Link link;
	private ProfileLinkFragment fragment;
	private CustomDialog mCustomDialog;

	/**
	 * Tag of the chosen icon image; empty means no icon is chosen yet, which blocks saving.
	 */
	private String selectedIcon = "";
	/**
	 * Values loaded from the link in edit mode, kept so SetLinkData can skip saving when nothing
	 * changed; in add mode they stay empty.
	 */
	private String old_icon = "";
	private String old_name = "";
	private String old_address = "";
	private String old_memo = "";

	/**
	 * Set once any link is added during this dialog's life; the fragment reads it on dismiss to
	 * start a backup.
	 */
	private boolean isAdd=false;

	public ProfileLinkDialog(Context context, Link link, ProfileLinkFragment fragment) {
		super(context, R.style.MaterialTranslucent);
		this.context = context;
		this.link = link;
		this.fragment = fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The navigation bar colour is set before super.onCreate, and the status bar is made
		// transparent on the main activity rather than on this dialog.
		ThemeUtils.darkThemeNavigationBarColor(this);
		super.onCreate(savedInstanceState);
		ThemeUtils.transparentStatusBar(POPdiary.POPActivity);
		setContentView(R.layout.profile_link_dialog);

		getWindow().getAttributes().windowAnimations = R.style.DialogAnimationSlideUp;
		// Resize mode shrinks the window when the keyboard opens, which the keyboard detector
		// relies on.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		findViews();
		setupSoftKeyboardDetector();
		initLinkData();
	}

	private void findViews() {
		l_title = findViewById(R.id.profile_link_title);
		l_table = findViewById(R.id.profile_link_table);
		l_name = findViewById(R.id.profile_link_name);
		l_address = findViewById(R.id.profile_link_address);
		l_memo = findViewById(R.id.profile_link_memo);
		l_add_frame = findViewById(R.id.profile_link_add_frame);
		l_add = findViewById(R.id.profile_link_add);
		l_delete = findViewById(R.id.profile_link_delete);
		l_ll = findViewById(R.id.profile_link_ll);

		ImageView l_close = findViewById(R.id.profile_link_close);
		ImageView l_save = findViewById(R.id.profile_link_save);

		// linkListener is a field initializer, so it already exists when onCreate reaches this
		// point.
		l_add.setOnClickListener(linkListener);
		l_delete.setOnClickListener(linkListener);
		l_close.setOnClickListener(linkListener);
		l_save.setOnClickListener(linkListener);

	}

	private void setupSoftKeyboardDetector() {
		// The detector is added as a full-size overlay so it can notice the keyboard opening and
		// closing.
		SoftKeyboardDetector softKeyboardDetector = new SoftKeyboardDetector(context);

		addContentView(softKeyboardDetector, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT)
		);

		// Hide the bottom actions while the keyboard is open
		softKeyboardDetector.setOnShownKeyboard(() -> {

			if (link != null) {
				l_delete.setVisibility(View.GONE);
			} else {

				l_add_frame.setVisibility(View.GONE);
			}
		});

		softKeyboardDetector.setOnHiddenKeyboard(() -> {

			if (link != null) {
				l_delete.setVisibility(View.VISIBLE);
			} else {
				l_add_frame.setVisibility(View.VISIBLE);
			}

			// Focus moves to the container so no text field keeps the cursor after the keyboard
			// closes.
			l_ll.requestFocus();
		});
	}

	private void initLinkData() {

		if (link != null) {
			old_icon = link.getLinkIcon();
			old_name = link.getLinkName();
			old_address = link.getLinkAddress();
			old_memo = link.getLinkMemo();

			// The cursor is placed at the end of the name only when there is a name to show.
			if (!TextUtils.isEmpty(old_name)) {
				l_name.setText(old_name);
				l_name.setSelection(l_name.length());
			}

			l_address.setText(old_address);
			l_memo.setText(old_memo);

			l_title.setText(context.getResources().getString(R.string.profile_23));

			l_add.setVisibility(View.GONE);
			l_delete.setVisibility(View.VISIBLE);
		} else {

			l_title.setText(context.getResources().getString(R.string.profile_22));

			l_add.setVisibility(View.VISIBLE);
			l_delete.setVisibility(View.GONE);
		}

		// In add mode old_icon is empty, so no icon is preselected and only the click listeners
		// get attached.
		initLinkIcon(old_icon);
	}

	/**
	 * Makes two passes over the table's rows: the first marks the image whose tag equals the given
	 * name, stopping at the first match through the labelled break, and the second gives every
	 * image a listener. Only images that are direct children of a TableRow take part.
	 */
	private void initLinkIcon(String selectedIcon) {
		this.selectedIcon = selectedIcon;

		// Mark the icon whose tag matches the current selection
		if (!TextUtils.isEmpty(selectedIcon)) {
			int childcount = l_table.getChildCount();

			loop:
			for (int i = 0; i < childcount; i++) {
				View v0 = l_table.getChildAt(i);
				if (v0 instanceof TableRow) {
					TableRow v1 = (TableRow) v0;
					int coulum = v1.getChildCount();
					for (int j = 0; j < coulum; j++) {
						View v2 = v1.getChildAt(j);

						if (v2 instanceof ImageView) {
							ImageView iv = (ImageView) v2;
							String tag = iv.getTag().toString();
							if (tag.equals(selectedIcon)) {
								iv.setSelected(true);
								break loop;
							}
						}
					}
				}
			}
		}

		int childcount = l_table.getChildCount();
		for (int i = 0; i < childcount; i++) {
			View v0 = l_table.getChildAt(i);
			if (v0 instanceof TableRow) {
				TableRow v1 = (TableRow) v0;
				int coulum = v1.getChildCount();
				for (int j = 0; j < coulum; j++) {
					View v2 = v1.getChildAt(j);


					if (v2 instanceof ImageView) {


						// A tap clears the selection on every image and then selects the tapped
						// one, so at most one icon stays selected, and its tag becomes
						// selectedIcon.
						v2.setOnClickListener(v -> {
							int childcount1 = l_table.getChildCount();
							for (int i1 = 0; i1 < childcount1; i1++) {
								View v01 = l_table.getChildAt(i1);
								if (v01 instanceof TableRow) {
									TableRow v11 = (TableRow) v01;
									int column1 = v11.getChildCount();
									for (int j1 = 0; j1 < column1; j1++) {
										View v21 = v11.getChildAt(j1);


										if (v21 instanceof ImageView) {
											ImageView iv1 = (ImageView) v21;
											if (iv1.isSelected()) {
												iv1.setSelected(false);
											}
										}
									}
								}
							}

							ImageView iv = (ImageView) v;
							iv.setSelected(true);
							ProfileLinkDialog.this.selectedIcon = iv.getTag().toString();

						});
					}
				}
			}
		}
	}

	/**
	 * Fields are checked in order: icon, then name, then address. On the first one that is empty
	 * the method shows a toast and returns with the dialog still open. The memo may be empty.
	 */
	private void SetLinkData(boolean isClose) {

		String strname = l_name.getText().toString().trim();
		String straddress = l_address.getText().toString().trim();
		String strmemo = l_memo.getText().toString().trim();

		if (TextUtils.isEmpty(selectedIcon)) {
			Utils.showToast(context, context.getString(R.string.category_08));
			return;
		}

		if (TextUtils.isEmpty(strname)) {
			Utils.showToast(context, context.getString(R.string.category_07));
			return;
		}

		if (TextUtils.isEmpty(straddress)) {
			Utils.showToast(context, context.getString(R.string.profile_27));
			return;
		}

		// In edit mode an unchanged form saves nothing but still closes. For example, if only the
		// memo changes, from "a" to "b", SaveLinkData runs with isModify true, and the fragment
		// starts the backup at once.
		if (link != null) {
			if (old_icon.equals(selectedIcon)
					&& old_name.equals(strname)
					&& old_address.equals(straddress)
					&& old_memo.equals(strmemo)) {
            } else {
				fragment.SaveLinkData(link, selectedIcon, strname, straddress, strmemo, true);
			}
		} else {
			fragment.SaveLinkData(link, selectedIcon, strname, straddress, strmemo, false);
			// Additions pass isModify false; their backup waits for the dismiss listener in
			// editProfileLink, which checks this flag.
			isAdd=true;
		}

		if (isClose) {
			dismiss();
		} else {
			// The add button keeps the dialog open for another entry; the text fields are cleared,
			// but selectedIcon stays, so the same icon is reused.
			l_name.setText("");
			l_address.setText("");
			l_memo.setText("");
			l_name.requestFocus();
		}
	}

	public boolean isAdd() {
		return isAdd;
	}

	private View.OnClickListener linkListener = v -> {
        switch (v.getId()) {
            case R.id.profile_link_add:
                SetLinkData(false);
                break;
            case R.id.profile_link_save:
                SetLinkData(true);
                break;
            case R.id.profile_link_close:
                dismiss();
                break;
            // Delete is shown only in edit mode; it asks for confirmation first, with the link's
            // name formatted into the message.
            case R.id.profile_link_delete:
                if (link != null) {
                    String message = String.format(context.getString(R.string.profile_26), link.getLinkName());
                    mCustomDialog = new CustomDialog(context, context.getString(R.string.profile_24),
                            message,
                            context.getString(R.string.dialog_03),
                            context.getString(R.string.dialog_01),
                            this.deleteClickListener,
                            this.dismissClickListener);
                    mCustomDialog.show();
                }
                break;
            default:
                break;
        }
    };

	private View.OnClickListener dismissClickListener = v -> mCustomDialog.dismiss();

	/**
	 * On confirmation the confirmation dialog closes, the fragment deletes the link, and then this
	 * dialog closes too.
	 */
	private View.OnClickListener deleteClickListener = v -> {
        mCustomDialog.dismiss();
        fragment.DeleteLinkData(link);
        dismiss();
    };
}
