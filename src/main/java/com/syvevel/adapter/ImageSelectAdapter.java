package com.syvevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvevel.im.bean.CollectEmotion;
import com.syvevel.im.module.emotions.EmotionGridItemView;

import java.util.ArrayList;

/**
 * Grid of the collected emotions in the multi-select screen: each cell shows its image and is
 * checked while the emotion is selected.
 */
public class ImageSelectAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CollectEmotion> emotions;

    public ImageSelectAdapter(Context context, ArrayList<CollectEmotion> emotions) {
        this.context = context;
        this.emotions = emotions;
    }

    @Override
    public int getCount() {
        return emotions.size();
    }

    @Override
    public Object getItem(int position) {
        return emotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmotionGridItemView item = convertView instanceof EmotionGridItemView
                ? (EmotionGridItemView) convertView : new EmotionGridItemView(context);
        CollectEmotion emotion = emotions.get(position);
        item.setImgResId(emotion.path);
        item.setChecked(emotion.selected);
        return item;
    }
}
