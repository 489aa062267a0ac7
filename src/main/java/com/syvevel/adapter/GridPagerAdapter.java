/*
 * Shows one page of a shared CategoryItem list in a grid. The page number and page size pick a
 * window of the list, and each position the grid asks about is shifted by page*pageSize before the
 * list is read. getCount sizes that window, and getItem, getItemId and getView all apply the same
 * offset, so ids are indices in the whole list. getView reuses inflated cells through a holder
 * kept as the view tag.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.CategoryItem;

import java.util.List;

public class GridPagerAdapter extends BaseAdapter {

    private LayoutInflater inflater; // 视图容器
    private List<CategoryItem> items;
    private int page;
    private int pageSize;

    public GridPagerAdapter(Context context, List<CategoryItem> items, int page, int pageSize) {
        this.inflater = LayoutInflater.from(context);
        this.items=items;
        this.page=page;
        this.pageSize=pageSize;
    }

    @Override
    public int getCount() {
        // Gives a full page while items run past this page's end, else the remainder; e.g. 10
        // items with pageSize 8 give 8 on page 0 and 10 - 8 = 2 on page 1.
        return items.size()>(page+1)*pageSize?pageSize:(items.size()-page*pageSize);
    }

    @Override
    public Object getItem(int position) {
        return items.get(page*pageSize+position);
    }

    @Override
    public long getItemId(int position) {
        return page*pageSize+position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridHolder holder = null;
        if (convertView== null) {
            convertView = inflater.inflate(R.layout.item_gridview,parent,false);
            holder = new GridHolder();
            holder.text=(TextView) convertView.findViewById(R.id.textView);
            holder.image=(ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder=(GridHolder) convertView.getTag();
        }
        // Maps the in-page position to the whole-list index; page 1, pageSize 8, position 2 reads
        // index 10.
        int position1 = position + page * pageSize;
        holder.text.setText(items.get(position1).text);
        holder.image.setImageResource(items.get(position1).imageRes);
        return convertView;
    }

    class GridHolder {
        public TextView text;
        public ImageView image;
    }
}
