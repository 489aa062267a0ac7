/*
 * Shows recent chats as rows whose avatar area holds one to nine images, with a separate layout
 * for each image count. getItemViewType turns an entry into a count, and createItemViewHolder
 * inflates the layout for that count. The GroupViewHolder constructor then finds only the views
 * that layout has, and bindViewHolder fills exactly those views, so all four must agree on the
 * same nine type values. The constructor keeps a reference to the item list it is given. A row
 * click is passed as its position to a listener set through setOnItemClickListener.
 */
package com.syvevel.im.share.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.bean.GroupMember;
import com.log.Logger;

import java.util.ArrayList;

public class GroupRecentInfoAdapter extends RecyclerView.Adapter {

    /**
     * Each type constant equals the number of avatars its layout shows, from 1 to 9, and
     * getItemViewType relies on this when it maps a count to a type. RecyclerView pools holders by
     * these values, so a holder built for one count is only rebound to rows of that same count.
     */
    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
    private static final int TYPE_THREE = 3;
    private static final int TYPE_FOUR = 4;
    private static final int TYPE_FIVE = 5;
    private static final int TYPE_SIX = 6;
    private static final int TYPE_SEVEN = 7;
    private static final int TYPE_EIGHT = 8;
    private static final int TYPE_NINE = 9;

    /**
     * Passed to Glide for every image load. It comes from the constructor, not from the parent
     * view used for inflation.
     */
    private Context context;

    /**
     * Rows in display order. getItemCount reports its size, and every per-row lookup indexes it by
     * adapter position, so a change to it needs the matching RecyclerView notify call to keep
     * positions in step.
     */
    private ArrayList<GroupMember> items;

    /**
     * Null until setOnItemClickListener is called; the click handler checks it for null when the
     * click happens.
     */
    private OnGroupItemClickListener listener;

    public GroupRecentInfoAdapter(Context context, ArrayList<GroupMember> items) {
        this.context = context;
        // Stores the context and list as given. Nothing is read from the list until RecyclerView
        // asks for the count, the types and the bound rows.
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the work to the public typed factory, which returns GroupViewHolder rather than
        // the base holder type.
        return createItemViewHolder(parent, viewType);
    }

    /**
     * viewType is what getItemViewType returned, always one of the nine constants, so one case
     * below always inflates a layout; type 4, for example, inflates the four-avatar layout. Each
     * layout is inflated with attachToRoot false because RecyclerView attaches item views itself.
     */
    public GroupViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case TYPE_ONE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_item_rencent_group_one, parent, false);
                break;
            case TYPE_TWO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_item_rencent_group_two, parent, false);
                break;
            case TYPE_THREE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_item_rencent_group_three, parent, false);
                break;
            case TYPE_FOUR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_item_rencent_group_four, parent, false);
                break;
            case TYPE_FIVE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_item_rencent_group_five, parent, false);
                break;
            case TYPE_SIX:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_item_rencent_group_six, parent, false);
                break;
            case TYPE_SEVEN:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_item_rencent_group_seven, parent, false);
                break;
            case TYPE_EIGHT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_item_rencent_group_eight, parent, false);
                break;
            case TYPE_NINE:
                // Rows with more than nine head URLs also land in this largest layout, because
                // getItemViewType caps the count at nine.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_item_rencent_group_nine, parent, false);
                break;
        }
        // The view type goes along to the holder so that it looks up only the view ids this layout
        // contains.
        return new GroupViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates GroupViewHolder instances.
        bindViewHolder((GroupViewHolder) holder, position);
    }

    /**
     * Fills the views that the holder's constructor found for this row's type, then sets up the
     * click. Take a row whose chat type is not "1" and that has four head URLs: getItemViewType
     * gives TYPE_FOUR. URLs at indexes 0 to 3 then go into head1Image to head4Image. The group
     * name goes into nameText, or a fixed fallback title if the name is null or empty.
     */
    public void bindViewHolder(final GroupViewHolder holder, final int position) {
        // The case is the row's view type, so it matches the holder's looked-up fields. The count
        // is capped at nine: a group with 12 head URLs binds the first nine. A group with an empty
        // URL list is bound as TYPE_ONE.
        switch (getItemViewType(position)) {
            case TYPE_ONE:
                // A one-avatar row shows the entry's own head URL and name, not the group fields,
                // with an empty string for an empty name. A failed load falls back to the fixed
                // head drawable, and each image is requested at 120 by 120 pixels.
                Glide.with(context).load(items.get(position).getHeadUrl()).error(R.drawable.head_inage_icon).override(120, 120).into(holder.headImage);
                holder.nameText.setText(!TextUtils.isEmpty(items.get(position).getName()) ? items.get(position).getName() : "");
                break;
            case TYPE_TWO:
                holder.nameText.setText(!TextUtils.isEmpty(items.get(position).getGroupName()) ? items.get(position).getGroupName() : "星汇群聊");
                // URL index i always goes into head(i+1)Image. Each case reads only as many URLs
                // as its type number, and that is never more than the list size, because the type
                // was computed from that size in this same call.
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(0)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head1Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(1)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head2Image);
                break;
            // Each larger type repeats the one before and adds one more avatar view. A tenth
            // avatar would need a new constant, a new layout, a new holder field, and cases in all
            // three switches, plus a higher cap in getItemViewType.
            case TYPE_THREE:
                holder.nameText.setText(!TextUtils.isEmpty(items.get(position).getGroupName()) ? items.get(position).getGroupName() : "星汇群聊");
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(0)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head1Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(1)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head2Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(2)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head3Image);
                break;
            case TYPE_FOUR:
                holder.nameText.setText(!TextUtils.isEmpty(items.get(position).getGroupName()) ? items.get(position).getGroupName() : "星汇群聊");
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(0)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head1Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(1)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head2Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(2)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head3Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(3)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head4Image);
                break;
            case TYPE_FIVE:
                holder.nameText.setText(!TextUtils.isEmpty(items.get(position).getGroupName()) ? items.get(position).getGroupName() : "星汇群聊");
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(0)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head1Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(1)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head2Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(2)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head3Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(3)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head4Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(4)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head5Image);
                break;
            case TYPE_SIX:
                holder.nameText.setText(!TextUtils.isEmpty(items.get(position).getGroupName()) ? items.get(position).getGroupName() : "星汇群聊");
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(0)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head1Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(1)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head2Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(2)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head3Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(3)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head4Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(4)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head5Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(5)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head6Image);
                break;
            case TYPE_SEVEN:
                holder.nameText.setText(!TextUtils.isEmpty(items.get(position).getGroupName()) ? items.get(position).getGroupName() : "星汇群聊");
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(0)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head1Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(1)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head2Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(2)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head3Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(3)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head4Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(4)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head5Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(5)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head6Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(6)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head7Image);
                break;
            case TYPE_EIGHT:
                holder.nameText.setText(!TextUtils.isEmpty(items.get(position).getGroupName()) ? items.get(position).getGroupName() : "星汇群聊");
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(0)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head1Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(1)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head2Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(2)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head3Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(3)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head4Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(4)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head5Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(5)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head6Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(6)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head7Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(7)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head8Image);
                break;
            case TYPE_NINE:
                holder.nameText.setText(!TextUtils.isEmpty(items.get(position).getGroupName()) ? items.get(position).getGroupName() : "星汇群聊");
                // Rows with nine avatars also log the group name through Logger before their
                // images load.
                Logger.log("==========================","群名===="+ items.get(position).getGroupName());
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(0)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head1Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(1)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head2Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(2)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head3Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(3)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head4Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(4)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head5Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(5)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head6Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(6)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head7Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(7)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head8Image);
                Glide.with(context).load((String) items.get(position).getMemberHeadUrls().get(8)).error(R.drawable.head_inage_icon).override(120, 120).into(holder.head9Image);
                break;
        }
        // Each bind sets a new click listener, replacing the one from the holder's previous row.
        // The listener reports the position given at bind time and reads the listener field only
        // when the row is clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    // The view type is the number of member avatars shown, capped at nine
    @Override
    public int getItemViewType(int position) {
        // bindViewHolder switches on this value. Chat type "1" counts as one avatar, and anything
        // else counts the member head URLs.
        int memberCount = items.get(position).getChatType().equals("1") ? 1 : items.get(position).getMemberHeadUrls().size();
        // Counts above nine are capped so that only nine layouts are ever needed; for example, 15
        // URLs give 9.
        int itemViewType = memberCount > 9 ? 9 : memberCount;
        // The constants equal their counts, so this switch maps n to the same n. Its default is
        // reached only by a count of zero, because a list size is never negative and larger counts
        // were capped above.
        switch (itemViewType) {
            case 1:
                itemViewType = TYPE_ONE;
                break;
            case 2:
                itemViewType = TYPE_TWO;
                break;
            case 3:
                itemViewType = TYPE_THREE;
                break;
            case 4:
                itemViewType = TYPE_FOUR;
                break;
            case 5:
                itemViewType = TYPE_FIVE;
                break;
            case 6:
                itemViewType = TYPE_SIX;
                break;
            case 7:
                itemViewType = TYPE_SEVEN;
                break;
            case 8:
                itemViewType = TYPE_EIGHT;
                break;
            case 9:
                itemViewType = TYPE_NINE;
                break;
            default:
                itemViewType = TYPE_ONE;
                break;
        }
        return itemViewType;
    }

    @Override
    public int getItemCount() {
        // The row count is the list size; RecyclerView asks for types and binds only for positions
        // below it.
        return items.size();
    }

    public void setOnItemClickListener(OnGroupItemClickListener listener) {
        // Can be called before or after rows are bound, since each click handler reads this field
        // when the click happens.
        this.listener = listener;
    }

    /**
     * Receives the position the row had when it was last bound, which indexes the list passed to
     * the constructor.
     */
    public interface OnGroupItemClickListener {

        void onItemClick(int position);

    }

    /**
     * Holds the views of one row. Which fields are set depends on the view type and the rest stay
     * null, so code using a holder must go by its type first, as bindViewHolder does.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set only for TYPE_ONE, the single-avatar layout.
         */
        ImageView headImage;
        /**
         * For a type N from 2 to 9, head1Image to headNImage are set from group_chat_head1 to
         * group_chat_headN, and headImage stays null.
         */
        ImageView head1Image;
        ImageView head2Image;
        ImageView head3Image;
        ImageView head4Image;
        ImageView head5Image;
        ImageView head6Image;
        ImageView head7Image;
        ImageView head8Image;
        ImageView head9Image;

        /**
         * Set for every type: from chat_msg_name for types one and two, and from group_chat_name
         * for types three to nine. Each layout must therefore contain the id its type looks up.
         */
        TextView nameText;

        /**
         * This switch must cover the same nine values as createItemViewHolder, so that each field
         * matches a view in the inflated layout. For any other value, no field is set.
         */
        public GroupViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case TYPE_ONE:
                    headImage = (ImageView) itemView.findViewById(R.id.chat_msg_head);
                    nameText = (TextView) itemView.findViewById(R.id.chat_msg_name);
                    break;
                case TYPE_TWO:
                    head1Image = (ImageView) itemView.findViewById(R.id.group_chat_head1);
                    head2Image = (ImageView) itemView.findViewById(R.id.group_chat_head2);
                    nameText = (TextView) itemView.findViewById(R.id.chat_msg_name);
                    break;
                case TYPE_THREE:
                    head1Image = (ImageView) itemView.findViewById(R.id.group_chat_head1);
                    head2Image = (ImageView) itemView.findViewById(R.id.group_chat_head2);
                    head3Image = (ImageView) itemView.findViewById(R.id.group_chat_head3);
                    nameText = (TextView) itemView.findViewById(R.id.group_chat_name);
                    break;
                case TYPE_FOUR:
                    head1Image = (ImageView) itemView.findViewById(R.id.group_chat_head1);
                    head2Image = (ImageView) itemView.findViewById(R.id.group_chat_head2);
                    head3Image = (ImageView) itemView.findViewById(R.id.group_chat_head3);
                    head4Image = (ImageView) itemView.findViewById(R.id.group_chat_head4);
                    nameText = (TextView) itemView.findViewById(R.id.group_chat_name);
                    break;
                case TYPE_FIVE:
                    head1Image = (ImageView) itemView.findViewById(R.id.group_chat_head1);
                    head2Image = (ImageView) itemView.findViewById(R.id.group_chat_head2);
                    head3Image = (ImageView) itemView.findViewById(R.id.group_chat_head3);
                    head4Image = (ImageView) itemView.findViewById(R.id.group_chat_head4);
                    head5Image = (ImageView) itemView.findViewById(R.id.group_chat_head5);
                    nameText = (TextView) itemView.findViewById(R.id.group_chat_name);
                    break;
                case TYPE_SIX:
                    head1Image = (ImageView) itemView.findViewById(R.id.group_chat_head1);
                    head2Image = (ImageView) itemView.findViewById(R.id.group_chat_head2);
                    head3Image = (ImageView) itemView.findViewById(R.id.group_chat_head3);
                    head4Image = (ImageView) itemView.findViewById(R.id.group_chat_head4);
                    head5Image = (ImageView) itemView.findViewById(R.id.group_chat_head5);
                    head6Image = (ImageView) itemView.findViewById(R.id.group_chat_head6);
                    nameText = (TextView) itemView.findViewById(R.id.group_chat_name);
                    break;
                case TYPE_SEVEN:
                    head1Image = (ImageView) itemView.findViewById(R.id.group_chat_head1);
                    head2Image = (ImageView) itemView.findViewById(R.id.group_chat_head2);
                    head3Image = (ImageView) itemView.findViewById(R.id.group_chat_head3);
                    head4Image = (ImageView) itemView.findViewById(R.id.group_chat_head4);
                    head5Image = (ImageView) itemView.findViewById(R.id.group_chat_head5);
                    head6Image = (ImageView) itemView.findViewById(R.id.group_chat_head6);
                    head7Image = (ImageView) itemView.findViewById(R.id.group_chat_head7);
                    nameText = (TextView) itemView.findViewById(R.id.group_chat_name);
                    break;
                case TYPE_EIGHT:
                    head1Image = (ImageView) itemView.findViewById(R.id.group_chat_head1);
                    head2Image = (ImageView) itemView.findViewById(R.id.group_chat_head2);
                    head3Image = (ImageView) itemView.findViewById(R.id.group_chat_head3);
                    head4Image = (ImageView) itemView.findViewById(R.id.group_chat_head4);
                    head5Image = (ImageView) itemView.findViewById(R.id.group_chat_head5);
                    head6Image = (ImageView) itemView.findViewById(R.id.group_chat_head6);
                    head7Image = (ImageView) itemView.findViewById(R.id.group_chat_head7);
                    head8Image = (ImageView) itemView.findViewById(R.id.group_chat_head8);
                    nameText = (TextView) itemView.findViewById(R.id.group_chat_name);
                    break;
                case TYPE_NINE:
                    head1Image = (ImageView) itemView.findViewById(R.id.group_chat_head1);
                    head2Image = (ImageView) itemView.findViewById(R.id.group_chat_head2);
                    head3Image = (ImageView) itemView.findViewById(R.id.group_chat_head3);
                    head4Image = (ImageView) itemView.findViewById(R.id.group_chat_head4);
                    head5Image = (ImageView) itemView.findViewById(R.id.group_chat_head5);
                    head6Image = (ImageView) itemView.findViewById(R.id.group_chat_head6);
                    head7Image = (ImageView) itemView.findViewById(R.id.group_chat_head7);
                    head8Image = (ImageView) itemView.findViewById(R.id.group_chat_head8);
                    head9Image = (ImageView) itemView.findViewById(R.id.group_chat_head9);
                    nameText = (TextView) itemView.findViewById(R.id.group_chat_name);
                    break;
            }
        }
    }
}
