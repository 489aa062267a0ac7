/*
 * Backs a list of pupils. Each PupilInfo row shows a circular avatar from imageUrl loaded through
 * Universal Image Loader, the name, a date formatted from a timestamp in seconds, and today's and
 * total gold counts with 金豆 appended. A tap anywhere on the row forwards the PupilInfo to the
 * listener set with setClickListener. setPupils swaps the list and redraws, and inflated rows are
 * reused through a holder kept in the view's tag.
 */
package com.syvevel.im.tryant.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.home.PupilInfo;
import com.syvevel.im.tryant.util.ImageLoaderHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 徒弟列表
 */
public class PupilAdapter extends BaseAdapter {
    private static final String TAG = PupilAdapter.class.getSimpleName();
    private Context context;
    private final LayoutInflater inflater;
    private List<PupilInfo> pupils;
    private ItemClickListener clickListener;

    public PupilAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the list by reference and notifies the view. A non-null list must be set before
     * getCount is called.
     */
    public void setPupils(List<PupilInfo> pupils) {
        this.pupils = pupils;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pupils.size();
    }

    @Override
    public Object getItem(int i) {
        return getPupil(i);
    }

    public PupilInfo getPupil(int i) {
        return pupils.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        PupilViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_mine_pupil, null);
            holder = new PupilViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PupilViewHolder) view.getTag();
        }
        // Circle display options with a placeholder drawable are built on every bind, and the
        // placeholder shows until imageUrl loads.
        ImageLoader.getInstance().displayImage(pupils.get(position).imageUrl, holder.pupilImage,
                ImageLoaderHelper.buildCircleOptionsWithPlaceholder(R.drawable.master_placeholder_55));
        holder.nameText.setText(pupils.get(position).name);
        holder.timeText.setText(formatDate(pupils.get(position).time));
        // The counts are concatenated as they are, so a today count of 12 shows as "12金豆".
        holder.todayGoldText.setText(pupils.get(position).todayGold + "金豆");
        holder.totalGoldText.setText(pupils.get(position).totalGold + "金豆");

        holder.parentLayout.setClickable(true);
        // A new listener replaces the one from the row's previous position. It reads pupils at
        // click time using the captured position.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.accept(pupils.get(position));
                }
            }
        });
        return view;
    }

    /**
     * 格式化时间
     */
    private String formatDate(String time) {
        // Returns null when parsing fails, and setText shows null as empty text.
        String date = null;
        try {
            // time is read as Unix seconds and multiplied by 1000 to get the milliseconds that
            // Date expects. A null or non-numeric string throws, and the catch prints the
            // exception. The result is formatted as yyyy-MM-dd in the device's default time zone.
            Date d = new Date(Long.parseLong(time) * 1000);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            date = formatter.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds the child views of one adapter_mine_pupil row, found once per inflation.
     */
    static class PupilViewHolder {
        private RelativeLayout parentLayout;//徒弟
        private ImageView pupilImage;//徒弟头像
        private TextView nameText;//徒弟用户名
        private TextView todayGoldText;//今日金豆
        private TextView totalGoldText;//总金豆
        private TextView timeText;//时间

        public PupilViewHolder(View view) {
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            pupilImage = (ImageView) view.findViewById(R.id.pupil_img);
            nameText = (TextView) view.findViewById(R.id.pupil_uname_tv);
            todayGoldText = (TextView) view.findViewById(R.id.today_gold_tv);
            totalGoldText = (TextView) view.findViewById(R.id.total_gold_tv);
            timeText = (TextView) view.findViewById(R.id.time_tv);
        }
    }
}
