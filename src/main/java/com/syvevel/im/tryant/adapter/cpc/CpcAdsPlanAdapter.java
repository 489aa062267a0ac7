/*
 * Backs a ListView with CpcItem entries, one row per item showing only its name. setItems replaces
 * the list and asks the view to redraw. getCount and getView read that same list, so setItems has
 * to run before the list queries the adapter. Rows are recycled through a holder kept in each
 * view's tag.
 */
package com.syvevel.im.tryant.adapter.cpc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.model.cpc.CpcItem;

import java.util.List;

public class CpcAdsPlanAdapter extends BaseAdapter {
    private Context context;
    private List<CpcItem> items;
    private final LayoutInflater inflater;

    public CpcAdsPlanAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<CpcItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Requires setItems to have been called first; an empty list gives zero rows.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public CpcItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AdsPlanHolder holder;
        // A recycled row already carries its holder in its tag, so inflating and looking up the
        // TextView happen only for new rows.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_cpc_adsplan, null);
            holder = new AdsPlanHolder(view);
            view.setTag(holder);
        } else {
            holder = (AdsPlanHolder) view.getTag();
        }
        holder.contentView.setText(items.get(position).name);
        return view;
    }

    static class AdsPlanHolder {

        private TextView contentView;

        public AdsPlanHolder(View view) {
            contentView = (TextView) view.findViewById(R.id.content_tv);
        }
    }
}
