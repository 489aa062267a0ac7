package com.syvevel.im.tryant.model.home;

// 主页横幅
public class HomeBanner {
    /**
     * Plain data holder; all fields start out null.
     */
    public String id;
    public String imageUrl;
    public String link;
    // a configuration entry (get_configure_val): cfg_name, cfg_val, remark
    public String cfgName;
    public String cfgVal;
    public String remark;
}
