/*
 * Shows a grid of image URLs, loaded by Glide with a placeholder, for the detail layout. Binding
 * and tap handling follow the same scheme as the face grid: images drives the cells, and a tap
 * opens QrScanDialog with the paths list and the cell's index. Each cell also passes raw touch
 * events to an optional ItemTouchListener and long presses to an optional ItemLongClickListener.
 * All listeners are read when the event fires, so they can be set before or after binding.
 */
package com.syvevel.im.module.yjq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.module.yjq.customview.QrScanDialog;
import com.syvevel.im.module.yjq.model.listener.TimedListener;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private ArrayList<String> paths;
    private List<String> images;
    private Context context;
    private TimedListener listener;
    private ItemTouchListener touchListener;
    private ItemLongClickListener longClickListener;

    public ImageGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * images and paths are used at the same index, so they should have matching order and length;
     * the call also triggers a redraw.
     */
    public void setImages(List<String> siteList, ArrayList<String> paths) {
        this.images = siteList;
        this.paths = paths;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    public String getImage(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_yjq_detail_gridview, null);
            viewHolder = new ImageHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ImageHolder) convertView.getTag();
        }

        // An empty URL hides the image, but the cell keeps all its touch, click and long-press
        // handlers.
        if (!images.get(position).isEmpty()) {
            viewHolder.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(this.images.get(position))
                    .placeholder(R.drawable.main_tab_cicle_account)
                    .into(viewHolder.image);

        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        viewHolder.layout.setClickable(true);

        // Touch events reach the optional listener first, for example to track finger movement
        // over a cell.
        viewHolder.layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    touchListener.onItemTouch(v, event);
                }
                // Returning false leaves the event unconsumed, so the layout still detects clicks
                // and long presses from it.
                return false;
            }
        });

        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final parameter captured at bind time, so a recycled cell opens
                // the index it was last bound to.
                new QrScanDialog(context, paths, position).show();
            }
        });
        viewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(v, position);
                }
                // Returning true consumes the long press, even with no listener set, so no click,
                // and no dialog, follows it.
                return true;
            }
        });
        return convertView;

    }

    static class ImageHolder {
        private LinearLayout layout;
        private ImageView image;

        public ImageHolder(View itemView) {
            layout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    public void setListener(TimedListener listener) {
        this.listener = listener;
    }

    public void setTouchListener(ItemTouchListener listener) {
        this.touchListener = listener;
    }

    public void setLongClickListener(ItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Receives the pressed cell view and its adapter position.
     */
    public interface ItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }

    /**
     * Receives every raw MotionEvent on a cell, before the layout's own click handling.
     */
    public interface ItemTouchListener {
        public void onItemTouch(View view, MotionEvent motionEvent);
    }
}
