/*
 * Backs the picker of publishing accounts: each row shows an AccountInfo's name next to a fixed
 * arrow icon, using a holder cached in the row's tag. setItems supplies the accounts and redraws,
 * and getItemAt gives the account for a chosen row.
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
 * 选择发布人的Adapter
 */
public class PubPopAdapter extends BaseAdapter {

    private static final String TAG = PubPopAdapter.class.getSimpleName();
    private Context context;
    private final LayoutInflater inflater;

    /**
     * Null until setItems is called, and getCount reads it directly.
     */
    private List<AccountInfo> items;
    private String selectedName;

    public PubPopAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<AccountInfo> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public AccountInfo getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a row slot, not a particular account.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PubPopViewHolder viewHolder;
        // A new row is inflated only when the list offers none to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pubpop_ht, null);
            viewHolder = new PubPopViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PubPopViewHolder) convertView.getTag();
        }
        viewHolder.nameText.setText(items.get(position).name);

        // The arrow drawable is the same for every row; setting it on each bind keeps reused rows
        // uniform.
        viewHolder.arrowImage.setImageResource(R.drawable.for_icon);

        return convertView;
    }

    static class PubPopViewHolder {
        private ImageView arrowImage;
        private TextView nameText;

        public PubPopViewHolder(View view) {
            arrowImage = (ImageView) view.findViewById(R.id.select_down_img);
            nameText = (TextView) view.findViewById(R.id.pubname_tv);
        }
    }
}
