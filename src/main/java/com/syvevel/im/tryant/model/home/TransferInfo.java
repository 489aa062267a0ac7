package com.syvevel.im.tryant.model.home;

import com.mcxtzhang.indexlib.IndexBar.a.b_2;

import java.io.Serializable;

// 转账对象
public class TransferInfo extends b_2 implements Serializable {
    public String code;
    public String name;
    public String label;
    public String desc;
    public String title;
    public boolean checked;

    // 依次取第一个非空的 title、name、code
    @Override
    public String f() {
        // Never returns null; if all three are null or empty it yields "".
        return title != null && !title.isEmpty() ? title : name != null && !name.isEmpty() ? name : code != null && !code.isEmpty() ? code : "";
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public TransferInfo setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    /**
     * Both e and c are true exactly when the item is unchecked.
     */
    @Override
    public boolean e() {
        return !checked;
    }

    @Override
    public boolean c() {
        return !checked;
    }
}
