/*
 * Shows the stored links in a RecyclerView, with an error view in its place when there are none.
 * The list is read from Utils.db into linkArray, which the adapter displays and which
 * SaveLinkData, DeleteLinkData and ClearProfileLink change. Tapping a row opens ProfileLinkDialog
 * through editProfileLink. The dialog calls back to write the database, refresh the list and start
 * a database backup on the main activity. Every callback checks that the fragment is still
 * attached before touching its views or resources, and falls back to a toast on the main activity
 * otherwise.
 */
package com.bridavik.profile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Link;
import com.bridavik.utils.Utils;

import java.util.ArrayList;

public class ProfileLinkFragment extends Fragment {

	private ErrorView linkEmpty;
	private RecyclerView linkRecycler;
	private ArrayList<Link> linkArray = new ArrayList<>();
	private LinkRecyclerAdapter linkAdapter;
	private ProfileLinkDialog linkDialog;

	public ProfileLinkFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.profile_link, container, false);

		linkEmpty = layout.findViewById(R.id.profile_link_empty);
		linkRecycler = layout.findViewById(R.id.profile_link_recycler);

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		linkArray = Utils.db.getAllLink();

		linkAdapter = new LinkRecyclerAdapter();
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linkRecycler.setLayoutManager(linearLayoutManager);
		linkRecycler.setAdapter(linkAdapter);

		emptyViewVisibility();
	}

	/**
	 * Exactly one of the list and the empty view is visible, depending on whether linkArray has
	 * entries.
	 */
	private void emptyViewVisibility() {

		if (!linkArray.isEmpty()) {
			linkRecycler.setVisibility(View.VISIBLE);
			linkEmpty.setVisibility(View.GONE);
		} else {

			linkRecycler.setVisibility(View.GONE);
			linkEmpty.setVisibility(View.VISIBLE);
		}
	}

	private class LinkRecyclerAdapter extends RecyclerView.Adapter {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.profile_link_row, null);

			return new LinkViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			LinkViewHolder ls = (LinkViewHolder) holder;
			final Link link = linkArray.get(position);

			// The stored icon name is looked up as a drawable resource by name; a name that
			// matches no resource gives id 0.
			int id = getResources().getIdentifier(link.getLinkIcon(),
					"drawable",
					getActivity().getPackageName());

			ls.icon.setImageResource(id);
			ls.title.setText(link.getLinkName());
			ls.memo.setText(link.getLinkMemo());
			ls.address.setText(link.getLinkAddress());
		}

		@Override
		public int getItemCount() {

			return linkArray.size();
		}

		private class LinkViewHolder extends RecyclerView.ViewHolder {
			ImageView more, icon;
			TextView title, memo, address;

			private LinkViewHolder(View v) {
				super(v);
				more = v.findViewById(R.id.profile_link_more);
				icon = v.findViewById(R.id.profile_link_icon);
				title = v.findViewById(R.id.profile_link_title);
				memo = v.findViewById(R.id.profile_link_memo);
				address = v.findViewById(R.id.profile_link_address);

				// The position is read at click time, so the row opens the link it currently shows
				// even after removals.
				v.setOnClickListener(view -> {
					Link link = linkArray.get(getAbsoluteAdapterPosition());
					editProfileLink(getActivity(), link);
				});

				// Toggle between a one-line and a full memo
				more.setOnClickListener(view -> {

					// A memo limited to one line expands to unlimited lines. When collapsing, the
					// row is also rebound through notifyItemChanged.
					if (memo.getMaxLines() == 1) {
						memo.setMaxLines(Integer.MAX_VALUE);
						more.setImageResource(R.drawable.ic_btn_up);
                    } else {
	                    memo.setMaxLines(1);
						more.setImageResource(R.drawable.ic_btn_down);
						notifyItemChanged(getAbsoluteAdapterPosition());
					}
				});

				// Open the first link found in the address text
                icon.setOnClickListener(view -> {
                    // Linkify scans the address text for web links, email addresses, phone numbers
                    // and map addresses. Only the first match is opened; an email, for example,
                    // yields a mailto: URL. When nothing matches, a toast is shown instead.
                    Spannable spannable = new SpannableStringBuilder(address.getText().toString());
					Linkify.addLinks(spannable,
							Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

					URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

                    if(spans.length==0){
	                    Utils.showToast(icon.getContext(),icon.getContext().getString(R.string.profile_28));
						return;
					}

					URLSpan span=spans[0];

					String url=span.getURL();
					spannable.removeSpan(span);

					Uri uri = Uri.parse(url);
					Context appContext=icon.getContext();
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					// The package name goes in as the browser's application-id extra, and the
					// activity starts in a new task. If no installed app handles the URI, the
					// exception is swallowed and nothing happens.
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, appContext.getPackageName());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						appContext.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No installed app can open this kind of link.
					}


				});

			}
		}
	}

	/**
	 * Passing a null link opens the dialog in add mode. Additions are backed up once, when the
	 * dialog closes, while edits and deletions start their own backup.
	 */
	public void editProfileLink(Context context, Link link) {

		linkDialog = new ProfileLinkDialog(context, link, this);
		linkDialog.setOnDismissListener(dialog -> {

            if (linkDialog.isAdd()) {
                ((POPdiary) POPdiary.POPActivity).saveTime_launchBackupDB();
            }
        });
		linkDialog.show();
	}

	/**
	 * An edit changes the given Link object in place and updates it in the database; a null link
	 * creates a new one. When the fragment is attached, the whole list is reloaded from the
	 * database and the adapter is fully refreshed.
	 */
	public void SaveLinkData(Link link, String icon, String name, String address, String memo,
							 boolean isModify) {

		if (link != null) {
			link.setLinkIcon(icon);
			link.setLinkName(name);
			link.setLinkAddress(address);
			link.setLinkMemo(memo);

			Utils.db.updateLink(link);

			if (isAttach())
				Utils.showToast(getContext(), getString(R.string.diary_05));
		} else {
			Link newLink = new Link(icon, name, address, memo);

			Utils.db.CreateLink(newLink);

			if (isAttach())
				Utils.showToast(getContext(), getString(R.string.diary_07));
		}

		if (isAttach()) {

			linkArray = Utils.db.getAllLink();
			linkAdapter.notifyDataSetChanged();
			emptyViewVisibility();
		} else {
			noAddedMessage();
		}

		// isModify is true only for edits from the dialog; additions leave the backup to the
		// dialog's dismiss listener.
		if (isModify) {
			((POPdiary) POPdiary.POPActivity).saveTime_launchBackupDB();
		}
	}

	/**
	 * Empties only the in-memory list; it does not notify the adapter and does not touch the
	 * database.
	 */
	public void ClearProfileLink() {
		linkArray.clear();
	}

	public void DeleteLinkData(Link link) {

		if (link != null) {
			Utils.db.deleteLink(link);

			if (isAttach()) {

				// The index is found with indexOf on the Link the row passed to the dialog, and
				// that same index tells the adapter which row to animate out.
				int k = linkArray.indexOf(link);
				linkArray.remove(k);
				linkAdapter.notifyItemRemoved(k);
				Utils.showToast(getContext(), getString(R.string.diary_22));
				emptyViewVisibility();
			} else {
				noAddedMessage();
			}

			((POPdiary) POPdiary.POPActivity).saveTime_launchBackupDB();
		}


	}

	/**
	 * Attached means added to an activity that is still there; getString and getContext are used
	 * only while this holds.
	 */
	private boolean isAttach() {

		return isAdded() && getActivity() != null;
	}

	private void noAddedMessage() {

		Utils.showToast(POPdiary.POPActivity, POPdiary.POPActivity.getString(R.string.profile_59));
	}
}
