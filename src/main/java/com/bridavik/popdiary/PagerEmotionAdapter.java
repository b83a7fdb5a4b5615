/*
 * Binds each Emotion in the backing list into a recycled row, showing its name and an icon and
 * background looked up by resource name. It draws a selection ring only on the item whose id
 * matches the selected emotion id. Which selected id is compared depends on share mode, which
 * setShareMode switches before redrawing the list.
 */
package com.bridavik.popdiary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;

public class PagerEmotionAdapter extends ArrayAdapter<Emotion> {

    private Context context;
    private int layoutResourceId;
    private ArrayList<Emotion> data = new ArrayList<Emotion>();
    /**
     * Picks the selected-id source in getView: false compares against Utils.emotionId, true
     * against SharedDiary.emotionId.
     */
    private boolean sharemode = false;

    public PagerEmotionAdapter(Context context, int layoutResourceId, ArrayList<Emotion> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        EmotionHolder holder;

        final Emotion item = data.get(position);
        if (view == null) {
            // The context passed to the constructor must be an Activity, or this cast fails on the
            // first inflate.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(layoutResourceId, parent, false);

            holder = new EmotionHolder();
            holder.emotion_icon = (ImageView) view.findViewById(R.id.pager_emotion_icon);
            holder.emotion_icon_s = (ImageView) view.findViewById(R.id.pager_emotion_icon_s);
            holder.emotion_name = (TextView) view.findViewById(R.id.pager_emotion_name);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups in
            // the else branch.
            view.setTag(holder);

        } else {
            holder = (EmotionHolder) view.getTag();
        }

        /**
         * holder data start
         */
        holder.emotion_name.setText(item.getEmotionName());

        // getIdentifier turns the stored name into a drawable id; a name with no matching drawable
        // yields 0, and setImageResource(0) leaves the icon empty.
        int resICO= context.getResources().getIdentifier(item.getEmotionIcon(), "drawable", context.getPackageName());
        holder.emotion_icon.setImageResource(resICO);

        int resBG = context.getResources().getIdentifier(item.getEmotionColor(), "drawable", context.getPackageName());
        holder.emotion_icon.setBackgroundResource(resBG);

        long id = 0;
        if (!sharemode) id = Utils.emotionId; else id = SharedDiary.emotionId;

        if (item.getId() == id) {
            ThemeUtils.SelectedRingColor(holder.emotion_icon_s);
        } else {
            // A recycled row may still carry the ring from an earlier item, so it has to be
            // cleared here.
            holder.emotion_icon_s.setBackgroundResource(0);
        }
        /**
         *  holder data end
         */

        return view;
    }

    public void setShareMode(boolean sharemode){
        this.sharemode = sharemode;
        notifyDataSetChanged();
    }

    private class EmotionHolder {
        ImageView emotion_icon;
        ImageView emotion_icon_s;
        TextView emotion_name;
    }
}
