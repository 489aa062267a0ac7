package com.syvevel.cardview.mininfo.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.syvevel.cardview.mininfo.model.AddressItem;

import java.util.List;

/**
 * The addresses in the publish-ad popup, one line each.
 */
public class PublishAdvAddressAdapter extends ArrayAdapter<AddressItem> {
    public PublishAdvAddressAdapter(Context context, List<AddressItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
