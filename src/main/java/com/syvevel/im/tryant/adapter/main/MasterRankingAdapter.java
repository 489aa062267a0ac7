/*
 * Backs a master ranking list of HomeGroup items. Each row shows a medal or a number rank parsed
 * from id, an avatar loaded with Glide from remark, the name, and color shown as the
 * recommendation value. The FollowListener given to the constructor receives the row's name when
 * its choose button is tapped; if that listener is null, the tap is only logged. setMasters swaps
 * the list and redraws, and rows reuse inflated views through a holder kept in the view's tag.
 */
package com.syvevel.im.tryant.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.tryant.model.home.HomeGroup;

import java.util.List;

import com.log.Logger;

/**
 * 师傅排名
 */
public class MasterRankingAdapter extends BaseAdapter {

    private static final String TAG = MasterRankingAdapter.class.getSimpleName();
    private Context context;
    private final LayoutInflater inflater;
    private List<HomeGroup> masters;
    private MasterRankingAdapter.FollowListener followListener;

    /**
     * followListener may be null. It is fixed at construction and has no setter.
     */
    public MasterRankingAdapter(Context context, MasterRankingAdapter.FollowListener followListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.followListener = followListener;
    }

    public void setMasters(List<HomeGroup> masters) {
        this.masters = masters;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return masters.size();
    }

    @Override
    public Object getItem(int i) {
        return getMaster(i);
    }

    public HomeGroup getMaster(int i) {
        return masters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MasterRankingAdapter.MasterViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_newhand_master_ranking, null);
            holder = new MasterViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MasterRankingAdapter.MasterViewHolder) view.getTag();
        }
        // id is the zero-based rank and must parse as an integer. Values 0 to 2 show medal images,
        // and an id of "3" shows the text "4".
        switch (Integer.parseInt(masters.get(i).id))
        {
            case 0 :
                holder.rankText.setVisibility(View.GONE);
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankImage.setImageResource(R.drawable.gold_medal);
                break;
            case 1 :
                holder.rankText.setVisibility(View.GONE);
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankImage.setImageResource(R.drawable.silver_medal);
                break;
            case 2 :
                holder.rankText.setVisibility(View.GONE);
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankImage.setImageResource(R.drawable.bronze_medal);
                break;
            default :
                holder.rankText.setVisibility(View.VISIBLE);
                holder.rankImage.setVisibility(View.GONE);
                holder.rankText.setText(""+(Integer.parseInt(masters.get(i).id)+1));
                break;
        }
        if(masters.get(i).remark.startsWith("http://") || masters.get(i).remark.startsWith("https://")) {
            Glide.with(context)
                    .load(masters.get(i).remark)
                    .into(holder.iconImage);
        }else{
            Glide.with(context)
                    .load("http://"+masters.get(i).remark)
                    .into(holder.iconImage);
        }
        holder.nameText.setText(masters.get(i).name);
        //此处表示推荐度
        holder.recommendText.setText("推荐值："+masters.get(i).color);
        // The name is copied into a final local, so the click handler reports the name bound now
        // rather than whatever the list holds at this position later.
        final String name = masters.get(i).name;
        holder.chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (followListener != null) {
                   followListener.follow(name);
                } else {
                   Logger.log(TAG,"IFollow 接口为null");
                }
            }
        });
        return view;
    }

    /**
     * Receives the name of the master whose choose button was tapped.
     */
    public  interface FollowListener{
        public void follow(String name);
    }

    /**
     * Holds the child views of one adapter_newhand_master_ranking row, looked up once per
     * inflation.
     */
    static class MasterViewHolder {
        private TextView rankText;//排名
        private ImageView rankImage;//奖牌
        private ImageView iconImage;//师傅头像
        private TextView nameText;//师傅用户名
        private TextView recommendText;//推荐度
        private Button chooseButton;//关注

        public MasterViewHolder(View view) {
            rankText = (TextView) view.findViewById(R.id.rank_tv);
            rankImage = (ImageView)view.findViewById(R.id.rank_img);
            iconImage = (ImageView) view.findViewById(R.id.user_icon);
            nameText = (TextView) view.findViewById(R.id.uname_tv);
            recommendText = (TextView) view.findViewById(R.id.recom_value_tv);
            chooseButton = (Button) view.findViewById(R.id.choose_master_btn);
        }
    }
}
