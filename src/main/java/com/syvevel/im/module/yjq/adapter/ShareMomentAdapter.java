/*
 * Shows a list of local image files as thumbnails and reports taps on them. setPaths supplies the
 * list and refreshes the view. getView inflates or reuses a row, loads the file with Glide and
 * attaches a click handler. That handler passes the row's path and position to the TimedListener,
 * if one is set when the tap happens.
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
import com.syvevel.im.module.yjq.model.listener.TimedListener;

import java.util.List;

public class ShareMomentAdapter extends BaseAdapter {
    private final static String TAG = ShareMomentAdapter.class.getSimpleName();

    /**
     * Stored as passed in and null until setPaths runs, so setPaths must be called before the list
     * asks getCount for a size.
     */
    private List<String> paths;
    private Context context;
    private TimedListener listener;

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    public ShareMomentAdapter(Context context) {
        this.context = context;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    public String getPath(int index) {
        return paths.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, and the click handler passes this same value to onStep.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when the list has no recycled view to offer. The ViewHolder is
        // kept as the view's tag, so reused rows skip the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_yjq_share_moment, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Entries are file system paths, so the file scheme is prefixed. The placeholder drawable
        // shows until the image loads.
        Glide.with(context).load("file://" + paths.get(position)).placeholder(R.drawable.main_tab_cicle_account).into(holder.image);
        holder.parentLayout.setClickable(true);
        // A new handler replaces the one from the row's earlier binding, so a recycled row reports
        // its current position. The listener is read at tap time, so it may be set after binding.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStep(paths.get(position), getItemId(position));
                }
            }
        });
        return view;
    }

    public void setOnItemClickListener(TimedListener listener) {
        this.listener = listener;
    }

    static class ViewHolder {

        private LinearLayout parentLayout;
        private ImageView image;

        public ViewHolder(View view) {
            parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
            image = (ImageView) view.findViewById(R.id.image);
        }
    }
}
