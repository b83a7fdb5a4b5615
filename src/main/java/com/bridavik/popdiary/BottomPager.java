/*
 * Shows a translucent two-page panel for styling a note: page 0 sets text color, font size and
 * alignment, and page 1 sets background color. The mode routes each choice either to the Utils
 * static fields and a POPdiary activity (mode 0) or to the SharedDiary static fields and a
 * SharedDiary activity, and the activity applies it at once. Each option grid is a TableLayout of
 * tagged cells. A search first marks the cell whose tag equals the current value, then every cell
 * gets a tap handler that clears all marks and marks itself. The isbgmatch flag links both pages
 * so text can follow the background.
 */
package com.bridavik.popdiary;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class BottomPager extends Dialog {

	private Context c;
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;
	private BottomPagerAdapter bottomAdapter;
	private ViewPager bottomPager;

	/**
	 * In the initial searches, mode 0 selects the Utils fields and any other value selects the
	 * SharedDiary fields, while tap handlers act only on 0 and 1. position is the page shown
	 * first, 0 or 1.
	 */
	private int mode, position;
	/**
	 * is0pos is a one-shot flag consumed by the first instantiateItem. isbgmatch is true while the
	 * text color should follow the background color, and background taps read it.
	 */
	private boolean is0pos = false, isbgmatch = false;


	/**
	 * The context must be the activity that matches mode, because the text-page handlers cast it
	 * to POPdiary or SharedDiary.
	 */
	public BottomPager(Context context, int mode, int position) {
		super(context, R.style.MaterialTranslucent);

		this.c = context;
		this.mode = mode;
		this.position = position;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bottom_pager);

		// Preferences must be loaded before the adapter is attached, since building the text page
		// reads fontSize from pref.
		initPrefs();

		getWindow().getAttributes().windowAnimations = R.style.BgColorDialogAnimation;

		if(position == 0) is0pos = true;

		bottomPager = (ViewPager) findViewById(R.id.bottom_pager);

		bottomAdapter = new BottomPagerAdapter(c);

		bottomPager.setAdapter(bottomAdapter);
		// The adapter also listens for page changes, so it can keep currentPosition and
		// previousPosition up to date.
		bottomPager.addOnPageChangeListener(bottomAdapter);

		// Jumps to the requested page without animation; for example, position 1 opens straight on
		// the background colors.
		bottomPager.setCurrentItem(position, false);

		((RelativeLayout) findViewById(R.id.bottom_pager_container)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Any click that reaches the outer container closes the dialog, and choices
				// already applied stay in effect because each tap is applied immediately.
				dismiss();
			}

		});
	}

	/**
	 * Serves exactly two pages, each built from its own layout and wired by the outer dialog's
	 * setup methods, so the page views share the dialog's mode and flags.
	 */
	private class BottomPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

		private LayoutInflater mInflater;
		private int currentPosition, previousPosition;

		public BottomPagerAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}
		
		 @Override 
		    public Object instantiateItem(ViewGroup container, int position) {


		        View view = null;

		        // Position 0 builds the text page and position 1 the background page; getCount
		        // limits positions to these two.
		        switch (position) {
				case 0:
					view = mInflater.inflate(R.layout.bottom_pager_text, null);
					BottomPagerText(view);
					break;

				case 1:
					view = mInflater.inflate(R.layout.bottom_pager_bgcolor, null);
					BottomPagerBgColor(view);
					break;
					
				default:
					break;
				}
		        

		        // When the dialog opens on page 0, the first page built sets currentPosition to 0
		        // and clears the flag, so later builds leave it alone.
		        if(is0pos) {
		        	currentPosition = 0;
		        	is0pos = false;
		        }
		        
		        // destroyItem removes this same view, and isViewFromObject relies on the returned
		        // key being the view itself.
		        container.addView(view, 0);
		        return view; 
		    }
		 
		 @Override 
		    public void destroyItem(ViewGroup container, int position, Object object) { 
		        container.removeView((View) object); 
		    }
		 
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return 2;
		}
		
		@Override
		public void onPageSelected(int position) {
			// Keeps currentPosition in step with the page the pager selects, which is what
			// currentPosition() reports.
			currentPosition = position;
		}

		/*
		 * 0 : idle.
		 * 1 : the page is being dragged.
		 * 2 : the page is settling
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			
			// Only the dragging state is handled: it records the page shown when the drag began,
			// while the idle and settling states leave previousPosition as it is.
			switch(state) {
			case 1:
				// starts dragging.
				previousPosition = bottomPager.getCurrentItem();

				break;
			}
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			// While scrolling, position is the leftmost page in view, so previousPosition follows
			// it. For example, dragging from page 1 toward page 0 reports 0 as soon as page 0
			// enters view.
			if(previousPosition != position)
				previousPosition = position;
		}
		
		public int currentPosition() {
			return currentPosition;
		}
		
	}
		
	/**
	 * Builds the text page: a button that moves to the background page, then three grids that
	 * follow one pattern, with an initial search that marks the current value and per-cell
	 * handlers that apply a tap.
	 */
	private void BottomPagerText(View view) {
		
		final ImageButton button_right = (ImageButton) view.findViewById(R.id.btn_right);
		ThemeUtils.SelectedCircleColor(button_right);

		button_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomPager.setCurrentItem(1);
			}
		});

		final TableLayout textcolor = (TableLayout) view.findViewById(R.id.table_text_color);

		int txc_rows = textcolor.getChildCount();

		// The current text color comes from the static field of the active mode and is compared
		// with the cell tags, so tags hold values in the same form as that field.
		String currentColor = "";

		if (mode == 0) {
			currentColor = Utils.txtColor;
		} else {
			currentColor = SharedDiary.txtColor;
		}

		// выберем ту строку, в который находится искомый ячейка
		txcSearch:
		for (int i = 0; i < txc_rows; i++) {
			View v = textcolor.getChildAt(i);
			if (v instanceof TableRow) {
				TableRow row = (TableRow) v;
				int ccc = row.getChildCount();
				for (int j = 0; j < ccc; j++) {
					View vc = row.getChildAt(j);
					if (vc instanceof ImageView) {
						ImageView imageView = (ImageView) vc;
						// Every ImageView cell needs a tag, since getTag().toString() is called on
						// it without a check.
						String tag = vc.getTag().toString();

						// The first cell in table order that passes either test is marked, and the
						// labeled break ends both loops, so at most one cell starts selected.
						if (tag.equals(currentColor)) {
							imageView.setSelected(true);
							isbgmatch = false;
							break txcSearch;
						}

						// The bgmatch cell is marked when the text color equals the background
						// color; TextUtils.equals also counts two nulls as equal, while tag.equals
						// never matches a null color.
						if (tag.equals("bgmatch") && TextUtils.equals(currentColor, mode == 0 ? Utils.bgColor : SharedDiary.bgColor)) {
							imageView.setSelected(true);
							isbgmatch = true;
							break txcSearch;
						}
					}
				}
			}
		}

		txc_rows = textcolor.getChildCount();

		// теперь, назначим всем картинкам обработчики
		for (int i = 0; i < txc_rows; i++) {
			View v = textcolor.getChildAt(i);
			if (v instanceof TableRow) {
				TableRow row = (TableRow) v;
				int ccc = row.getChildCount();
				for (int j = 0; j < ccc; j++) {
					View vc = row.getChildAt(j);
					if (vc instanceof ImageView) {
						ImageView imageView = (ImageView) vc;

						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View selected) {

								// Clearing every cell before marking the tapped one leaves exactly
								// one selection in the grid.
								int txc_rows = textcolor.getChildCount();

								// 1: снимем selected
								for (int i = 0; i < txc_rows; i++) {
									View v = textcolor.getChildAt(i);
									if (v instanceof TableRow) {
										TableRow row = (TableRow) v;
										int ccc = row.getChildCount();
										for (int j = 0; j < ccc; j++) {
											View vc = row.getChildAt(j);
											if (vc instanceof ImageView) {
												ImageView imageView = (ImageView) vc;
												if (imageView.isSelected()) imageView.setSelected(false);
											}
										}
									}
								}

								ImageView imageView = (ImageView) selected;
								// 2: выделим нажатую картинку
								imageView.setSelected(true);

								switch(mode) {
								case 0:// Text Color

									// Picking bgmatch copies the current background color into the
									// text color and turns following on, so later background taps
									// keep the two equal.
									if (imageView.getTag().toString().equals("bgmatch")) {
										Utils.txtColor = Utils.bgColor;
										isbgmatch = true;
									} else {
										Utils.txtColor = imageView.getTag().toString();
										isbgmatch = false;
									}

									((POPdiary)c).SetTextColor(Utils.txtColor);

									break;

								case 1:

									if (imageView.getTag().toString().equals("bgmatch")) {
										SharedDiary.txtColor = SharedDiary.bgColor;
										isbgmatch = true;
									} else {
										SharedDiary.txtColor = imageView.getTag().toString();
										isbgmatch = false;
									}

									((SharedDiary)c).SetTextColor(SharedDiary.txtColor);

									break;

								}
							}
						});

					}
				}
			}
		}


		// set font size
		int currentSize = pref.getInt("fontSize", 16);
		// Font size is read from preferences, 16 if never saved, and matched against the size cell
		// tags as a decimal string; for example, 16 matches the tag 16.
		String tgSize = String.valueOf(currentSize);
		final TableLayout sz_table = (TableLayout) view.findViewById(R.id.table_text_size);
		int sz_rows = sz_table.getChildCount();

		// выберем ту строку, в который находится искомый ячейка
		szSearch:
		for (int i = 0; i < sz_rows; i++) {
			View v = sz_table.getChildAt(i);
			if (v instanceof TableRow) {
				TableRow row = (TableRow) v;
				int ccc = row.getChildCount();
				for (int j = 0; j < ccc; j++) {
					View vc = row.getChildAt(j);
					if (vc instanceof TextView) {
						TextView textView = (TextView) vc;
						String tag = vc.getTag().toString();

						if (tag.equals(tgSize)) {
							textView.setSelected(true);
							// A selected size cell shows the letter A, and the tap handler blanks
							// any cell it deselects, so the label itself marks the choice.
							textView.setText("A");

							break szSearch;
						}

					}
				}
			}
		}

		sz_rows = sz_table.getChildCount();

		// теперь, назначим всем TextView обработчики
		for (int i = 0; i < sz_rows; i++) {
			View v = sz_table.getChildAt(i);
			if (v instanceof TableRow) {
				TableRow row = (TableRow) v;
				int ccc = row.getChildCount();
				for (int j = 0; j < ccc; j++) {
					View vc = row.getChildAt(j);
					if (vc instanceof TextView) {
						TextView textView = (TextView) vc;

						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View selected) {
								int sz_rows = sz_table.getChildCount();

								// 1: снимем selected
								for (int i = 0; i < sz_rows; i++) {
									View v = sz_table.getChildAt(i);
									if (v instanceof TableRow) {
										TableRow row = (TableRow) v;
										int ccc = row.getChildCount();
										for (int j = 0; j < ccc; j++) {
											View vc = row.getChildAt(j);
											if (vc instanceof TextView) {
												TextView textView = (TextView) vc;
												// Only selected cells are blanked, so the labels of
												// other cells stay as laid out.
												if (textView.isSelected()) {
													textView.setSelected(false);
													textView.setText("");
												}
											}
										}
									}
								}

								TextView textView = (TextView) selected;
								// 2: выделим нажатый TextView
								textView.setSelected(true);
								textView.setText("A");

								String tag = textView.getTag().toString();
								// The tag must parse as an int; otherwise Integer.parseInt throws
								// NumberFormatException and the tap is not applied.
								int textSize = Integer.parseInt(tag);

								// The size is committed before it is applied, so it is the value
								// found the next time this panel opens.
								savePrefs("fontSize", textSize);
								
								// In mode 0, the activity's isTextSize ends up true only when the
								// tapped size differs from currentSize, which is the size read
								// when this page was built. Opened at 16, tapping 18 sets it true
								// and tapping 16 again sets it false. Mode 1 only applies the
								// size.
								switch(mode) {
								case 0:

									((POPdiary)c).SetNoteTextSize(textSize);

									// ТОЛЬКО, ЕСЛИ РАЗМЕР ИЗМЕНИЛСЯ !!!
									((POPdiary) c).isTextSize = (currentSize == textSize) ? ((POPdiary) c).isTextSize = false : true;

									break;

								case 1:

									((SharedDiary)c).SetNoteTextSize(textSize);

									break;

								}

							}
						});
					}
				}
			}
		}


		// set text aline
		final TableLayout table = (TableLayout) view.findViewById(R.id.table_text_aline);

		// Alignment follows the same pattern as the color grid, matching tags against the mode's
		// txtAlign field, with no special cell.
		int rows = table.getChildCount();

		String currentAline = "";

		if (mode == 0) {
			currentAline = Utils.txtAlign;
		} else {
			currentAline = SharedDiary.txtAlign;
		}


		// выберем ту строку, в который находится искомый ячейка
		alSearch:
		for (int i = 0; i < rows; i++) {
			View v = table.getChildAt(i);
			if (v instanceof TableRow) {
				TableRow row = (TableRow) v;
				int ccc = row.getChildCount();
				for (int j = 0; j < ccc; j++) {
					View vc = row.getChildAt(j);
					if (vc instanceof ImageView) {
						ImageView imageView = (ImageView) vc;
						String tag = vc.getTag().toString();

						if (tag.equals(currentAline)) {
							imageView.setSelected(true);

							break alSearch;
						}
					}
				}
			}
		}

		rows = table.getChildCount();

		// теперь, назначим всем картинкам обработчики
		for (int i = 0; i < rows; i++) {
			View v = table.getChildAt(i);
			if (v instanceof TableRow) {
				TableRow row = (TableRow) v;
				int ccc = row.getChildCount();
				for (int j = 0; j < ccc; j++) {
					View vc = row.getChildAt(j);
					if (vc instanceof ImageView) {
						ImageView imageView = (ImageView) vc;

						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View selected) {
								int rows = table.getChildCount();

								// 1: снимем selected
								for (int i = 0; i < rows; i++) {
									View v = table.getChildAt(i);
									if (v instanceof TableRow) {
										TableRow row = (TableRow) v;
										int ccc = row.getChildCount();
										for (int j = 0; j < ccc; j++) {
											View vc = row.getChildAt(j);
											if (vc instanceof ImageView) {
												ImageView imageView = (ImageView) vc;
												if (imageView.isSelected()) imageView.setSelected(false);
											}
										}
									}
								}

								ImageView imageView = (ImageView) selected;
								// 2: выделим нажатую картинку
								imageView.setSelected(true);

								// The tapped cell's tag becomes the new alignment in the mode's
								// static field and is passed to the activity.
								switch(mode) {
								case 0:

									// сохраняем
									Utils.txtAlign = imageView.getTag().toString();
									((POPdiary) c).SetNoteTextAline(Utils.txtAlign);
									
									break;

								case 1:
									
									// сохраняем
									SharedDiary.txtAlign = imageView.getTag().toString();
									((SharedDiary)c).SetNoteTextAline(SharedDiary.txtAlign);
									
									break;
								
								}
							}
						});
					}
				}
			}
		}

	}

	/**
	 * Builds the background page: a button back to the text page and one color grid whose taps
	 * recolor the activity and, when following is on, the text.
	 */
	private void BottomPagerBgColor(View view) {

		final ImageButton button_left = (ImageButton) view.findViewById(R.id.button_left);
		ThemeUtils.SelectedCircleColor(button_left);
		button_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomPager.setCurrentItem(0);
			}

		});


		final TableLayout bgcolor = (TableLayout) view.findViewById(R.id.table_bg_color);

		int bg_rows = bgcolor.getChildCount();

		// The initial mark uses the mode's bgColor; if no tag matches, no cell starts selected.
		String currentColor = "";

		if(mode == 0) {
			currentColor = Utils.bgColor;
		} else {
			currentColor = SharedDiary.bgColor;
		}

		// выберем ту строку, в который находится искомый ячейка
		bgSearch:
		for (int i = 0; i < bg_rows; i++) {
			View v = bgcolor.getChildAt(i);
			if (v instanceof TableRow) {
				TableRow row = (TableRow) v;
				int ccc = row.getChildCount();
				for (int j = 0; j < ccc; j++) {
					View vc = row.getChildAt(j);
					if (vc instanceof ImageView) {
						ImageView imageView = (ImageView) vc;
						String tag = vc.getTag().toString();
						if (tag.equals(currentColor)) {
							imageView.setSelected(true);

							break bgSearch;
						}
					}
				}
			}
		}

		bg_rows = bgcolor.getChildCount();

		// теперь, назначим всем картинкам обработчики
		for (int i = 0; i < bg_rows; i++) {
			View v = bgcolor.getChildAt(i);
			if (v instanceof TableRow) {
				TableRow row = (TableRow) v;
				int ccc = row.getChildCount();
				for (int j = 0; j < ccc; j++) {
					View vc = row.getChildAt(j);
					if (vc instanceof ImageView) {
						ImageView imageView = (ImageView) vc;

						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View selected) {

								int bg_rows = bgcolor.getChildCount();
								// 1: снимем selected
								for (int i = 0; i < bg_rows; i++) {
									View v = bgcolor.getChildAt(i);
									if (v instanceof TableRow) {
										TableRow row = (TableRow) v;
										int ccc = row.getChildCount();
										for (int j = 0; j < ccc; j++) {
											View vc = row.getChildAt(j);
											if (vc instanceof ImageView) {
												ImageView imageView = (ImageView) vc;
												if (imageView.isSelected()) imageView.setSelected(false);
											}
										}
									}
								}

								ImageView imageView = (ImageView) selected;
								// 2: выделим нажатую картинку
								imageView.setSelected(true);

								switch(mode) {
								case 0:

									// Background handlers reach the activity through the static
									// POPdiary.POPActivity and SharedDiary.SharedActivity fields
									// instead of the dialog context.
									Utils.bgColor = imageView.getTag().toString();

									((POPdiary) POPdiary.POPActivity).SetBgColor(Utils.bgColor);
									((POPdiary) POPdiary.POPActivity).StarColor(Utils.bgColor);

									// текст следует за цветом фона
									if (isbgmatch) {
										// isbgmatch is set only by the text page. After a bgmatch
										// tap there, choosing a background here also sets and
										// applies the same text color.
										Utils.txtColor = Utils.bgColor;
										((POPdiary) POPdiary.POPActivity).SetTextColor(Utils.txtColor);
									}

									break;

								case 1:

									SharedDiary.bgColor = imageView.getTag().toString();
									((SharedDiary) SharedDiary.SharedActivity).SetBgColor(SharedDiary.bgColor);
									((SharedDiary) SharedDiary.SharedActivity).StarColor(SharedDiary.bgColor);

									if (isbgmatch) {
										SharedDiary.txtColor = SharedDiary.bgColor;
										((SharedDiary) SharedDiary.SharedActivity).SetTextColor(SharedDiary.txtColor);
									}

									break;

								}

							}
						});
					}
				}
			}
		}

	}

	/**
	 * Loads the default shared preferences and keeps one editor for all later writes.
	 */
	private void initPrefs() {
		pref = PreferenceManager.getDefaultSharedPreferences(c);
		edit = pref.edit();
	}

	private void savePrefs(String key, int value) {
		edit.putInt(key, value);
		// commit writes synchronously on the calling thread, here the UI thread, so the size is
		// stored before the tap handler goes on.
		edit.commit();
	}

}
