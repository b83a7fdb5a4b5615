/*
 * Runs a screen for creating or editing a category: a name, an optional account, an icon picked
 * from a table of tagged image cells, and a background color set from a picker or a hex field.
 * Intent extras decide the mode; when present they prefill the form and later serve as the
 * baseline for the "nothing changed" check. A two-page ViewPager builds the icon page and the
 * color page through its adapter, and both pages update a shared preview. The picker and the hex
 * field keep each other in sync through the fromEditText flag. Save validates the input, scans all
 * stored categories for an exact match, and returns the values as extras with RESULT_OK.
 */
package com.bridavik.category;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddCategory extends BaseActivity implements ColorPickerView.OnColorChangedListener, View.OnClickListener, View.OnTouchListener, TextWatcher {

	private EditText colorHex, add_category_name, add_category_account;
	private ImageView preview_bg, preview_img;
	/**
	 * The extra_* fields hold the launching intent's values, and stay null in create mode;
	 * selectedImage and selectedColor start empty so the save check can tell that nothing was
	 * picked yet.
	 */
	private String name, account, extra_name, extra_account, extra_image, extra_color, selectedImage ="", selectedColor ="";
	private TableLayout add_categoty_image;
	/**
	 * Set just before the hex field pushes a color into the picker, so onColorChanged skips
	 * rewriting the text being typed; onColorChanged resets it to false.
	 */
	private boolean fromEditText;
	private Pattern pattern;
	/**
	 * The literal is replaced in onCreate by the category_bg resource color; a save whose color
	 * still equals this value is rejected as "no color chosen".
	 */
	private int padding, DEFAULT_BG_CLOLR = 0xFFDDDDDD; // #FFDDDDDD
	private ColorPickerView colorPicker;
	/**
	 * Non-null means edit mode; backAction nulls it before finishing.
	 */
	private Bundle bundle;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ThemeUtils.initView(this, R.layout.add_category);

		// Sets up Utils.db, which onClick reads through getAllCategory when saving.
		Utils.initDbInstance(this);
		DEFAULT_BG_CLOLR = ContextCompat.getColor(this, R.color.category_bg);
		add_category_name = findViewById(R.id.add_category_name);
		add_category_account = findViewById(R.id.add_category_account);
		preview_bg = findViewById(R.id.add_category_preview_bg);
		preview_img = findViewById(R.id.add_category_preview_img);
		ImageView add_category_deleteBtn = findViewById(R.id.add_category_no);
		TextView add_category_title = findViewById(R.id.add_category_title);
		ImageView add_category_close = findViewById(R.id.add_category_close);
		ImageView add_category_save = findViewById(R.id.add_category_save);
		padding = (int) getResources().getDimension(R.dimen.dimen_3);
		// The presence of any extras selects edit mode, even if the expected keys are absent.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			// An "id" extra of exactly 1 shows the delete button; a missing id defaults to 0 and
			// hides it.
			int position = getIntent().getIntExtra("id", 0);
			extra_name = getIntent().getStringExtra("title");
			extra_image = getIntent().getStringExtra("image");
			extra_color = getIntent().getStringExtra("color");
			extra_account = getIntent().getStringExtra("account");
			
			add_category_title.setText(getString(R.string.category_01));
			add_category_name.setText(extra_name);
			add_category_name.requestFocus();
			add_category_name.setSelection(add_category_name.length());
			if (!TextUtils.isEmpty(extra_account))
				add_category_account.setText(extra_account);
			else
				add_category_account.setText("");
			add_category_deleteBtn.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
		} else {
			add_category_title.setText(getString(R.string.category_02));
			add_category_name.setText("");
			add_category_account.setText("");
			add_category_deleteBtn.setVisibility(View.GONE);
		}

		// The icon and color pages, and with them colorPicker and colorHex, are created only when
		// the pager instantiates its pages.
		initTabLayout();

		add_category_save.setOnClickListener(this);
		add_category_close.setOnClickListener(this);

		backPressedCallback();
	}
	
	private void initTabLayout() {
		ViewPager viewPager = findViewById(R.id.add_category_pager);
		viewPager.setAdapter(new TabPagerAdapter(this));
		TabLayout tabLayout = findViewById(R.id.add_category_tabLayout);
		tabLayout.setupWithViewPager(viewPager);
		// setupWithViewPager creates one tab per adapter page, so index 0 is the icon page and
		// index 1 the color page.
		TabLayout.Tab tab1 = tabLayout.getTabAt(0);
		TabLayout.Tab tab2 = tabLayout.getTabAt(1);
		tab1.setText(getString(R.string.category_11));
		tab2.setText(getString(R.string.category_10));
		setTabTypeface(tab1, Utils.appTypeface);
		tabSelectedListener(tabLayout);

		tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.spurple_01), ContextCompat.getColor(this, R.color.spurple_01));
		tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.spurple_01));

		// The TabLayout's first child is the container of tab views; the first tab gets an end
		// margin, since setMargins takes left, top, right, bottom.
		ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
        View view = vg.getChildAt(0);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.dimen_48), 0);
        view.requestLayout();
        // Walks every tab view and applies the app typeface to each TextView inside it.
        for (int i = 0; i < vg.getChildCount(); i++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(i);
            for (int j = 0; j < vgTab.getChildCount(); j++) {
                View tabViewChild = vgTab.getChildAt(j);
                if (tabViewChild instanceof TextView)
                    ((TextView) tabViewChild).setTypeface(Utils.appTypeface);
            }
        }
	}

	private void setTabTypeface(TabLayout.Tab tab, Typeface typeface) {
		for(int i =0; i < tab.view.getChildCount(); i++) {
			View tabViewChild = tab.view.getChildAt(i);
			if (tabViewChild instanceof TextView)
				((TextView)tabViewChild).setTypeface(typeface);
		}
	}

	/**
	 * Reapplies the typeface on both select and unselect, so each tab keeps the app typeface
	 * whatever its state.
	 */
	private void tabSelectedListener(TabLayout tabLayout) {
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				setTabTypeface(tab, Utils.appTypeface);
			}

			@Override public void onTabUnselected(TabLayout.Tab tab) {
				setTabTypeface(tab, Utils.appTypeface);
			}

			@Override public void onTabReselected(TabLayout.Tab tab) {}
		});
	}

	/**
	 * Serves a fixed count of two pages, inflating each layout on demand; instantiateItem returns
	 * the view itself, which is why isViewFromObject can compare by identity.
	 */
	private class TabPagerAdapter extends PagerAdapter {

		private LayoutInflater mInflater;

		private TabPagerAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		@Override public Object instantiateItem(ViewGroup collection, int position) {
			View view;
			if (position == 0) {
				view = mInflater.inflate(R.layout.add_category_image, null);
				PagerCategoryImage(view);
			} else {
				view = mInflater.inflate(R.layout.add_category_color, null);
				PagerCategoryColor(view);
			}

			// Adds the page to the pager; destroyItem removes the same view.
			collection.addView(view, 0);
			return view;
		}

		@Override public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}

		@Override public int getCount() {
			return 2;
		}

		@Override public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * In edit mode, finds the first cell whose tag text equals extra_image, marks it selected,
	 * shows it in the preview, and stores it as selectedImage. In create mode extra_image is null,
	 * equals never matches, and nothing is preselected. Every ImageView cell needs a tag, because
	 * its text names the drawable.
	 */
	private void PagerCategoryImage(View v) {
		add_categoty_image = v.findViewById(R.id.add_categoty_image);
		int rowCount = add_categoty_image.getChildCount();
		for (int i = 0; i < rowCount; i++) {
			View view = add_categoty_image.getChildAt(i);
			if (view instanceof TableRow) {
				TableRow row = (TableRow) view;
				int cellCount = row.getChildCount();
				for (int j = 0; j < cellCount; j++) {
					View v2 = row.getChildAt(j);
					if (v2 instanceof ImageView) {
						ImageView img = (ImageView) v2;
						if (img.getTag().toString().equals(extra_image)) {
							img.setSelected(true);
							SelectedRingCategory(img);
							// Resolves the drawable by the name in the tag, e.g. a tag "food"
							// looks up R.drawable.food in this package.
							preview_img.setImageResource(getResources().getIdentifier(img.getTag().toString(), "drawable", getPackageName()));
							selectedImage = extra_image;
							categoryImageSelect();
							// Returns after the first match, but categoryImageSelect runs on both
							// paths, so click listeners are always attached.
							return;
						}
					}
				}
			}
		}
		categoryImageSelect();
	}
	
	/**
	 * Attaches a click listener to every image cell; a click restores the grey background on every
	 * selected cell, then selects the tapped one, so at most one cell is selected at a time.
	 */
	private void categoryImageSelect() {
		int rowCount = add_categoty_image.getChildCount();
		for (int i = 0; i < rowCount; i++) {
			View view = add_categoty_image.getChildAt(i);
			if (view instanceof TableRow) {
				TableRow row = (TableRow) view;
				int cellCount = row.getChildCount();
				for (int j = 0; j < cellCount; j++) {
					View v2 = row.getChildAt(j);
					if (v2 instanceof ImageView) {
						ImageView img = (ImageView) v2;
						img.setOnClickListener(v -> {
							int rowCount2 = add_categoty_image.getChildCount();
							for (int i2 = 0; i2 < rowCount2; i2++) {
								View v3 = add_categoty_image.getChildAt(i2);
								if (v3 instanceof TableRow) {
									TableRow r = (TableRow) v3;
									int cellCount2 = r.getChildCount();
									for (int j2 = 0; j2 < cellCount2; j2++) {
										View v4 = r.getChildAt(j2);
										if (v4 instanceof ImageView) {
											ImageView cell = (ImageView) v4;
											if (cell.isSelected()) {
												cell.setSelected(false);
												cell.setBackgroundResource(R.drawable.category_select_grey);
												// Re-applies the padding after the background change
												// so deselected cells keep the same inset as
												// selected ones.
												cell.setPadding(padding, padding, padding, padding);
											}
										}
									}
								}
							}
							
							ImageView imgOld = (ImageView) v;
							imgOld.setSelected(true);
							SelectedRingCategory(imgOld);
							preview_img.setImageResource(getResources().getIdentifier(imgOld.getTag().toString(), "drawable", getPackageName()));
							// The tag text is what a save sends as category_image and compares
							// against stored categories.
							selectedImage = imgOld.getTag().toString();
						});
					}
				}
			}
		}

	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void PagerCategoryColor(View v) {
		colorPicker = v.findViewById(R.id.colorPickerView);
		// Sizes the picker from the screen width; for example, a 1080 px screen at 3 px per dp
		// gives 1080 − 96 = 984 px wide and 984 − 138 = 846 px tall.
		int controlWidth = Utils.SCREEN_WIDTH - Utils.dp2px(32);
		int controlHeight = controlWidth - Utils.dp2px(46);
		LinearLayout.LayoutParams colorParams = new LinearLayout.LayoutParams(controlWidth, controlHeight);
		colorParams.setMargins(0, Utils.dp2px(8), 0, 0);
		colorParams.gravity = Gravity.CENTER_HORIZONTAL;
		colorPicker.setLayoutParams(colorParams);
		
		colorHex = v.findViewById(R.id.color_hex);
		pattern = Pattern.compile("^[0-9a-fA-F]*$");  
        // The length filter caps the text at six characters and AllCaps upper-cases it. The last
        // filter checks the whole inserted text against the hex pattern: on a match it returns
        // null, which accepts the input, and on a miss it clears the field and drops the
        // insertion. Typing "G" into "12AB" therefore leaves the field empty.
        InputFilter[] filters = {new InputFilter.LengthFilter(6), new InputFilter.AllCaps(), (source, start, end, dest, dstart, dend) -> {
            Matcher matcher = pattern.matcher(source);
            if(!matcher.matches()) {
                colorHex.setText("");
                return "";
            }
            return null;
        }};
		colorHex.setFilters(filters);
		colorHex.addTextChangedListener(this);
		
		colorHex.setOnFocusChangeListener((v1, hasFocus) -> {
			if(hasFocus) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(colorHex, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		
		colorPicker.setOnTouchListener((v1, event) -> {
            // Keep the parent pager from intercepting touches on the color picker
            v1.getParent().requestDisallowInterceptTouchEvent(true);
            // Returning false lets the picker still handle the touch itself.
            return false;
        });
		colorPicker.setOnColorChangedListener(this);

		int savedColor;
		// In edit mode the stored color string is parsed; if it is not a form Color.parseColor
		// accepts, a fixed fallback color is used instead.
		if (bundle != null) {
			try {
				savedColor = Color.parseColor(extra_color);
			} catch (IllegalArgumentException e) {
				savedColor = Color.parseColor("#FFA227");
			}
		} else
			savedColor = DEFAULT_BG_CLOLR;
		
		// getHexSubString drops the first character, so a stored "#1A2B3C" shows as "1A2B3C";
		// create mode shows the default color as six hex digits.
		colorHex.setText(bundle != null ? getHexSubString(extra_color) : getHexString(DEFAULT_BG_CLOLR));
		colorPicker.setColor(savedColor, true);
		// Tints the preview directly so it reflects the starting color without relying on a change
		// callback.
		preview_bg.setColorFilter(savedColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Every color change tints the preview. Only a change that did not come from the hex field
	 * writes the new hex text back and closes the keyboard, so a user typing in the field is not
	 * interrupted.
	 */
	@Override
	public void onColorChanged(int color) {
		preview_bg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		if (!fromEditText) {
			colorHex.setText(getHexString(color));
			if(colorHex.hasFocus()) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(colorHex.getWindowToken(), 0);
				colorHex.clearFocus();
			}
		}
		fromEditText = false;
	}
	
    public int getColor() {
        return colorPicker.getColor();
    }
	
	/**
	 * Masks off alpha and formats six uppercase digits, e.g. 0xFF12AB34 becomes "#12AB34"; this
	 * form is saved and compared with stored colors.
	 */
	private String getHex(int color) {
        return "#" + String.format("%06X", (0xFFFFFF & color));
    }

	/**
	 * Same masking as getHex without the leading '#', e.g. 0x8012AB34 becomes "12AB34".
	 */
	private String getHexString(int color) {
		return String.format("%06X", 0xFFFFFF & color);

	}

	/**
	 * Assumes a one-character prefix such as '#'; a string shorter than one character would throw.
	 */
	private String getHexSubString(String c) {
		return c.substring(1);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Acts only while the field has focus, so text set by code while the field is unfocused is not
	 * fed back into the picker. The flag is raised before setColor so the resulting onColorChanged
	 * leaves the text alone; equal colors are skipped.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if(colorHex.isFocused()) {
			int newColor = parseColorString(s.toString());
			if (newColor != colorPicker.getColor()) {
				fromEditText = true;
				colorPicker.setColor(newColor, true);
			}
		}
	}

	/**
	 * Pads short input from the left, filling blue first, e.g. "7F" gives blue 127, "3C0" gives
	 * red 3, green 12, blue 0 (single digits are not doubled), and "12AB34" gives 18, 171, 52.
	 * Empty input yields opaque black. Seven or eight digits carry alpha, but the hex field's
	 * length filter stops its text at six.
	 */
	private int parseColorString(String color) throws NumberFormatException {
		if (color.startsWith("#"))
			color = color.substring(1);

		int red = 0, green = 0, blue = 0, alpha = 255;
		if (color.length() == 0)
			; // empty input keeps the defaults
		else if (color.length() <= 2) {
			blue = Integer.parseInt(color, 16);
		} else if (color.length() == 3) {
			red = Integer.parseInt(color.substring(0, 1), 16);
			green = Integer.parseInt(color.substring(1, 2), 16);
			blue = Integer.parseInt(color.substring(2, 3), 16);
		} else if (color.length() == 4) {
			green = Integer.parseInt(color.substring(0, 2), 16);
			blue = Integer.parseInt(color.substring(2, 4), 16);
		} else if (color.length() == 5) {
			red = Integer.parseInt(color.substring(0, 1), 16);
			green = Integer.parseInt(color.substring(1, 3), 16);
			blue = Integer.parseInt(color.substring(3, 5), 16);
		} else if (color.length() == 6) {
			red = Integer.parseInt(color.substring(0, 2), 16);
			green = Integer.parseInt(color.substring(2, 4), 16);
			blue = Integer.parseInt(color.substring(4, 6), 16);
		} else if (color.length() == 7) {
			alpha = Integer.parseInt(color.substring(0, 1), 16);
			red = Integer.parseInt(color.substring(1, 3), 16);
			green = Integer.parseInt(color.substring(3, 5), 16);
			blue = Integer.parseInt(color.substring(5, 7), 16);
		} else if (color.length() == 8) {
			alpha = Integer.parseInt(color.substring(0, 2), 16);
			red = Integer.parseInt(color.substring(2, 4), 16);
			green = Integer.parseInt(color.substring(4, 6), 16);
			blue = Integer.parseInt(color.substring(6, 8), 16);
		} else {
			// With every component −1, Color.argb ORs the shifted values into 0xFFFFFFFF.
			alpha = -1;
			red = alpha;
			green = alpha;
			blue = alpha;
		}

		return Color.argb(alpha, red, green, blue);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on any other view while the hex field has focus clears that focus and hides the
		// keyboard, and returning true consumes the touch.
		if (v != colorHex && colorHex.hasFocus()) {
			colorHex.clearFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(colorHex.getWindowToken(), 0);
			colorHex.clearFocus();
			return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.add_category_close) {
			backAction();
		} else if (id == R.id.add_category_save) {
			// The name and account are trimmed before use, and the name is compared with all
			// whitespace removed, so "My  Cat" and "MyCat" count as the same name.
			name = add_category_name.getText().toString().trim();
			account = add_category_account.getText().toString().trim();
			selectedColor = getHex(getColor());
			String n2 = name.replaceAll("\\p{Space}", "");
			// The color counts as unset when the picker still holds the default background color.
			boolean empty_color = selectedColor.equals(getHex(DEFAULT_BG_CLOLR));
			if (n2.length() > 0 && selectedImage.trim().length() > 0 && !empty_color) {
				boolean exist = false;
				ArrayList<Category> catAll = Utils.db.getAllCategory();
				// Create mode rejects a category whose stripped name, image tag, and color string
				// all equal a stored one; equal names with a different image or color are allowed.
				// The color comparison is case-sensitive, and getHex produces uppercase.
				if (bundle == null) {
					for (Category c : catAll) {
						String n1 = c.getCategoryName().replaceAll("\\p{Space}", "");
						String image = c.getCategoryImage();
						String color = c.getCategoryColor();
						if (n1.equals(n2)) {
							if (image.equals(selectedImage)) {
								if (color.equals(selectedColor)) {
									exist = true;
									break;
								}
							}
						}
					}
					if (exist) {
						Utils.showToast(this, getString(R.string.category_06));
						return;
					}
				} else { // EDIT
					n2 = name.replaceAll("\\p{Space}", "");
					// In edit mode, when the name, image, and color match the original and the
					// account also matches, nothing changed and the screen stays open. A change to
					// the account alone skips the duplicate scan and saves.
					boolean isSame = n2.equals(extra_name.replaceAll("\\p{Space}", "")) && selectedImage.equals(extra_image) && selectedColor.equals(extra_color);
					if (isSame) {// teks, gambar dan warna sama
						if (account.equals(extra_account)) {
							Utils.showToast(this, getString(R.string.category_05));
							return;
						}
					} else {
						// Any other edit runs the same exact-match scan over all stored
						// categories.
						for (Category c : catAll) {
							String n1 = c.getCategoryName().replaceAll("\\p{Space}", "");
							String image = c.getCategoryImage();
							String color = c.getCategoryColor();
							if (n1.equals(n2)) {
								if (image.equals(selectedImage)) {
									if (color.equals(selectedColor)) {
										exist = true;
										break;
									}
								}
							}
						}
						if (exist) {
							Utils.showToast(this, getString(R.string.category_06));
							return;
						}
					}
				}

				// The values go back on the launching intent itself, under the category_* keys,
				// with RESULT_OK.
				Intent i = getIntent();
				i.putExtra("category_name", name);
				i.putExtra("category_account", account);
				i.putExtra("category_image", selectedImage);
				i.putExtra("category_color", selectedColor);
				setResult(Activity.RESULT_OK, i);
				finish();
			} else {
				// Reports only the first failing check, in order: name, then image, then color.
				// The last branch is reached only when the name and image are present, so it fires
				// exactly when the color is the default.
				if (n2.isEmpty()) {
					Utils.showToast(this, getString(R.string.category_07));
				} else if (selectedImage.trim().isEmpty()) {
					Utils.showToast(this, getString(R.string.category_08));
				} else if (!selectedImage.trim().isEmpty() && empty_color) {
					Utils.showToast(this, getString(R.string.category_09));
				}
			}
		}
	}

	/**
	 * In the day theme, theme values n and 100 + n share a ring drawable, e.g. 3 and 103 both give
	 * the green ring. The night theme maps 201 to 207. Any other value leaves the current
	 * background as it is, but the padding is still applied.
	 */
	private void SelectedRingCategory(ImageView e) {
		if (ThemeUtils.isDayTheme(this)) {
			switch (ThemeUtils.sTheme) {
				case 1:
				case 101:
					e.setBackgroundResource(R.drawable.category_select_blue);
					break;
				case 2:
				case 102:
					e.setBackgroundResource(R.drawable.category_select_purple);
					break;
				case 3:
				case 103:
					e.setBackgroundResource(R.drawable.category_select_green);
					break;
				case 4:
				case 104:
					e.setBackgroundResource(R.drawable.category_select_orange);
					break;
				case 5:
				case 105:
					e.setBackgroundResource(R.drawable.category_select_pink);
					break;
				case 6:
				case 106:
					e.setBackgroundResource(R.drawable.category_select_cyan);
					break;
				case 7:
				case 107:
					e.setBackgroundResource(R.drawable.category_select_teal);
					break;
				case 8:
				case 108:
					e.setBackgroundResource(R.drawable.category_select_indigo);
					break;
				case 9:
				case 109:
					e.setBackgroundResource(R.drawable.category_select_yellow);
					break;
				case 10:
				case 110:
					e.setBackgroundResource(R.drawable.category_select_dpurple);
					break;
				case 11:
				case 111:
					e.setBackgroundResource(R.drawable.category_select_bgrey);
					break;
				case 12:
				case 112:
					e.setBackgroundResource(R.drawable.category_select_brown);
					break;
				case 13:
				case 113:
					e.setBackgroundResource(R.drawable.category_select_black);
					break;
				case 14:
				case 114:
					e.setBackgroundResource(R.drawable.category_select_bluegrey);
					break;
				case 15:
				case 115:
					e.setBackgroundResource(R.drawable.category_select_lgreen);
					break;
				case 16:
				case 116:
					e.setBackgroundResource(R.drawable.category_select_olive);
					break;
				case 17:
				case 117:
					e.setBackgroundResource(R.drawable.category_select_violet);
					break;
				case 18:
				case 118:
					e.setBackgroundResource(R.drawable.category_select_sbrown);
					break;
				case 19:
				case 119:
					e.setBackgroundResource(R.drawable.category_select_sgrey);
					break;
				case 20:
				case 120:
					e.setBackgroundResource(R.drawable.category_select_gold);
					break;
			}
		} else {
            switch (ThemeUtils.nTheme) {
                case 201:
                    e.setBackgroundResource(R.drawable.night_category_select_lgreen);
                    break;
                case 202:
                    e.setBackgroundResource(R.drawable.night_category_select_cyan);
                    break;
                case 203:
                    e.setBackgroundResource(R.drawable.night_category_select_red);
                    break;
                case 204:
                    e.setBackgroundResource(R.drawable.night_category_select_orange);
                    break;
                case 205:
                    e.setBackgroundResource(R.drawable.night_category_select_purple);
                    break;
                case 206:
                    e.setBackgroundResource(R.drawable.night_category_select_yellow);
                    break;
                case 207:
                    e.setBackgroundResource(R.drawable.night_category_select_teal);
                    break;
            }
        }
		e.setPadding(padding, padding, padding, padding);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.onResumeLockState(this);
	}
	
	@Override	
	protected void onPause() {
		super.onPause();
	}

	private void backPressedCallback() {
		// Sends the system back action through backAction, the same path as the close button.
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override public void handleOnBackPressed() {
				backAction();
			}
		});
	}

	/**
	 * In edit mode it also clears Utils.mCategory; no result is set, so the caller receives
	 * RESULT_CANCELED.
	 */
	private void backAction() {
		if (bundle != null)
			Utils.mCategory = null;
		bundle = null;
		finish();
	}
}
