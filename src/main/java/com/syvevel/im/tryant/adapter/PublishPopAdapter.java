/*
 * Shows a list of AccountInfo entries, one row per entry with the entry's name beside a fixed
 * icon. The caller installs the list through setEntries, which also asks the attached view to
 * redraw. The count, the item lookups and the row binding all read that same list, so it must be
 * set before any row is requested. Rows are reused, and a holder kept in each view's tag means
 * child lookups happen once per inflated row.
 */
package com.syvevel.im.tryant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.model.AccountInfo;

import java.util.List;

/**
 * 发布弹窗的列表适配器
 */
public class PublishPopAdapter extends BaseAdapter{

    private static final String LOG_TAG = "tryant_" + PublishPopAdapter.class.getSimpleName();
    private Context context;
    private final LayoutInflater inflater;
    private String label;
    private List<AccountInfo> items;


    public PublishPopAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to it appear only after
     * the view is notified again.
     */
    public void setEntries(List<AccountInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public AccountInfo getEntry(int posi){
        return items.get(posi);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int posi, View convertView, ViewGroup parent) {
        PublishPopViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new one is inflated with its
        // holder attached as the tag; otherwise the holder is taken from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pubpop_ht, null);
            viewHolder = new PublishPopViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PublishPopViewHolder) convertView.getTag();
        }
        viewHolder.pubNameView.setText(items.get(posi).name);
        // Every row gets the same icon drawable, whatever its position.
        viewHolder.selectIcon.setBackgroundResource(R.drawable.for_icon);
        return convertView;


    }


    static class PublishPopViewHolder {
        private ImageView selectIcon;
        private TextView pubNameView;


        public PublishPopViewHolder(View view) {
            selectIcon = (ImageView) view.findViewById(R.id.select_down_img);
            pubNameView = (TextView) view.findViewById(R.id.pubname_tv);

        }
    }
}
