/*
 * Binds each Emotion in the list to a recycled or newly inflated row, keeping the row's views in
 * an EmotionHolder stored as the view tag. The icon and its coloured background are both looked up
 * as drawables by the names stored on the item. A selection ring is shown when the item's id
 * matches Utils.sEmotionId.
 */
package com.bridavik.diary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;

public class PagerEmotionAdapter extends ArrayAdapter<Emotion> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<Emotion> data = new ArrayList<>();

    /**
     * The context must be an Activity, because getView casts it to reach the layout inflater.
     */
    public PagerEmotionAdapter(Context context, int layoutResourceId, ArrayList<Emotion> data) {
        super(context, layoutResourceId, data);

        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;

    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        EmotionHolder holder;
        if (v == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(layoutResourceId, parent, false);

            holder = new EmotionHolder();
            holder.emotion_icon = v.findViewById(R.id.pager_emotion_icon);
            holder.emotion_icon_s = v.findViewById(R.id.pager_emotion_icon_s);
            holder.emotion_name = v.findViewById(R.id.pager_emotion_name);

            v.setTag(holder);
        } else {
            holder = (EmotionHolder)v.getTag();
        }


        Emotion item = data.get(position);

        holder.emotion_name.setText(item.getEmotionName());

        int icon = context.getResources().getIdentifier(item.getEmotionIcon(),"drawable", context.getPackageName());
        holder.emotion_icon.setImageResource(icon);

        // The colour is stored as a drawable name, not as a colour value, so it is resolved the
        // same way as the icon and applied as the icon's background.
        int color = context.getResources().getIdentifier(item.getEmotionColor(),"drawable", context.getPackageName());
        holder.emotion_icon.setBackgroundResource(color);


        if (item.getId() == Utils.sEmotionId) {
            ThemeUtils.SelectedRingColor(context, holder.emotion_icon_s);
        } else {
            // Recycled rows can carry a ring from another emotion, so unselected items reset the
            // background to none.
            holder.emotion_icon_s.setBackgroundResource(0);
        }

        return v;
    }


    private class EmotionHolder {
        ImageView emotion_icon, emotion_icon_s;
        TextView emotion_name;
    }
}
