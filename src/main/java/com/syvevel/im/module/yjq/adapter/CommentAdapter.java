/*
 * Binds a list of CommentInfo to list rows: each row shows a circular avatar loaded by
 * ImageLoader, a display name chosen by fallback, a time string and content run through
 * EmojiManager, with an optional reply prefix. setComments swaps in the list and asks the view to
 * redraw, and getCount reads that list directly, so setComments must come before the adapter is
 * queried. A tap on a row reports the comment, its position and the following position to the
 * RangeCallback given to setListener. Any exception while binding a row is logged, and a row from
 * another layout is returned in its place.
 */
package com.syvevel.im.module.yjq.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.module.yjq.model.CommentInfo;
import com.syvevel.im.module.yjq.model.listener.RangeCallback;
import com.syvevel.im.tryant.util.ImageLoaderHelper;
import com.syvevel.im.utils.EmojiManager;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    /**
     * Kept by reference and null until setComments runs; getCount calls size() on it outside any
     * try block.
     */
    private List<CommentInfo> comments;
    private Context context;
    private RangeCallback listener;
    private static final String TAG = "CommentAdapter";

    public CommentAdapter(Context context) {
        this.context = context;
        LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so the attached view asks again
     * for count and rows.
     */
    public void setComments(List<CommentInfo> siteList) {
        this.comments = siteList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    public CommentInfo getComment(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, and onRange receives these position ids.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            CommentHolder viewHolder;
            // Standard view recycling: the holder is built once per inflated row and stored in the
            // tag, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_yjq_comment, null);
                viewHolder = new CommentHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CommentHolder) convertView.getTag();
            }

            ImageLoader.getInstance().displayImage(comments.get(position).image
                    , viewHolder.headImage
                    , ImageLoaderHelper
                            .buildCircleOptionsWithPlaceholder(R.drawable.richman_my_head));


            // Name fallback order is markName, then nickName, then userName, then "佚名". None of
            // these fields is null-checked, so a null one throws and is handled by the catch block
            // below.
            if (!comments.get(position).markName.isEmpty()) {
                viewHolder.nameText.setText(comments.get(position).markName);
            } else {
                if (!comments.get(position).nickName.isEmpty()) {
                    viewHolder.nameText.setText(comments.get(position).nickName);
                } else {
                    if (!comments.get(position).userName.isEmpty()) {
                        viewHolder.nameText.setText(comments.get(position).userName);
                    } else {
                        viewHolder.nameText.setText("佚名");
                    }
                }
            }
            viewHolder.timeText.setText(comments.get(position).createTime);
            // A null or empty replyShowName gives plain content. Otherwise the "回复 name：" prefix is
            // added as plain text, and only the content goes through emoji conversion.
            if (comments.get(position).replyShowName != null) {
                if (!comments.get(position).replyShowName.isEmpty()) {

                    String str = "回复 " + comments.get(position).replyShowName + "：";

                    SpannableStringBuilder ss = new SpannableStringBuilder();
                    ss.append(str).append(buildSpannable(comments.get(position).content));

                    viewHolder.contentText.setText(ss);


                } else {
                    viewHolder.contentText.setText(buildSpannable(comments.get(position).content));
                }
            } else {
                viewHolder.contentText.setText(buildSpannable(comments.get(position).content));
            }

            // Following item's position, or this one when it is the last
            int nextPosition = position;
            // With 3 comments, position 1 gives next 2, while position 2 fails the test (3 > 2)
            // and keeps next at 2.
            if (position + 1 <= comments.size() - 1) {
                nextPosition = position + 1;
            }
            viewHolder.layout.setClickable(true);
            // nextPosition is reassigned above, so the anonymous listener needs final copies of
            // both positions.
            final int nextItem = nextPosition;
            final int currentPosition = position;
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener field is read at click time, so a callback set after the
                        // row was bound still receives the tap.
                        listener.onRange(getComment(currentPosition), getItemId(currentPosition), getItemId(nextItem));
                    }
                }
            });

            return convertView;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.toString());
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_yjq_friend, null);
            return convertView;
        }
    }

    public void setListener(RangeCallback listener) {
        this.listener = listener;
    }

    /**
     * Emoji conversion is delegated to the EmojiManager singleton, using the adapter's context.
     */
    private SpannableString buildSpannable(String content) {
        return EmojiManager.getInstance().toSpannable(context, content);
    }

    static class CommentHolder {
        private RelativeLayout layout;
        private ImageView headImage;
        private TextView nameText, timeText, contentText;

        public CommentHolder(View itemView) {
            layout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
            headImage = (ImageView) itemView.findViewById(R.id.head_img);
            nameText = (TextView) itemView.findViewById(R.id.user_name_tv);
            timeText = (TextView) itemView.findViewById(R.id.time_tv);
            contentText = (TextView) itemView.findViewById(R.id.content_tv);
        }
    }


}
