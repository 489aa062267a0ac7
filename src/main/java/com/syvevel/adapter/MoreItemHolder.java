/*
 * Holds a more-menu row's text and icon views, kept as that row's view tag.
 */
package com.syvevel.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * “更多”菜单中每个item的UI 
 **/
class MoreItemHolder {
  public  TextView text;
  public  ImageView icon;
}
