package com.syvevel.im.module.yjq.model.listener;

import android.view.View;

/**
 * Told of a click on an item's secondary (more) button, with the view it came from.
 */
public interface ViewItemCallback {
    void onViewClick(Object item, View view);
}
