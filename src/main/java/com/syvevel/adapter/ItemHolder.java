/*
 * Plain holder for a list row's icon image and title text.
 */
package com.syvevel.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ItemHolder {
    public ImageView iconImage;
    public TextView titleText;
}
