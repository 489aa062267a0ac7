/*
 * Binds one page of emoji cells to an adapter view, recycling each cell through a view holder that
 * keeps its image view. Each cell is drawn in one of three ways, chosen by its item: the delete
 * icon, a blank spacer when the item has no name, or a real emoji whose item is also stored as the
 * image view's tag.
 */
package com.syvevel.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class EmojiAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private List<EmojiItem> items;
    /**
     * Taken once in the constructor, so items later added to or removed from the list are not
     * reflected in getCount.
     */
    private int count = 0;
    public EmojiAdapter(Context context, List<EmojiItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        count = items.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        EmojiItem item = items.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_face, null);
            holder.faceView = (ImageView) convertView.findViewById(R.id.item_iv_face);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Checked first because the delete item also has no name and would otherwise be drawn as a
        // blank spacer.
        if (item.getResId() == R.drawable.face_del_icon) {
            convertView.setBackgroundDrawable(null);
            holder.faceView.setImageResource(item.getResId());
        } else if (TextUtils.isEmpty(item.getName())) {
            convertView.setBackgroundDrawable(null);
            holder.faceView.setImageDrawable(null);
        } else {
            holder.faceView.setTag(item);
            holder.faceView.setImageResource(item.getResId());
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView faceView;
    }
}
