/*
 * Binds backup rows to the row layout and shows a checkbox on each row while selection mode is on.
 * Selection state lives in BackupList.checked, indexed by row position. getView reads it on every
 * bind and the checkbox click listener writes it, so that array must be allocated at least as long
 * as the list before rows are bound. setCheckMode switches the mode and forces a rebind of the
 * visible rows.
 */
package com.bridavik.prefs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridavik.popdiary.R;

import java.util.ArrayList;

public class BackupAdapter extends ArrayAdapter<Backup> {

    private Context context;
    private int layoutResourceId;
    private ArrayList<Backup> array;
    private boolean checkmode, animmode;

    private LayoutInflater inflater;

    public BackupAdapter(Context context, int resource, ArrayList<Backup> arrayList) {
        super(context, resource, arrayList);

        this.context = context;
        this.layoutResourceId = resource;
        this.array = new ArrayList<>();
        // The adapter keeps the caller's list instance, so rows the activity removes from that
        // list disappear after notifyDataSetChanged.
        this.array = arrayList;
        this.checkmode = false;
        this.animmode = false;

        inflater = LayoutInflater.from(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        BackupHolder holder;

        final Backup backup = array.get(position);

        // Recycled rows reuse the holder stored in the view's tag, which skips the view lookups.
        if (view == null) {
            view = inflater.inflate(layoutResourceId, parent, false);

            holder = new BackupHolder();
            holder.backup_name = view.findViewById(R.id.backup_name);
            holder.backup_account = view.findViewById(R.id.backup_account);
            holder.checkbox = view.findViewById(R.id.backup_check);

            view.setTag(holder);

        } else {
            holder = (BackupHolder) view.getTag();
        }

        if (checkmode) {
            holder.checkbox.setVisibility(View.VISIBLE);

            // The zoom-in plays only when the mode was entered with anim set, as on a long press;
            // other rebinds in check mode show the box without it.
            if (animmode) {
                Animation animZoom = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
                holder.checkbox.setAnimation(animZoom);
            }

        } else {
            holder.checkbox.setVisibility(View.GONE);

            Animation animZoom = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
            holder.checkbox.setAnimation(animZoom);
        }

        // The position is stored as the checkbox's view id, so the shared listener can recover
        // which entry of BackupList.checked to flip.
        holder.checkbox.setId(position);
        holder.checkbox.setOnClickListener((v) -> {
            if (v instanceof CheckBox) {
                CheckBox cb = (CheckBox) v;
                int id = cb.getId();
                if (BackupList.checked[id]) {
                    cb.setChecked(false);
                    BackupList.checked[id] = false;
                } else {
                    cb.setChecked(true);
                    BackupList.checked[id] = true;
                }
            }
        });

        holder.backup_name.setText(backup.getBackupName());
        holder.backup_account.setText(backup.getBackupAccount());
        holder.checkbox.setChecked(BackupList.checked[position]);

        return view;
    }

    public void setCheckMode(boolean check, boolean anim) {
        this.checkmode = check;
        this.animmode = anim;
        notifyDataSetChanged();
    }

    public boolean getCheckMode() {
        return this.checkmode;
    }

    private class BackupHolder {
        private CheckBox checkbox;
        private TextView backup_name, backup_account;
    }
}
