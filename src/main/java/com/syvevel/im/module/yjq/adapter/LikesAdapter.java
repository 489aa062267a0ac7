/*
 * Shows a list of LikesInfo entries in an Android list view, one row per entry with a round avatar
 * and a display name. setLikes swaps in the backing list and asks the view to redraw, after which
 * getCount, getItem and getView read rows from that list. getView inflates the row layout once,
 * caches its two child views in a ViewHolder stored as the view's tag, and rebinds recycled rows
 * through that holder.
 */
package com.syvevel.im.module.yjq.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.module.yjq.model.LikesInfo;
import com.syvevel.im.module.yjq.model.listener.TimedListener;
import com.syvevel.im.module.yjq.model.listener.ViewItemCallback;
import com.syvevel.im.tryant.util.TimeFormatter;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LikesAdapter extends BaseAdapter {
    private static final String LOG_TAG = "LikesAdapter";

    /**
     * Backing list, set only through setLikes; getCount, getItem and getView all read it, so it
     * needs to be set before the list view asks for rows.
     */
    private List<LikesInfo> likes;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getLikesInfo(position);
    }

    public LikesAdapter(Context context) {
        this.context = context;
        LayoutInflater.from(context);
    }

    /**
     * Keeps the given list reference and notifies observers so visible rows are rebuilt from it.
     */
    public void setLikes(List<LikesInfo> likes) {
        this.likes = likes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return likes.size();
    }

    public LikesInfo getLikesInfo(int position) {
        return likes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, e.g. row 3 has id 3.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A null convertView means no recycled row is available, so the layout is inflated and
            // a new holder is attached as its tag for the else branch to fetch later.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_yjq_likes, null);
                final ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
                ImageLoader.getInstance().displayImage(likes.get(position).avatarUrl, holder.avatar, ImageLoaderUtils.buildRoundAvatarOptions());
                // Picks the first non-empty of remark name, nickname and user name, e.g. remark ""
                // and nickname "Li" shows "Li"; if all three are empty a fixed placeholder label
                // is shown.
                if (!likes.get(position).remarkName.isEmpty()) {
                    holder.nameText.setText(likes.get(position).remarkName);
                } else if(!likes.get(position).nickName.isEmpty()){
                    holder.nameText.setText(likes.get(position).nickName);
                } else if(!likes.get(position).userName.isEmpty()){
                    holder.nameText.setText(likes.get(position).userName);
                } else {
                    holder.nameText.setText("佚名");
                }
            } else {
                final ViewHolder holder = (ViewHolder) convertView.getTag();
                ImageLoader.getInstance().displayImage(likes.get(position).avatarUrl, holder.avatar, ImageLoaderUtils.buildRoundAvatarOptions());
                if (!likes.get(position).remarkName.isEmpty()) {
                    holder.nameText.setText(likes.get(position).remarkName);
                } else if(!likes.get(position).nickName.isEmpty()){
                    holder.nameText.setText(likes.get(position).nickName);
                } else if(!likes.get(position).userName.isEmpty()){
                    holder.nameText.setText(likes.get(position).userName);
                } else {
                    holder.nameText.setText("佚名");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(LOG_TAG, e.toString());
            return null;
        }
        return convertView;
    }
    /**
     * Holds the avatar and name views found once per inflated row, so rebinding a recycled row
     * needs no findViewById calls.
     */
    static class ViewHolder{
        private ImageView avatar;
        private TextView nameText;
        public ViewHolder(View view){
            avatar = (ImageView) view.findViewById(R.id.head_img);
            nameText = (TextView) view.findViewById(R.id.username_tv);
        }
    }
    public void setViewItemCallback(final ViewItemCallback callback){
    }
    public void setTimedListener(final TimedListener listener){

    }

    // Converts a timestamp in seconds (shifted by 5 seconds) into a formatted display time
    private String formatTime(String time){
        String formatTime = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Adds 5 to the seconds value and scales to milliseconds, e.g. "100" gives 105000; the
            // Date is then rendered with the pattern above and handed to TimeFormatter for
            // relative text.
            long i = (Long.parseLong(time) + 5) * 1000;
            Date date = new Date(i);
            formatTime = TimeFormatter.formatRelativeTime(sdf.format(date));
        }catch (Exception e){
            e.printStackTrace();
        }
        return formatTime;
    }
}
