/*
 * Backs an invite ranking list of HomeDetail items. Each item's id is parsed as a zero-based rank,
 * content is the number of recruits, imageUrl is the reward text, and time and author are two
 * further counts. The top three ranks show a gold, silver or bronze medal image, and every later
 * rank shows its number plus one as text. setRecords swaps the list and asks for a redraw, and
 * rows reuse inflated views through a holder kept in the view's tag.
 */
package com.syvevel.im.tryant.adapter.main;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.model.home.HomeDetail;

import java.util.List;

/**
 * 邀请排名
 */
public class InviteRankAdapter extends BaseAdapter {

    private static final String TAG = InviteRankAdapter.class.getSimpleName();
    private Context context;
    private final LayoutInflater inflater;
    private List<HomeDetail> records;

    public InviteRankAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list without copying it and notifies the list view. It must be called with a
     * non-null list before getCount is queried.
     */
    public void setRecords(List<HomeDetail> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return getRecord(i);
    }

    public HomeDetail getRecord(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RankViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_invite_rank, null);
            holder = new RankViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (RankViewHolder) view.getTag();
        }
        // id must parse as an integer, or parseInt throws NumberFormatException. Ranks 0, 1 and 2
        // map to medals, while an id of "7" falls to the default case and shows "8".
        switch (Integer.parseInt(records.get(i).id))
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
                // Every case sets the visibility of both rankText and rankImage, because a
                // recycled row may have shown the other one.
                holder.rankText.setVisibility(View.VISIBLE);
                holder.rankImage.setVisibility(View.GONE);
                holder.rankText.setText(""+(Integer.parseInt(records.get(i).id)+1));
                break;
        }
        holder.nameText.setText(records.get(i).title);
        // For a content of "12" the text is "收徒12人". start is the index after "徒" (2) and end is
        // the length minus 1 (4), so only "12" is colored orange. The same arithmetic colors any
        // content of any length.
        String followersStr = "收徒" + records.get(i).content + "人";
        int start = followersStr.indexOf("徒") + 1;
        int end = followersStr.length() - 1;
        SpannableString spannableString = new SpannableString(followersStr);
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end would also take the
        // color. The string is not edited afterwards, so only the start and end range matters
        // here.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff783c")), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.followersText.setText(spannableString);
        holder.rewardText.setText(records.get(i).imageUrl);
        holder.sonText.setText("徒弟"+records.get(i).time);
        holder.grandSonText.setText("/徒孙"+records.get(i).author);
        return view;
    }

    /**
     * Holds the child views of one adapter_invite_rank row, found once when the row is inflated.
     */
    static class RankViewHolder {
        private TextView rankText;//排名
        private ImageView rankImage;//奖牌
        private TextView nameText;//用户名
        private TextView followersText;//收徒人数
        private TextView rewardText;//邀请奖励
        private TextView sonText;//徒弟
        private TextView grandSonText;//徒孙

        public RankViewHolder(View view) {
            rankText = (TextView) view.findViewById(R.id.rank_tv);
            rankImage = (ImageView) view.findViewById(R.id.rank_img);
            nameText = (TextView) view.findViewById(R.id.uname_tv);
            followersText = (TextView) view.findViewById(R.id.followers_tv);
            rewardText = (TextView) view.findViewById(R.id.reward_tv);
            sonText = (TextView) view.findViewById(R.id.son_tv);
            grandSonText = (TextView) view.findViewById(R.id.grand_son_tv);
        }
    }
}
