/*
 * Shows a grid of image URLs loaded with Glide, with a placeholder drawable shown while each one
 * loads. setImages supplies two lists: images drives the cells and the count, while paths is
 * passed whole to QrScanDialog along with the tapped position. Each index is used in both, so the
 * two lists are expected to line up. setImages must be called before the grid asks for its count.
 */
package com.syvevel.im.module.yjq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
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

public class FaceGridAdapter extends BaseAdapter {
    private ArrayList<String> paths;
    private List<String> images;
    private Context context;
    private TimedListener listener;

    public FaceGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Both lists are held by reference, not copied, and notifyDataSetChanged redraws the grid.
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
        GridHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_yjq_face_gridview, null);
            viewHolder = new GridHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridHolder) convertView.getTag();
        }

        // An empty URL hides the image with GONE, but the cell stays clickable and still opens the
        // dialog at its position.
        if (!images.get(position).isEmpty()) {
            viewHolder.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(this.images.get(position))
                    .placeholder(R.drawable.main_tab_cicle_account)
                    .into(viewHolder.image);

        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        viewHolder.layout.setClickable(true);
        // A new listener is set on every bind because recycled cells move to new positions, and
        // the final parameter position is captured per bind.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the full paths list and an index into it, not the single
                // image URL.
                new QrScanDialog(context, paths, position).show();
            }
        });

        return convertView;

    }

    static class GridHolder {
        private LinearLayout layout;
        private ImageView image;

        public GridHolder(View itemView) {
            layout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    public void setListener(TimedListener listener) {
        this.listener = listener;
    }
}
