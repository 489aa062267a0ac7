/*
 * Base for index list items. One tag string serves as both the item's index letter and its
 * suspension header text, and every item reports that its header is shown.
 */
package com.mcxtzhang.indexlib.IndexBar.item;

import com.mcxtzhang.indexlib.suspension.ISuspension;

/**
 *         主要实现ISuspension,并增加一个tag
 */
public abstract class BaseIndexItem implements ISuspension {
    private String tag;

    public String getTag() {
        return tag;
    }

    public BaseIndexItem setTag( String tag ) {
        this.tag = tag;

        return this;
    }


    @Override
    public String getSuspensionTag( ) {
        return tag;
    }

    @Override
    public boolean isShowSuspension( ) {
        return true;
    }
}
