/*
 * Shows a list of countries, with each row's name and, on the first row of each letter group, that
 * letter as a header. Sections are keyed by the character code of an item's first letter. getView
 * asks getSectionForPosition for the row's section and getPositionForSection for that section's
 * first row, and shows the header only when the two match. The adapter stores the given list
 * reference as is, so headers group correctly only when items with the same letter sit next to
 * each other, as they do after sorting with CountryComparator.
 */
package com.syvevel.im.module.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.syvevel.im.R;

import java.util.List;

public class CountryCodeAdapter extends BaseAdapter implements SectionIndexer{

    private List<CountryItem> countries = null;
    private Context context;

    public CountryCodeAdapter(Context context,List<CountryItem> countries){
        this.context = context;
        this.countries=countries;
    }
    /**
     * Swaps in a new backing list and tells the attached view to redraw, so later list changes
     * appear only after another notifyDataSetChanged.
     */
    public void setCountries(List<CountryItem> countries){
        this.countries = countries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.countries.size();
    }

    @Override
    public Object getItem(int i) {
        return countries.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is used as the id, so ids change whenever setCountries reorders the
        // data.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        CountryItem item = countries.get(position);
        // Rows are recycled: a row is inflated and its two TextViews cached in a ViewHolder tag
        // only when no convertView is passed; otherwise the cached holder is reused.
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.country_code_item,null);
            holder.contentView = (TextView)view.findViewById(R.id.country_code_item_content);
            holder.letterView = (TextView)view.findViewById(R.id.country_code_item_letter);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        // Example: with rows "A Afghanistan" and "A Albania", row 1 has section 'A' (65) and
        // getPositionForSection(65) returns 0, so row 1 hides its letter and row 0 shows it.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.letterView.setVisibility(View.VISIBLE);
            holder.letterView.setText(item.getLetter());
        } else {
            // GONE rather than INVISIBLE, so a recycled row that once showed a header collapses
            // the space.
            holder.letterView.setVisibility(View.GONE);
        }
        holder.contentView.setText(countries.get(position).getName());
        return view;
    }
    @Override
    public int getSectionForPosition(int i) {
        // Returns the first char of the letter as its int code, e.g. "B" gives 66; an empty letter
        // string throws here.
        char firstChar = countries.get(i).getLetter().charAt(0);
        return firstChar;

    }

    @Override
    public int getPositionForSection(int i) {
        // Scans from the top for the first row whose uppercased first letter equals the section
        // code, returning -1 when none does; getView calls this once per row.
        for (int index = 0; index < getCount(); index++) {
            if (countries.get(index).getLetter().toUpperCase().charAt(
                    0) == i) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // Returns null, so the indexer supplies no section labels.
        return null;
    }

    static final class ViewHolder {
        TextView letterView;
        TextView contentView;
    }
}
