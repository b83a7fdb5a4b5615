/*
 * Shows a full-screen dialog that lists the TTF and OTF font files found under
 * PathUtils.DIRECTORY_FONT and lets the user pick one or delete one. initUI collects file names by
 * recursing through populateFileList and fileList2Array, sorts them case-insensitively and puts
 * "Default" at index 0, and FontAdapter then shows each name in its own typeface. sFontStr holds
 * the current pick and is shared by the row click handler, the bind code and the delete flow,
 * while oldFontStr keeps the value passed in. safAddFont merges names added later, such as after
 * the toolbar action asks AppearSettings to select a SAF file. Callers read getFontStr and isOK
 * after dismissal.
 */
package com.bridavik.settings;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.dialog.CustomInfoDialog;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.popdiary.R;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AppearAppFontDialog extends Dialog
{
	/**
	 * Cast to AppearSettings in the toolbar action, so the action throws ClassCastException if any
	 * other Activity is passed in.
	 */
	private Activity activity;

	private ArrayList<String> fontArray = new ArrayList<>();
	private FontAdapter fontAdapter;
	/**
	 * sFontStr is the live selection; oldFontStr is the font passed to the constructor and is
	 * restored after a delete.
	 */
	private String sFontStr, oldFontStr;
	/**
	 * Set to true only by the positive button, so closing any other way leaves it false.
	 */
	boolean isOK;

	RecyclerView fontList;
	ErrorView fontEmpty;
	/**
	 * Kept as a field because dismissClickListener and deleteClickListener must dismiss whichever
	 * dialog deleteFont built last.
	 */
	CustomDialog customDialog;
	View button;

	public AppearAppFontDialog(Activity activity, String font)
	{
		super(activity, R.style.MaterialTranslucent);
		this.activity = activity;
		this.sFontStr = font;
		this.oldFontStr = font;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ThemeUtils.darkThemeNavigationBarColor(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_appear_appfont_dialog);
		getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);
		initToolbar();
		initUI();
	}

	private void initToolbar()
	{
		ThemeUtils.initPrefsToolbar(this, R.string.setting_244);

		final ImageView prev = findViewById(R.id.prefs_prev);
		prev.setImageResource(R.drawable.ic_action_close);

		final ImageView action = findViewById(R.id.prefs_action);
		final ImageView help = findViewById(R.id.prefs_help);
		final ImageView delete = findViewById(R.id.prefs_delete);

		if (ThemeUtils.isLightTheme(activity))
		{
			action.setColorFilter(ContextCompat.getColor(activity, R.color.tintColor), PorterDuff.Mode.SRC_IN);
			help.setColorFilter(ContextCompat.getColor(activity, R.color.tintColor), PorterDuff.Mode.SRC_IN);
			delete.setColorFilter(ContextCompat.getColor(activity, R.color.tintColor), PorterDuff.Mode.SRC_IN);
		}
		action.setOnClickListener(v -> ((AppearSettings) activity).selectSafFile());
		help.setOnClickListener(v -> new CustomInfoDialog(activity, activity.getString(R.string.diary_40), getFontSpannable()).show());
		delete.setOnClickListener(v -> deleteFont());

		final TextView negative = findViewById(R.id.negative);
		final TextView positive = findViewById(R.id.positive);
		negative.setText(activity.getString(R.string.dialog_21));
		positive.setText(activity.getString(R.string.dialog_20));

		negative.setOnClickListener(v -> dismiss());
		positive.setOnClickListener(v ->
		{
			isOK = true;
			dismiss();
		});
		// emptyFont uses this view, so initToolbar must run before initUI.
		button = findViewById(androidx.core.R.id.dialog_button);
	}

	private void initUI()
	{
		fontList = findViewById(R.id.font_list);
		fontEmpty = findViewById(R.id.font_empty);
		// Without write permission (request code 9201) nothing is scanned and emptyFont is not
		// called, so the views keep their layout defaults.
		if (PermissionUtils.checkWritePermission(activity, 9201))
		{
			File fontDirectory = new File(PathUtils.DIRECTORY_FONT);
			if (!fontDirectory.exists()) fontDirectory.mkdirs();
			populateFileList(fontDirectory);
			if (!fontArray.isEmpty())
			{
				sortFontArray(fontArray);
				// "Default" is added only when at least one file was found, so an empty directory
				// leaves fontArray empty and emptyFont shows the ErrorView; for example b.ttf and
				// A.otf become [Default, A.otf, b.ttf].
				fontArray.add(0, "Default");

				fontAdapter = new FontAdapter(fontArray);
				fontList.setHasFixedSize(true);
				fontList.setLayoutManager(new LinearLayoutManager(activity));
				fontList.setAdapter(fontAdapter);
			}
			emptyFont();
		}
	}

	/**
	 * Toggles the list and the button bar against the error view, based only on whether fontArray
	 * is empty.
	 */
	private void emptyFont()
	{
		final boolean isEmpty = fontArray.isEmpty();
		fontEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		fontList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		button.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
	}

	private SpannableString getFontSpannable()
	{
		String fontStr = activity.getString(R.string.diary_41);
		SpannableString s = new SpannableString(fontStr);
		s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.e_blue)), 0, s.length(), 0);
		return s;
	}

	private void populateFileList(File directory)
	{
		// listFiles returns null when the path is not a readable directory, and the loop is
		// skipped in that case; only bare file names are kept, not their subfolder paths.
		File[] files = directory.listFiles();
		if (files != null && files.length > 0)
		{
			for (File f : files)
			{
				if (f.isDirectory())
				{
					populateFileList(f);
				}
				else
				{
					fileList2Array(f);
				}
			}
		}
	}

	private void fileList2Array(File file)
	{
		if(file == null) return;

		String fileName = file.getName();
		try
		{
			// The extension match ignores case, so FONT.TTF counts; a
			// StringIndexOutOfBoundsException from the extension lookup skips that file instead of
			// stopping the scan.
			if (PathUtils.getExtension(fileName).equalsIgnoreCase(".ttf") || PathUtils.getExtension(fileName).equalsIgnoreCase(".otf"))
				fontArray.add(fileName);
		}
		catch (StringIndexOutOfBoundsException ignored) {}
	}

	private void sortFontArray(ArrayList<String> array)
	{
		Collections.sort(array, (lhs, rhs) -> lhs.compareToIgnoreCase(rhs));
	}

	/**
	 * With a non-empty list, new names are merged, skipping exact (case-sensitive) duplicates;
	 * with an empty list, a new adapter is built from "Default" plus the names in the order given.
	 */
	public void safAddFont(ArrayList<String> fontNames)
	{
		if(!fontArray.isEmpty())
		{
			for(String f : fontNames)
			{
				if(!fontArray.contains(f))
					fontArray.add(f);
			}
			sortFontArray(fontArray);
			// The sort treats "Default" as an ordinary name, so it is moved back to the top:
			// [Default, a.ttf] plus Z.ttf sorts to [a.ttf, Default, Z.ttf] and becomes [Default,
			// a.ttf, Z.ttf].
			int n = fontArray.indexOf("Default");
			if(n != -1)
			{
				fontArray.remove(n);
				fontArray.add(0, "Default");
			}

			if(fontAdapter != null)
				fontAdapter.notifyDataSetChanged();
		}
		else
		{
			fontArray.add(0, "Default");
			fontArray.addAll(fontNames);

			fontAdapter = new FontAdapter(fontArray);
			fontList.setHasFixedSize(true);
			fontList.setLayoutManager(new LinearLayoutManager(activity));
			fontList.setAdapter(fontAdapter);
			emptyFont();
		}
	}

	private View.OnClickListener dismissClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			customDialog.dismiss();
		}
	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Searches the font directory tree for the file by name; if it is not found, the path
			// falls back to the directory plus the name.
			File fontFile = PathUtils.findFile(new File(PathUtils.DIRECTORY_FONT), sFontStr);
			PathUtils.DeleteFile(fontFile != null ? fontFile.getPath() : PathUtils.DIRECTORY_FONT + sFontStr);
			if (fontAdapter != null)
			{
				fontAdapter.removeItem(sFontStr);
				// After the row is removed the selection goes back to the font the dialog opened
				// with, and every row is rebound with the "selection" payload so that only the
				// check marks refresh.
				sFontStr = oldFontStr;
				fontAdapter.notifyItemRangeChanged(0, fontAdapter.getItemCount(), "selection");
			}
			customDialog.dismiss();
		}
	};

	/**
	 * Does nothing for "Default". For the font the dialog opened with, or a font that
	 * getUseFontCount reports in use, it shows an information dialog only. Otherwise it asks for
	 * confirmation and wires deleteClickListener to do the delete.
	 */
	public void deleteFont()
	{
		if(!sFontStr.equalsIgnoreCase("Default"))
		{
			if(sFontStr.equalsIgnoreCase(oldFontStr))
			{
				customDialog = new CustomDialog(activity, activity.getString(R.string.deco_049), activity.getString(R.string.deco_053), activity.getString(R.string.dialog_03));
			}
			else
			{
				int useFont = Utils.db.getUseFontCount(sFontStr);
				if (useFont > 0)
				{
					customDialog = new CustomDialog(activity,
							activity.getString(R.string.deco_049),
							String.format(Locale.US, activity.getString(R.string.deco_050), useFont),
							activity.getString(R.string.dialog_03));
				}
				else
				{
					customDialog = new CustomDialog(activity,
							activity.getString(R.string.deco_051),
							String.format(Locale.US, activity.getString(R.string.deco_052), sFontStr),
							activity.getString(R.string.dialog_03),
							activity.getString(R.string.dialog_01),
							deleteClickListener,
							dismissClickListener
					);
				}
			}
			customDialog.show();
		}
	}

	public String getFontStr()
	{
		return sFontStr;
	}

	public boolean isOK()
	{
		return isOK;
	}

	/**
	 * Holds the same ArrayList as fontArray, so changes made in the dialog appear here once a
	 * notify method is called.
	 */
	public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ItemViewHolder>
	{
		private ArrayList<String> items;

		public FontAdapter(ArrayList<String> items)
		{
			this.items = items;
		}

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.prefs_appear_appfont_item, parent, false);
			return new ItemViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ItemViewHolder holder, int position)
		{
			String name = items.get(position);
			// Index 0 is the "Default" entry because initUI and safAddFont keep it there, so it
			// gets a localized label and the system typeface.
			if(position == 0)
			{
				holder.fontName.setText(activity.getString(R.string.diary_42));
				holder.fontName.setTypeface(Typeface.DEFAULT);
			}
			else
			{
				holder.fontName.setText(name);
				Typeface face;
				try
				{
					// The typeface is loaded from disk on every full bind; if loading fails,
					// Utils.appTypeface is shown instead.
					face = Typeface.createFromFile(PathUtils.DIRECTORY_FONT + name);
				}
				catch (Exception e)
				{
					face = Utils.appTypeface;
				}
				holder.fontName.setTypeface(face);
			}
			// The comparison ignores case, matching the checks in deleteFont and the row click
			// handler.
			if(name.equalsIgnoreCase(sFontStr))
			{
				holder.itemView.setSelected(true);
				holder.fontCheck.setSelected(true);
			}
			else
			{
				holder.itemView.setSelected(false);
				holder.fontCheck.setSelected(false);
			}
		}

		@Override
		public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads)
		{
			// A "selection" payload only updates the selected state and skips reloading the
			// typeface file; an empty payload list falls back to a full bind.
			if(payloads.isEmpty())
			{
				onBindViewHolder(holder, position);
			}
			else
			{
				for(Object payload : payloads)
				{
					if(payload instanceof String)
					{
						String str = (String) payload;
						if(TextUtils.equals(str, "selection"))
						{
							boolean selected = items.get(position).equalsIgnoreCase(sFontStr);
							holder.itemView.setSelected(selected);
							holder.fontCheck.setSelected(selected);
						}
					}
				}
			}
		}

		@Override
		public int getItemCount()
		{
			return items.size();
		}

		public void removeItem(String fontStr)
		{
			int index = items.indexOf(fontStr);
			items.remove(index);
			notifyItemRemoved(index);
		}

		public class ItemViewHolder extends RecyclerView.ViewHolder
		{
			TextView fontName;
			ImageView fontCheck;

			private ItemViewHolder(View itemView)
			{
				super(itemView);
				fontName = itemView.findViewById(R.id.font_name);
				fontCheck = itemView.findViewById(R.id.font_check);

				itemView.setOnClickListener(v ->
				{
					// Tapping the row that is already selected does nothing; otherwise the shared
					// sFontStr changes and every row is rebound with the payload, so both the old
					// and the new check mark update.
					String name = items.get(getAbsoluteAdapterPosition());
					if(name.equalsIgnoreCase(sFontStr)) return;
					sFontStr = name;
					notifyItemRangeChanged(0, getItemCount(), "selection");
				});
			}
		}
	}
}
