/*
 * Backs a photo grid in which a tap toggles a photo's selection, with at most nine selected at a
 * time. The selected flag lives on each BrideVelPhoto, while selectedCount tracks how many are
 * selected, starting from the value the caller passes in. Each toggle updates both, redraws the
 * tapped cell and reports the path and new state to the listener. getView binds the image, the tap
 * handler and the selection look every time a cell is shown.
 */
package com.bridevel.photo.selector.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridevel.photo.selector.bean.BrideVelPhoto;
import com.bridevel.photo.selector.load.ImageSelectorLoadEngine;
import com.bridevel.selector.R;

import java.util.List;

/**
 * 照片选择适配器
 */
public class PhotoAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    List<BrideVelPhoto> photos;

    /**
     * Seeded by the caller so photos selected earlier count toward the limit; afterwards only taps
     * in this adapter change it.
     */
    private int selectedCount;

    private OnSelectChangeListener listener;

    public PhotoAdapter(Context context, List<BrideVelPhoto> photos, int selectedCount) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.photos = photos;
        this.selectedCount = selectedCount;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bridevel_item_select_photo, parent, false);
            holder = new PhotoViewHolder();
            holder.photoView = (ImageView) convertView.findViewById(R.id.bridevel_img_photo_select);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.bridevel_img_is_selected_select);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        final BrideVelPhoto photo = photos.get(position);
        final String path = photo.path;

        ImageSelectorLoadEngine.with(context).load(path, holder.photoView);

        final PhotoViewHolder viewHolder = holder;
        // A fresh listener is set on every bind so it refers to the photo at this position and
        // this cell's holder, even when the view was recycled from another position.
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The limit blocks only new selections: with 9 selected, tapping an unselected
                // photo shows the toast and returns, while tapping a selected one goes on and
                // drops the count to 8.
                if (!photo.selected && selectedCount >= 9) {
                    Toast.makeText(context, "9张了!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The flag is stored on the shared BrideVelPhoto, so it survives view recycling and
                // is reapplied below.
                photo.selected = !photo.selected;
                if (photo.selected) {

                    //当值变成true的时候少张图
                    selectedCount++;

                    if (listener != null) {
                        listener.onSelectChanged(photo.path, true);
                    }
                    viewHolder.selectedView.setImageResource(R.drawable.bridevel_select_flag);
                    // Alpha 100 out of 255 dims a selected photo; 255 restores it.
                    viewHolder.photoView.setAlpha(100);
                } else {

                    //多张图
                    selectedCount--;
                    if (listener != null) {
                        listener.onSelectChanged(photo.path, false);
                    }
                    // A transparent drawable hides the selection mark.
                    viewHolder.selectedView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                    viewHolder.photoView.setAlpha(255);
                }
            }
        });


        //按选中状态显示
        if (photo.selected) {
            // Applied on every bind so a recycled cell shows this photo's state rather than the
            // one it last showed.
            holder.selectedView.setImageResource(R.drawable.bridevel_select_flag);
            holder.photoView.setAlpha(100);
        } else {
            holder.selectedView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            holder.photoView.setAlpha(255);
        }


        return convertView;
    }


    /**
     * Called after the flag and count change, with the photo's path and its new state.
     */
    public interface OnSelectChangeListener {
        public void onSelectChanged(String imagePath, boolean isSelected);
    }

    class PhotoViewHolder {
        private ImageView photoView;//图片
        private ImageView selectedView;//选中图片
    }

}
