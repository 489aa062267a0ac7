/*
 * Builds group chat rows, each with a group title and a tiled avatar of up to nine member images
 * loaded from urls. getItemViewType turns a group's url count into one of nine view types, and
 * getViewTypeCount reports those nine to the list. getView branches on the same type both to
 * choose the layout and to decide how many urls to load. Since the list only recycles a view into
 * a row of the same type, a reused row always carries a holder whose heads match that layout.
 * setGroups swaps the backing list that every other method reads.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.List;

public class GroupChatListAdapter extends BaseAdapter {

    /**
     * Read again on every call, so the count and rows always come from the current list; it must
     * not be null, since its size is read.
     */
    private List<GroupInfo> groups;
    private Context context;
    /**
     * Log tag for the debug lines written while binding rows.
     */
    private String tag = "GroupChatAdapter";

    /**
     * Keeps the given list by reference, so later changes to its entries show up on the next bind.
     */
    public GroupChatListAdapter(Context context, List<GroupInfo> groups) {
        super();
        this.groups = groups;
        this.context = context;
    }

    /**
     * Only replaces the reference; the list view is not told to refresh here, so rows already on
     * screen keep their old contents until they are bound again.
     */
    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }

    @Override
    public int getCount() {
        // One row per group; getItemViewType and getView index the same list with these positions.
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same group gets a different id once setGroups brings a
        // list in another order.
        return position;
    }

    // one view type per number of shown heads (1 to 9)
    @Override
    public int getItemViewType(int position) {
        // 1 to 9 urls give type num - 1, and more than 9 give type 8, where only the first nine
        // are shown. 0 urls give type 0.
        int type = 0;
        // getImgurls must return a non-null list, since its size is read for every row.
        int num = groups.get(position).getImgurls().size();
        // The test amounts to num <= 9; e.g. 4 urls give type 3, which getView binds with
        // group_chat_item4 and its four heads.
        if (num > 0 && (num < 9 || num == 9)) {
            type = num - 1;
        } else if (num > 9) {
            type = 8;
        } else {
            type = 0;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // The list keeps one recycling pool per type and needs every type from getItemViewType to
        // lie in 0 to this count minus 1; types 0 to 8 fit exactly, so adding a layout means
        // raising this number.
        return 9;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupChatHolder holder = null;
        // Computed once so the layout picked and the number of urls read below agree for this row.
        int type = getItemViewType(position);
        // Logs the whole url list and its size on every bind, before the branch is chosen.
        LogUtils.debug(tag, "群图片url-------->" + groups.get(position).getImgurls().toString() + "num=" + groups.get(position).getImgurls().size());
        // Type 0 serves both a single url and an empty list, using the layout whose only head has
        // the plain group_chat_head id.
        if (type == 0) {
            if (convertView == null) {
                // Inflated with no parent; the list attaches the returned row itself.
                convertView = View.inflate(context, R.layout.group_chat_item, null);
                holder = new GroupChatHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head);
                holder.name = (TextView) convertView.findViewById(R.id.group_chat_name);
                // The holder rides on the row as its tag, so a reused row skips the findViewById
                // lookups.
                convertView.setTag(holder);
            } else {
                // A convertView passed in here came from the type 0 pool, so its tag is a holder
                // built by this branch.
                holder = (GroupChatHolder) convertView.getTag();
            }
            // The title is set on every bind to replace text left by the row's earlier group.
            holder.name.setText(groups.get(position).getTitle());
            // Url index k goes to head k+1. Each branch reads exactly as many urls as its layout
            // has heads, which getItemViewType ensures for 1 to 9 urls. A group with no urls gets
            // this row with an empty url.
            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().isEmpty() ? null : groups.get(position).getImgurls().get(0), holder.head1, ImageLoaderUtils.buildHeadOptions());


        } else if (1 == type) {
            if (convertView == null) {
                // Type 1 binds the two-head layout group_chat_item2.
                convertView = View.inflate(context, R.layout.group_chat_item2, null);
                holder = new GroupChatHolder();
                // Multi-head layouts number their heads from group_chat_head1 upward, unlike the
                // single-head layout.
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
                holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
                holder.name = (TextView) convertView.findViewById(R.id.group_chat_name);
                convertView.setTag(holder);
            } else {
                holder = (GroupChatHolder) convertView.getTag();
            }
            holder.name.setText(groups.get(position).getTitle());
            // displayImage runs asynchronously, and ImageLoader ties each request to its
            // ImageView, so binding a reused head to a new url replaces the earlier request for
            // that view.
            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(0), holder.head1, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(1), holder.head2, ImageLoaderUtils.buildHeadOptions());

        } else if (2 == type) {
            if (convertView == null) {
                // Type 2 binds the three-head layout group_chat_item3.
                convertView = View.inflate(context, R.layout.group_chat_item3, null);
                holder = new GroupChatHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
                holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
                holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
                holder.name = (TextView) convertView.findViewById(R.id.group_chat_name);
                convertView.setTag(holder);
            } else {
                // Reuse here comes from the type 2 pool, so head3 on this holder is set.
                holder = (GroupChatHolder) convertView.getTag();
            }
            holder.name.setText(groups.get(position).getTitle());
            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(0), holder.head1, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(1), holder.head2, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(2), holder.head3, ImageLoaderUtils.buildHeadOptions());

        } else if (3 == type) {
            // Type 3 binds group_chat_item4 with four heads; this branch also logs each url just
            // before loading it.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.group_chat_item4, null);
                holder = new GroupChatHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
                holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
                holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
                holder.head4 = (ImageView) convertView.findViewById(R.id.group_chat_head4);
                holder.name = (TextView) convertView.findViewById(R.id.group_chat_name);
                convertView.setTag(holder);
            } else {
                holder = (GroupChatHolder) convertView.getTag();
            }
            holder.name.setText(groups.get(position).getTitle());
            LogUtils.debug(tag, "图片url---" + groups.get(position).getImgurls().get(0));
            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(0), holder.head1, ImageLoaderUtils.buildHeadOptions());

            LogUtils.debug(tag, "图片url---" + groups.get(position).getImgurls().get(1));
            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(1), holder.head2, ImageLoaderUtils.buildHeadOptions());

            LogUtils.debug(tag, "图片url---" + groups.get(position).getImgurls().get(2));
            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(2), holder.head3, ImageLoaderUtils.buildHeadOptions());

            LogUtils.debug(tag, "图片url---" + groups.get(position).getImgurls().get(3));
            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(3), holder.head4, ImageLoaderUtils.buildHeadOptions());

        } else if (4 == type) {
            if (convertView == null) {
                // Type 4 binds group_chat_item5, filling heads 1 to 5.
                convertView = View.inflate(context, R.layout.group_chat_item5, null);
                holder = new GroupChatHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
                holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
                holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
                holder.head4 = (ImageView) convertView.findViewById(R.id.group_chat_head4);
                holder.head5 = (ImageView) convertView.findViewById(R.id.group_chat_head5);
                // Every layout uses the same group_chat_name id for the title.
                holder.name = (TextView) convertView.findViewById(R.id.group_chat_name);
                convertView.setTag(holder);
            } else {
                holder = (GroupChatHolder) convertView.getTag();
            }
            holder.name.setText(groups.get(position).getTitle());
            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(0), holder.head1, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(1), holder.head2, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(2), holder.head3, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(3), holder.head4, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(4), holder.head5, ImageLoaderUtils.buildHeadOptions());

        } else if (5 == type) {
            if (convertView == null) {
                // Type 5 binds group_chat_item6; the holder's heads 7 to 9 stay null in this
                // layout and are never read.
                convertView = View.inflate(context, R.layout.group_chat_item6, null);
                holder = new GroupChatHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
                holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
                holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
                holder.head4 = (ImageView) convertView.findViewById(R.id.group_chat_head4);
                holder.head5 = (ImageView) convertView.findViewById(R.id.group_chat_head5);
                holder.head6 = (ImageView) convertView.findViewById(R.id.group_chat_head6);
                holder.name = (TextView) convertView.findViewById(R.id.group_chat_name);
                convertView.setTag(holder);
            } else {
                holder = (GroupChatHolder) convertView.getTag();
            }
            holder.name.setText(groups.get(position).getTitle());
            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(0), holder.head1, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(1), holder.head2, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(2), holder.head3, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(3), holder.head4, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(4), holder.head5, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(5), holder.head6, ImageLoaderUtils.buildHeadOptions());

        } else if (6 == type) {
            if (convertView == null) {
                // Type 6 binds group_chat_item7 with seven heads.
                convertView = View.inflate(context, R.layout.group_chat_item7, null);
                holder = new GroupChatHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
                holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
                holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
                holder.head4 = (ImageView) convertView.findViewById(R.id.group_chat_head4);
                holder.head5 = (ImageView) convertView.findViewById(R.id.group_chat_head5);
                holder.head6 = (ImageView) convertView.findViewById(R.id.group_chat_head6);
                holder.head7 = (ImageView) convertView.findViewById(R.id.group_chat_head7);
                holder.name = (TextView) convertView.findViewById(R.id.group_chat_name);
                convertView.setTag(holder);
            } else {
                // The list hands this branch only type 6 rows, so head7 is present on the reused
                // holder.
                holder = (GroupChatHolder) convertView.getTag();
            }
            holder.name.setText(groups.get(position).getTitle());
            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(0), holder.head1, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(1), holder.head2, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(2), holder.head3, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(3), holder.head4, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(4), holder.head5, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(5), holder.head6, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(6), holder.head7, ImageLoaderUtils.buildHeadOptions());

        } else if (7 == type) {
            if (convertView == null) {
                // Type 7 binds group_chat_item8 with eight heads.
                convertView = View.inflate(context, R.layout.group_chat_item8, null);
                holder = new GroupChatHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
                holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
                holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
                holder.head4 = (ImageView) convertView.findViewById(R.id.group_chat_head4);
                holder.head5 = (ImageView) convertView.findViewById(R.id.group_chat_head5);
                holder.head6 = (ImageView) convertView.findViewById(R.id.group_chat_head6);
                holder.head7 = (ImageView) convertView.findViewById(R.id.group_chat_head7);
                holder.head8 = (ImageView) convertView.findViewById(R.id.group_chat_head8);
                holder.name = (TextView) convertView.findViewById(R.id.group_chat_name);
                convertView.setTag(holder);
            } else {
                holder = (GroupChatHolder) convertView.getTag();
            }
            holder.name.setText(groups.get(position).getTitle());
            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(0), holder.head1, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(1), holder.head2, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(2), holder.head3, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(3), holder.head4, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(4), holder.head5, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(5), holder.head6, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(6), holder.head7, ImageLoaderUtils.buildHeadOptions());

            // head8 is the last head this layout has, and index 7 is the highest url this branch
            // reads.
            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(7), holder.head8, ImageLoaderUtils.buildHeadOptions());


        } else if (8 == type) {
            if (convertView == null) {
                // Type 8 binds group_chat_item9 and reads indices 0 to 8 whatever the count above
                // nine.
                convertView = View.inflate(context, R.layout.group_chat_item9, null);
                holder = new GroupChatHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
                holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
                holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
                holder.head4 = (ImageView) convertView.findViewById(R.id.group_chat_head4);
                holder.head5 = (ImageView) convertView.findViewById(R.id.group_chat_head5);
                holder.head6 = (ImageView) convertView.findViewById(R.id.group_chat_head6);
                holder.head7 = (ImageView) convertView.findViewById(R.id.group_chat_head7);
                holder.head8 = (ImageView) convertView.findViewById(R.id.group_chat_head8);
                // head9 exists only in group_chat_item9.
                holder.head9 = (ImageView) convertView.findViewById(R.id.group_chat_head9);
                holder.name = (TextView) convertView.findViewById(R.id.group_chat_name);
                convertView.setTag(holder);
            } else {
                holder = (GroupChatHolder) convertView.getTag();
            }
            holder.name.setText(groups.get(position).getTitle());
            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(0), holder.head1, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(1), holder.head2, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(2), holder.head3, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(3), holder.head4, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(4), holder.head5, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(5), holder.head6, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(6), holder.head7, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(7), holder.head8, ImageLoaderUtils.buildHeadOptions());

            ImageLoader.getInstance().displayImage(groups.get(position).getImgurls().get(8), holder.head9, ImageLoaderUtils.buildHeadOptions());

        }

        // getItemViewType only returns 0 to 8, so one branch has always run and convertView is not
        // null here.
        return convertView;
    }

    /**
     * Each branch fills name and only as many heads as its layout has; the rest stay null, and no
     * branch reads a head it did not fill.
     */
    class GroupChatHolder {
        ImageView head1;
        ImageView head2;
        ImageView head3;
        ImageView head4;
        ImageView head5;
        ImageView head6;
        ImageView head7;
        ImageView head8;
        ImageView head9;
        TextView name;
    }
}
