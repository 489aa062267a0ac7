/*
 * Backs a list of withdrawal lines, binding each WithdrawLineInfo into a row. maxAmount and limit
 * fill two text labels, and desc together with limit decides whether a certification badge shows.
 * minAmount is shown as today's remaining count, and fee is loaded with Glide as the head image.
 * When the remaining count is zero or less, the go button is swapped for a full image. Only the go
 * button forwards taps, handing the line to the listener set with setClickListener.
 */
package com.syvevel.im.tryant.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.module.yjq.util.RoundedCornersTransformation;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.home.WithdrawLineInfo;

import java.util.List;

/**
 * 线路选择
 */
public class LineSelectedAdapter extends BaseAdapter {

    private static final String TAG = LineSelectedAdapter.class.getSimpleName();
    private Context context;
    private final LayoutInflater inflater;
    private List<WithdrawLineInfo> lines;
    private ItemClickListener clickListener;

    public LineSelectedAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the list by reference and notifies the view. It must be non-null before getCount is
     * called.
     */
    public void setLines(List<WithdrawLineInfo> lines) {
        this.lines = lines;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int i) {
        return getLine(i);
    }

    public WithdrawLineInfo getLine(int i) {
        return lines.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LineViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_line_selected, null);
            holder = new LineViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (LineViewHolder) view.getTag();
        }
        holder.userNameText.setText(lines.get(position).maxAmount);
        holder.realNameText.setText(lines.get(position).limit);
        // desc and limit must be non-null. The badge shows only when desc is "1" and limit is
        // non-empty, because the empty-limit check runs second and can hide a badge the first
        // check showed.
        if(lines.get(position).desc.equals("1")) {
            holder.certificationText.setVisibility(View.VISIBLE);
        }else{
            holder.certificationText.setVisibility(View.GONE);
        }
        if(lines.get(position).limit.isEmpty()){
            holder.certificationText.setVisibility(View.GONE);
        }
        holder.numbersText.setText("今日剩余次数："+lines.get(position).minAmount+"次");
        // minAmount must parse as an integer. A value of "0" or "-1" hides goText and shows
        // fullImage, and "2" does the reverse, so both views are always reset on a recycled row.
        if(Integer.parseInt(lines.get(position).minAmount) <= 0){
            holder.goText.setVisibility(View.GONE);
            holder.fullImage.setVisibility(View.VISIBLE);
        }else{
            holder.goText.setVisibility(View.VISIBLE);
            holder.fullImage.setVisibility(View.GONE);
        }
        // Glide takes fee as the image source, rounds the corners with a radius argument of 5 and
        // shows the default profile drawable until the load finishes.
        Glide.with(context)
                .load(lines.get(position).fee)
                .transform(new RoundedCornersTransformation(context, 5))
                .placeholder(R.drawable.vip_profile_default)
                .into(holder.headImage);
        holder.goText.setClickable(true);
        // The handler captures the position and reads lines when clicked. If setLines replaces the
        // list before the next redraw, the click reports the item at that position in the new
        // list.
        holder.goText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.accept(lines.get(position));
                }
            }
        });



        return view;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds the child views of one adapter_line_selected row, found once per inflation.
     */
    static class LineViewHolder {
        private TextView userNameText;//用户名
        private TextView realNameText;//真实姓名
        private TextView certificationText;//实名认证
        private TextView numbersText;//剩余次数
        private ImageView fullImage;//满了
        private TextView goText;//去
        private ImageView headImage;//头像

        public LineViewHolder(View view) {
            userNameText = (TextView) view.findViewById(R.id.user_name_tv);
            realNameText = (TextView) view.findViewById(R.id.real_name_tv);
            certificationText = (TextView) view.findViewById(R.id.certification_tv);
            numbersText = (TextView) view.findViewById(R.id.numbers_tv);
            fullImage = (ImageView) view.findViewById(R.id.full_img);
            goText = (TextView) view.findViewById(R.id.go_tv);
            headImage = (ImageView) view.findViewById(R.id.head_img);
        }
    }
}
