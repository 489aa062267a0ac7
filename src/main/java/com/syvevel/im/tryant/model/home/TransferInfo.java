/*
 * Serializable list entry built on IndexEntity from the index library. getSourceText falls back to
 * an empty string when all three candidate fields are null or empty. The checked flag, set through
 * a chainable setter, decides whether the entry takes part in indexing and suspension headers.
 */
package com.syvevel.im.tryant.model.home;

import com.mcxtzhang.indexlib.IndexBar.item.IndexEntity;

import java.io.Serializable;

// 转账对象
public class TransferInfo extends IndexEntity implements Serializable {
    public String code;
    public String name;
    public String label;
    public String desc;
    public String title;
    public boolean checked;

    // 依次取第一个非空的 title、name、code
    @Override
    public String getSourceText() {
        return title != null && !title.isEmpty() ? title : name != null && !name.isEmpty() ? name : code != null && !code.isEmpty() ? code : "";
    }

    /**
     * Returns this, so a newly built entry can be marked within one expression.
     */
    public TransferInfo setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    /**
     * Both isIndexable and isShowSuspension are true exactly when the item is unchecked.
     */
    @Override
    public boolean isIndexable() {
        return !checked;
    }

    @Override
    public boolean isShowSuspension() {
        return !checked;
    }
}
