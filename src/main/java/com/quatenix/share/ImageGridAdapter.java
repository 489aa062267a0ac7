package com.quatenix.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;

import java.util.ArrayList;

/**
 * The album picker's grid: each picture with a toggle that selects it and a mark shown while it
 * is selected. A toggle is reported to the CheckListener, which keeps the selection.
 */
public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ImageItem> items;
    private ArrayList<ImageItem> selected;
    private CheckListener checkListener;

    public ImageGridAdapter(Context context, ArrayList<ImageItem> items, ArrayList<ImageItem> selected) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_imageview, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.image_view);
        final ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.toggle_button);
        final Button chosen = (Button) convertView.findViewById(R.id.choosedbt);
        Glide.with(context).load(items.get(position).imagePath).into(image);
        boolean isSelected = selected.contains(items.get(position));
        toggle.setChecked(isSelected);
        chosen.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onCheckChanged(toggle, position, toggle.isChecked(), chosen);
                }
            }
        });
        return convertView;
    }

    public interface CheckListener {
        void onCheckChanged(ToggleButton toggleButton, int position, boolean isChecked, Button chooseButton);
    }
}
