/*
 * Adds a pinyin field to the tagged item. Subclasses supply the source text that the sorter
 * converts, and each item is indexable unless a subclass overrides that.
 */
package com.mcxtzhang.indexlib.IndexBar.item;

/**
 *         使用者的实体需要继承类
 */
public abstract class IndexEntity extends BaseIndexItem {

    private String pinyin;

    public String getPinyin( ) {
        return pinyin;
    }

    public IndexEntity setPinyin( String pinyin ) {
        this.pinyin = pinyin;

        return this;
    }


    public abstract String getSourceText( );

    public boolean isIndexable( ) {
        return true;
    }
}
